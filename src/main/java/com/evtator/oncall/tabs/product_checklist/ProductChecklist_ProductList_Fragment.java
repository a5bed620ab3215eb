/*
 * Lists the products on one equipment of a job and hands the tapped product's item number to the
 * host through IProductChecklist_ProductList_Fragment. onCreateView reads the job and equipment
 * numbers from the host and builds the bind arguments, the adapter and the list, then calls
 * initLoader. The loader runs SQL from ProductStore over three table URIs. On finish or reset the
 * cursor is swapped into the list and the host is told through dataLoadFinished.
 */
package com.evtator.oncall.tabs.product_checklist;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evtator.mbsfragments.MBSFragment;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSSQLLoader;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ProductStore;

public class ProductChecklist_ProductList_Fragment extends MBSFragment 
	implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private ProductChecklist_Product_RowAdapter _adapter;

	private MBSListView _lstProducts;
	/**
	 * SQL fixed at construction and bound with _lstProdItemsArgs, the job number followed by the
	 * equipment number.
	 */
	private final String _strProdItemsSQL = ProductStore.getSystemEqupProductCheckListSQL();

	private long _lJobID;
	private long _lEquipNo;
	
	private final Uri[] _lstUri = {
			DataModule.SystemEquipProdItems.Uri, 
			DataModule.Products.Uri,
			DataModule.SystemEquipProdChecklist.Uri
	};
	
	private IProductChecklist_ProductList_Fragment _parent; 
	private String[] _lstProdItemsArgs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		try {
			_parent = (IProductChecklist_ProductList_Fragment) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement IProductChecklist_ProductList_Fragment");
		}

		View v = inflater.inflate(R.layout.productchecklist_productlist, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Host values are read once per view creation; later changes are not seen until the view
		// is rebuilt.
		_lJobID = _parent.getJobID();
		_lEquipNo = _parent.getEquipNo();
		
		_lstProdItemsArgs = new String[]{Long.toString(_lJobID), Long.toString(_lEquipNo)};

		_adapter = new ProductChecklist_Product_RowAdapter(
				getActivity(), null, _lJobID, _lEquipNo, getActivity().getContentResolver());
		
		_lstProducts = (MBSListView) v.findViewById(R.id.lstProducts);
		_lstProducts.setNoDataText("There are no products for the selected equipment.");
		_lstProducts.setLoadingText("Loading product records, please wait.");
		_lstProducts.setAdapter(_adapter);
		_lstProducts.setOnItemClickListener(this);
		
		final LoaderManager lm = getActivity().getSupportLoaderManager();
		// initLoader reuses an existing loader with this id if there is one; otherwise it calls
		// onCreateLoader.
		lm.initLoader(ProductChecklistTab.Loaders.ProductList, null, this);

		return v;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter stores a ProdHolder as each row's tag during bindView, and the item number
		// is read from it rather than from the list's id.
		ProductChecklist_Product_RowAdapter.ProdHolder holder = (ProductChecklist_Product_RowAdapter.ProdHolder) view.getTag();
		long lItemNo = holder.getItemNo();
		_parent.launchChecklist(lItemNo);
	}
	
	public long getFirstRecordID() {
		long lReturn = -1;
		
		final ListView lv = _lstProducts.getListView();
		if (lv.getCount() > 0) {
			final ProductChecklist_Product_RowAdapter adpter = (ProductChecklist_Product_RowAdapter) lv.getAdapter();
    		// Builds a fresh view for row 0 through the adapter to read the item number from its
    		// holder. Binding that view also runs the adapter's checklist-icon lookup, and an
    		// empty list returns -1.
    		View view = adpter.getView(0, null, null);
    		final ProductChecklist_Product_RowAdapter.ProdHolder holder = (ProductChecklist_Product_RowAdapter.ProdHolder) view.getTag();
    		lReturn = holder.getItemNo();
		}
		
		return lReturn;
	}

	private void fillData(Cursor c) {
		_lstProducts.swapCursor(c);
		_lstProducts.isLoaded();
		// The host is notified after every load, including a reset with a null cursor.
		_parent.dataLoadFinished();
	}

	@Override
	public void reloadRecord() {
		// no action required
	}

	@Override
	public void enableFragment(boolean bEnable) {
		// no action required
	}

	@Override
	public boolean saveRecord() {
		// not saveable
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int iID, Bundle args) {
		_lstProducts.isLoading();
		return new MBSSQLLoader(getActivity(), _strProdItemsSQL, _lstProdItemsArgs, _lstUri);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		fillData(c);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		fillData(null);
	}

	public interface IProductChecklist_ProductList_Fragment {
		long getJobID();
		
		long getEquipNo();

		void launchChecklist(long lItemNo);
		
		void dataLoadFinished();
	}
}
