/*
 * Builds a transfer of van stock from the current engineer to another engineer and posts it to the
 * server. The engineer is picked by name from an auto-complete field, and products are added
 * through StockTransferProductSelection. Each product's quantity is edited in its row, and rows
 * write straight into the shared _Products list. transferProducts validates the list, hides the
 * form and starts PostStockTransferToEngineerTask. On a "200" result, that task lowers local
 * EngineerStock quantities and adjusts StockAwaitingPickupQty, then shows the outcome in the
 * please-wait label.
 */
package com.evtator.oncall.Stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsjson.realtime.RealTimeBasicResponse;
import com.evtator.mbsjson.realtime.RealTimePostStockTransferToEngineer;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.OptionsPref;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.EngineerStockStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.updateservice.CheckForUpdates;

import java.util.ArrayList;

public class StockTransferToEngineerPage extends MBSThemedActivity {
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	final int SELECT_PRODUCT = 1;

	ArrayList<Product> _Products;
	ListView lstProducts;
	TextView lblPleaseWait;
	EditText edtComments;
	AutoCompleteTextView autoTextView;

	private Cursor _curEngineers;

	/**
	 * Kept in parallel with lstEngineerCode: the same index holds one engineer's name and code,
	 * built from the same cursor rows.
	 */
	ArrayList<String> lstEngineerName;
	ArrayList<String> lstEngineerCode;
	LinearLayout pnlMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_transfer_to_engineer_page);

		// Retrieve Stored Engineer Code
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Resources res = getApplicationContext().getResources();
		String CurrentUser = prefs.getString(res.getString(R.string.Options_EngineerCode), "");

		pnlMain = (LinearLayout) findViewById(R.id.pnlMain);
		lblPleaseWait = (TextView) findViewById(R.id.lblPleaseWait);
		lstProducts = (ListView) findViewById(R.id.lstProducts);
		edtComments = (EditText) findViewById(R.id.edtComments);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);

		// The current engineer is excluded from the choices, so stock cannot be sent to oneself.
		_curEngineers = MBSDBHelper.executeSQL("SELECT _id, EngineerCode, Name from Engineers WHERE EngineerCode != ? ORDER BY Name",
												new String[] { CurrentUser }, getApplicationContext());
		_Products = new ArrayList<Product>();

		StockTransferProductAdapter myAdapter = new StockTransferProductAdapter(getBaseContext(), _Products);
		lstProducts.setAdapter(myAdapter);

		lstEngineerName = new ArrayList<String>();
		lstEngineerCode = new ArrayList<String>();

		// Loop through engineers in database
		if (_curEngineers.moveToFirst()) {
			do {
				// get engineer code and name
				lstEngineerCode.add(_curEngineers.getString(1));
				lstEngineerName.add(_curEngineers.getString(2));
			} while (_curEngineers.moveToNext());
		}

		// populate adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lstEngineerName);

		// pass adapter to the auto-complete field
		autoTextView.setAdapter(adapter);
	}
	
	/**
	 * Stored so that transferProducts can hide the menu items while a post is running. It stays
	 * null until the menu has been created.
	 */
	Menu _MainMenu = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.stock_transfer_to_engineer_menu, menu);

		_MainMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.mniTransferStockToEngineer) {
			transferProducts();
		} else if (id == R.id.mniAddProduct) {
			Intent intent = new Intent(getApplicationContext(), StockTransferProductSelection.class);
			// Asks the selection screen to list only products in this engineer's own stock.
			intent.putExtra("OWN_LOCATION_ONLY", "Y");
			startActivityForResult(intent, SELECT_PRODUCT);
		}

		return true;
	}

	private void transferProducts() {
		String Comments = edtComments.getText().toString().trim();
		
		String SelectedEngineerName = autoTextView.getText().toString();
		String SelectedEngineerCode = "";
		
		//Find engineer code from name
		for (int i = 0; i < lstEngineerName.size(); i++) {
			if (lstEngineerName.get(i).compareTo(SelectedEngineerName) == 0) {
				SelectedEngineerCode = lstEngineerCode.get(i);
				break;
			}
		}

		// Error Checking
		String error = "";
		for (Product product : _Products) {
			if (product.Quantity > product.QuantityAvailable) {
				error = "Product " + product.ProductCode + "Exceeds Quantity Available";
				break;
			} else if (product.Quantity <= 0) {
				error = "Product " + product.ProductCode + " Must Have A Value Greater Than 0";
				break;
			}
		}

		// Each later check overwrites the error from an earlier one, so only the last failing
		// check is shown. Example: with no engineer chosen and comments missing, the message is
		// "Please Select An Engineer".
		if (_Products.size() == 0) {
			error = "Please Add A Product";
		}

		if (Comments.length() == 0) {
			error = "Comments Missing";
		}

		if (SelectedEngineerCode.length() == 0) {
			error = "Please Select An Engineer";
		}

		if (error.length() != 0) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("Error");
			dialogBuilder.setMessage(error);
			dialogBuilder.setNegativeButton("Ok", null);
			dialogBuilder.show();
			return;
		}

		// One timestamp is taken and shared by every item in this transfer.
		MBSDateTime DateTimeOfTransfer = MBSDateTime.getNowNoFilter();

		// Send Data to Server
		ArrayList<RealTimePostStockTransferToEngineer.StockAdjustmentApplicationItem> lstConfirmedTransfers = new ArrayList<RealTimePostStockTransferToEngineer.StockAdjustmentApplicationItem>();
		for (Product product : _Products) {
			RealTimePostStockTransferToEngineer.StockAdjustmentApplicationItem newTransfer = new RealTimePostStockTransferToEngineer.StockAdjustmentApplicationItem();
			newTransfer.Comments = Comments;
			newTransfer.DateTimeOfTransfer = DateTimeOfTransfer;
			newTransfer.Description = product.ProductDescription;
			newTransfer.ProductCode = product.ProductCode;
			newTransfer.Quantity = product.Quantity;
			newTransfer.ToEngineerCode = SelectedEngineerCode;
			lstConfirmedTransfers.add(newTransfer);
		}

		// Hiding the form and both menu items stops further edits to _Products and a second submit
		// while the background task reads that list.
		pnlMain.setVisibility(View.GONE);
		lblPleaseWait.setVisibility(View.VISIBLE);
		
		if (_MainMenu != null) {
			_MainMenu.findItem(R.id.mniTransferStockToEngineer).setVisible(false);
			_MainMenu.findItem(R.id.mniAddProduct).setVisible(false);
		}
		
		//Send To Realtime
        RealTimePostStockTransferToEngineer realTimeData = new RealTimePostStockTransferToEngineer(lstConfirmedTransfers);
        // The network call and the local stock changes happen off the UI thread in doInBackground;
        // the result text is shown in onPostExecute.
        new PostStockTransferToEngineerTask().execute(realTimeData);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_PRODUCT && resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK && data != null) {
				String ProductCode = data.getStringExtra("PRODUCT_CODE");
				String Description = data.getStringExtra("DESCRIPTION");
				double QuantityInStock = data.getDoubleExtra("QTY", 0);

				boolean ProductAlreadyAdded = false;

				// A product that is already in the list is ignored, so each product code appears
				// only once.
				for (Product product : _Products) {
					if (product.ProductCode.compareTo(ProductCode) == 0) {
						ProductAlreadyAdded = true;
						break;
					}
				}

				if (!ProductAlreadyAdded) {
					// The new product starts with a quantity of 0 and must be edited before it
					// passes validation. The adapter is rebuilt so the list shows the new row.
					_Products.add(new Product(ProductCode, Description, QuantityInStock));

					StockTransferProductAdapter myAdapter = new StockTransferProductAdapter(getBaseContext(), _Products);
					lstProducts.setAdapter(myAdapter);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	class StockTransferProductAdapter extends ArrayAdapter<Product> {
		public StockTransferProductAdapter(Context context, ArrayList<Product> users) {
			super(context, 0, users);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
			 final Product product = getItem(position);
			 // Check if an existing view is being reused, otherwise
			 if (convertView == null) {
				 // inflate the layout
				 convertView = LayoutInflater.from(getContext()).inflate(R.layout.stock_transfers_row, parent, false);
	 		}
				 
			 //Referrence the controls
			 TextView lblItemDetails = (TextView) convertView.findViewById(R.id.lblItemDetails);
			 TextView lblQuantityAvailable = (TextView) convertView.findViewById(R.id.lblQuantityAvailable);
			 EditText edtQuantity = (EditText) convertView.findViewById(R.id.edtQuantity);

			 // Detach the watcher of the product this recycled row showed before
			 TextWatcher oldWatcher = (TextWatcher) edtQuantity.getTag();
			 if (oldWatcher != null) {
				 edtQuantity.removeTextChangedListener(oldWatcher);
			 }
			 
			 //Insert data into the controls
			 lblItemDetails.setText("[" + product.ProductCode + "]" + product.ProductDescription);
			 lblQuantityAvailable.setText("In Van: " + Double.toString(product.QuantityAvailable));
			 // The old watcher is already removed at this point, so this setText cannot write the
			 // new value into the product the recycled row showed before.
			 edtQuantity.setText(Double.toString(product.Quantity));
			 
			 //Sets new value to the Products Quantity
			 TextWatcher quantityWatcher = new TextWatcher() {
		        public void afterTextChanged(Editable s) {
		        	
		        	// Text that does not parse, such as an empty box, sets the quantity to 0,
		        	// which then fails the greater-than-0 check in transferProducts.
		        	try{
		        		product.Quantity = Double.parseDouble(s.toString());
		        	}catch (Exception e){
		        		product.Quantity = 0;
		        	}
		        }

		        public void beforeTextChanged(CharSequence s, int start, 
		            int count, int after) {
		        }

		        public void onTextChanged(CharSequence s, int start, 
		            int before, int count) {
		        }
		   };
			 edtQuantity.addTextChangedListener(quantityWatcher);
			 // The watcher is kept in the view's tag so the next reuse of this row can find and
			 // remove it.
			 edtQuantity.setTag(quantityWatcher);
		 
		   //Return the view
		   return convertView;
		}
	}

	/**
	 * Holds one line of the transfer. QuantityAvailable is the in-stock value returned by the
	 * selection screen, and Quantity is the amount the user typed.
	 */
	class Product {
		public String ProductCode;
		public double QuantityAvailable;
		public String ProductDescription;
		public double Quantity;

		Product(String ProductCode, String Description, double QuantityAvailable) {
			this.ProductCode = ProductCode;
			this.Quantity = 0;
			this.QuantityAvailable = QuantityAvailable;
			this.ProductDescription = Description;
		}
	}

	/**
	 * Posts the transfer and always returns a response; connection failures and exceptions become
	 * ResultCode "0" with a message in Details.
	 */
	class PostStockTransferToEngineerTask extends AsyncTask<RealTimePostStockTransferToEngineer, Void, RealTimeBasicResponse> {
		public PostStockTransferToEngineerTask() {
		}

		@Override
		protected RealTimeBasicResponse doInBackground(RealTimePostStockTransferToEngineer... params) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Resources res = getApplicationContext().getResources();
			String EngineerCode = prefs.getString(res.getString(R.string.Options_EngineerCode), "");
			String EngineerPassword = prefs.getString(res.getString(R.string.Options_EngineerPassword), "");
			String ServerURL = prefs.getString(res.getString(R.string.Options_ServerURL), "");
			int PortNo = OptionsPref.getPortNo(prefs);

			// Only the first argument is used; transferProducts passes exactly one.
			RealTimePostStockTransferToEngineer realTimeData = params[0];

			RealTimeBasicResponse basicReturn = null;
			try {
				CheckForUpdates checkForUpdates = new CheckForUpdates(getApplicationContext(), null);
				// Credentials and server address come from the same preferences that onCreate
				// reads for the engineer code.
				if (checkForUpdates.loginRealTime(EngineerCode, EngineerPassword, ServerURL, PortNo)) {
					try {
					basicReturn = (RealTimeBasicResponse) checkForUpdates.SendCommand(realTimeData);
					if (basicReturn != null) {
						// Local stock is changed only when the server answers "200"; any other
						// code leaves the local data untouched.
						if (basicReturn.ResultCode.compareTo("200") == 0) {

							ConfigurationStore config = new ConfigurationStore(getApplicationContext());
							ConfigurationStore.Configuration configuration = config.getConfiguration();

							EngineerStockStore engineerStockStore = new EngineerStockStore(getApplicationContext());

							// Builds up as a negative total of the quantities sent. Example:
							// sending 2 and 3 gives -5, and subtracting it then raises
							// StockAwaitingPickupQty by 5.
							double QuantityAdjusted = 0;
							for (Product product : _Products) {

								EngineerStockStore.EngineerStock stock = engineerStockStore.getByCode(product.ProductCode);
								// A product with no local stock row gets a new row with a quantity
								// of 0. The amount sent is taken off an existing row's current
								// quantity.
								if (stock == null) {
									stock = new EngineerStockStore.EngineerStock();
									stock.ProductCode = product.ProductCode;
									stock.QuantityInStock = 0;
									stock.LastEditDateTime = MBSDateTime.getNow();
									engineerStockStore.Insert(stock);
								} else {
									stock.QuantityInStock = stock.QuantityInStock - product.Quantity;
									engineerStockStore.Update(stock);
								}

								QuantityAdjusted -= product.Quantity;
							}

							configuration.StockAwaitingPickupQty -= QuantityAdjusted;
							config.saveConfiguration(configuration);
						}
					} else {
						// A null reply is turned into a failure response so that onPostExecute
						// shows its Details text.
						basicReturn = new RealTimeBasicResponse();
						basicReturn.ResultCode = "0";
						basicReturn.Details = "Unable To Process Response";
					}
					} finally {
						// Log-off runs after a successful login whether the send succeeded or
						// threw.
						checkForUpdates.logoff();
					}
				} else {
					basicReturn = new RealTimeBasicResponse();
					basicReturn.ResultCode = "0";
					basicReturn.Details = "Unable To Connect";
				}
			} catch (Exception e) {
				// Any exception, including one from login, is reported with its message in place
				// of being rethrown.
				basicReturn = new RealTimeBasicResponse();
				basicReturn.ResultCode = "0";
				basicReturn.Details = "Something Went Wrong, Please Try Again. Details: " + e.getMessage();
			}
			return basicReturn;
		}

		@Override
		protected void onPostExecute(RealTimeBasicResponse basicResponse) {
			String displayText = "";
			if (basicResponse != null) {
				if (basicResponse.ResultCode.compareTo("200") == 0) {
					displayText = "Stock Sent To Engineer Successfully";
				} else {
					displayText = basicResponse.Details;
				}
			} else {
				displayText = "An Unknown Error Occurred, Please Try Again";
			}

			// The form stays hidden after the result is shown, so the page only displays the
			// outcome.
			lblPleaseWait.setText(displayText);
		}
	}
}
