/*
 * Lists open purchase orders fetched from the server, lets the user enter quantities received
 * against one order, posts that goods receipt back, and then adds the received quantities to the
 * locally stored engineer stock. onCreate starts GetPurchaseOrdersTask, whose onPostExecute fills
 * PurchaseOrders and the order list. Tapping an order switches from pnlMain to pnlDetails and
 * makes it SelectedPurchaseOrder. The row watchers, the date edit and the goods-received-number
 * field then write into that order. The accept menu item validates it and, once confirmed, runs
 * PostGoodsReceiptTask, after which _PoSubmitted makes back leave the screen instead of returning
 * to the list.
 */
package com.evtator.oncall.Stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsjson.realtime.RealTimeBasicResponse;
import com.evtator.mbsjson.realtime.RealTimeGetPurchaseOrders;
import com.evtator.mbsjson.realtime.RealTimeGetPurchaseOrdersResponse;
import com.evtator.mbsjson.realtime.RealTimePostPurchaseOrder;
import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.oncall.OptionsPref;
import com.evtator.oncall.R;
import com.evtator.oncall.database.EngineerStockStore;
import com.evtator.oncall.updateservice.CheckForUpdates;

import java.util.ArrayList;

public class StockGoodsReceiptPage extends MBSThemedActivity {
    /**
     * Filled by GetPurchaseOrdersTask.onPostExecute on the UI thread. Click positions from
     * lstPurchaseOrders index straight into this list, so the list adapter must be built over this
     * same list.
     */
    ArrayList<PurchaseOrderViewModel> PurchaseOrders = new ArrayList<>();
    ListView lstPurchaseOrders;
    TextView lblPleaseWait;
    TextView lblSelectedPurchaseOrderNo,lblSelectedOrderDate,lblSelectedDueDeliveryDate, lblSelectedCompanyNo;
    LinearLayout pnlDetails;
    RelativeLayout pnlMain;
    ListView lstPurchaseOrderLines;
    /**
     * Null until an order is tapped. The goods-received-number watcher, the delivery date
     * listener, the validation in onOptionsItemSelected and both post steps all read or write this
     * one object.
     */
    PurchaseOrderViewModel SelectedPurchaseOrder;
    /**
     * Set once a post attempt finishes, whether it succeeded or not; onBackPressed then finishes
     * the activity rather than returning to the order list.
     */
    Boolean _PoSubmitted = false;
    /**
     * Kept from onCreateOptionsMenu so the load task can reveal the accept item once orders exist;
     * it is still null if the load finishes before the menu is created.
     */
    Menu _MainMenu = null;
    /**
     * One order line as edited on screen. QtyOrdered and QtyDelivered come from the server, while
     * QtyThisDelivery is the user's entry and starts at 0.
     */
    public static class PurchaseOrderLineViewModel{
        public String Code;
        public String Description;
        public double QtyOrdered;
        public double QtyDelivered;
        public double QtyThisDelivery;
        public int LineNo;
    }
    /**
     * One purchase order with its lines. DeliveryDate and GoodsReceivedNo are filled only on the
     * details panel and are sent with the post request.
     */
    public static class PurchaseOrderViewModel{
        public int PurchaseOrderNo;
        public int CompanyNo;
        public MBSDateTime DueDeliveryDate;
        public MBSDateTime OrderDate;
        public ArrayList<PurchaseOrderLineViewModel> Lines = new ArrayList<>();
        public MBSDateTime DeliveryDate;
        public String GoodsReceivedNo;
    }

    /**
     * Renders each order as a row showing its company/order number and its order and due dates.
     */
    public class StockAwaitingPickupArrayAdapter extends ArrayAdapter<PurchaseOrderViewModel> {

        public StockAwaitingPickupArrayAdapter(Context context, ArrayList<PurchaseOrderViewModel> drivers) {
            super(context, 0, drivers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            PurchaseOrderViewModel Product = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.stock_awaiting_goods_receipt_po_row, parent, false);
            }
            TextView lblPurchaseOrderNo = (TextView) convertView.findViewById(R.id.lblPurchaseOrderNo);
            TextView lblOrderDate = (TextView) convertView.findViewById(R.id.lblOrderDate);
            TextView lblDueDeliveryDate = (TextView) convertView.findViewById(R.id.lblDueDeliveryDate);

            // For company 2 and order 150 this reads "Purchase Order: 2/150".
            lblPurchaseOrderNo.setText(String.format("Purchase Order: %d/%d",Product.CompanyNo,Product.PurchaseOrderNo));
            lblOrderDate.setText("Order Date: " + Product.OrderDate.toDisplayDate() );
            lblDueDeliveryDate.setText("Due Date:"+ Product.DueDeliveryDate.toDisplayDate() );
            return convertView;
        }
    }
    /**
     * Renders order lines, each with an editable quantity box that writes back into its line model
     * as the user types.
     */
    public class PurchaseOrderLineArrayAdapter extends ArrayAdapter<PurchaseOrderLineViewModel> {

        public PurchaseOrderLineArrayAdapter(Context context, ArrayList<PurchaseOrderLineViewModel> lines) {
            super(context, 0, lines);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final PurchaseOrderLineViewModel product = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.stock_awaiting_goods_receipt_po_line_row, parent, false);
            }
            TextView lblCode = (TextView) convertView.findViewById(R.id.lblCode);
            TextView lblDescription = (TextView) convertView.findViewById(R.id.lblDescription);
            TextView lblQtyOrdered = (TextView) convertView.findViewById(R.id.lblQtyOrdered);
            lblCode.setText("Code:" + product.Code);
            lblDescription.setText("Description: "+product.Description);
            // Shows delivered over ordered, so 4 delivered of 10 ordered reads
            // "Delivered:4.0/10.0".
            lblQtyOrdered.setText("Delivered:"+Double.toString(product.QtyDelivered)+"/"+Double.toString(product.QtyOrdered));
            MBSEditText edtAmountToAccept = (MBSEditText)convertView.findViewById(R.id.edtAmountToAccept);
            // A recycled row still carries, in its tag, the watcher bound to its previous line.
            // That watcher must be removed before the setText below, or the new text would be
            // written into that other line's model.
            TextWatcher oldWatcher = (TextWatcher)convertView.getTag();
            if (oldWatcher != null)
                edtAmountToAccept.removeTextChangedListener(oldWatcher);
            // A quantity of zero shows as an empty box rather than "0.0", so a fresh line starts
            // blank.
            edtAmountToAccept.setText(product.QtyThisDelivery == 0 ? "" : Double.toString(product.QtyThisDelivery));
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Empty or non-numeric text such as "" or "1.2.3" throws
                        // NumberFormatException and falls back to 0, so a cleared box never leaves
                        // a stale quantity behind.
                        product.QtyThisDelivery = Double.parseDouble(s.toString());
                    }
                    catch (Exception e){
                        product.QtyThisDelivery = 0.0;
                    }
                }
            };
            edtAmountToAccept.addTextChangedListener(watcher);
            // Stored so the next reuse of this row can detach this watcher first.
            convertView.setTag(watcher);
            return convertView;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_awaiting_goods_receipt_page);

        lstPurchaseOrders = (ListView)findViewById(R.id.lstPurchaseOrders);
        lblPleaseWait = (TextView)findViewById(R.id.lblPleaseWait);
        lblSelectedPurchaseOrderNo = (TextView)findViewById(R.id.lblSelectedPurchaseOrderNo);
        lblSelectedOrderDate = (TextView)findViewById(R.id.lblSelectedOrderDate);
        lblSelectedDueDeliveryDate = (TextView)findViewById(R.id.lblSelectedDueDeliveryDate);
        final MBSEditText edtGoodsReceivedNo = (MBSEditText)findViewById(R.id.edtGoodsReceivedNo);
        final MBSDateEdit edtDeliveredDate = (MBSDateEdit)findViewById(R.id.edtDeliveryDate);
        // The order list stays hidden behind the wait label until the load task has results.
        lstPurchaseOrders.setVisibility(View.GONE);
        lblPleaseWait.setVisibility(View.VISIBLE);
        // Runs the fetch off the UI thread. lstPurchaseOrders and lblPleaseWait, which its
        // onPostExecute uses, are already assigned above.
        GetPurchaseOrdersTask getPurchaseOrdersTask = new GetPurchaseOrdersTask();
        getPurchaseOrdersTask.execute();
        pnlMain = (RelativeLayout)findViewById(R.id.pnlMain);
        pnlMain.setVisibility(View.VISIBLE);
        pnlDetails =(LinearLayout)findViewById(R.id.pnlDetails);
        pnlDetails.setVisibility(View.GONE);
        lstPurchaseOrderLines = (ListView)findViewById(R.id.lstPurchaseOrderLines);
        // Tapping an order swaps to the details panel, selects the order and stamps its delivery
        // date with the current time as a default.
        lstPurchaseOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                pnlDetails.setVisibility(View.VISIBLE);
                pnlMain.setVisibility(View.GONE);
                SelectedPurchaseOrder = PurchaseOrders.get(position);
                SelectedPurchaseOrder.DeliveryDate = MBSDateTime.getNow();
                // The line adapter wraps the order's own Lines list, so quantities typed into the
                // rows land directly in SelectedPurchaseOrder.
                lstPurchaseOrderLines.setAdapter(new PurchaseOrderLineArrayAdapter(StockGoodsReceiptPage.this, SelectedPurchaseOrder.Lines));
                lblSelectedPurchaseOrderNo.setText("Purchase Order: "+Integer.toString(SelectedPurchaseOrder.CompanyNo)+"/"+Integer.toString(SelectedPurchaseOrder.PurchaseOrderNo));
                lblSelectedOrderDate.setText("Date Ordered:"+SelectedPurchaseOrder.OrderDate.toDisplayDate());
                lblSelectedDueDeliveryDate.setText("Date Due: "+SelectedPurchaseOrder.DueDeliveryDate.toDisplayDate());
            }
        });
        edtDeliveredDate.setOnChangedListener(new MBSDateEdit.OnChangedListener() {
            @Override
            public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
                // Changes the selected order's delivery date in place; that date object is created
                // when the order is tapped.
                SelectedPurchaseOrder.DeliveryDate.setDate(year,monthOfYear,dayOfMonth);
            }
        });
        edtGoodsReceivedNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit copies the whole field into the selected order's goods received
                // number.
                SelectedPurchaseOrder.GoodsReceivedNo = s.toString();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.stock_goods_receipt_menu, menu);
        // Kept so GetPurchaseOrdersTask can show the accept item once orders load.
        _MainMenu = menu;
        return true;
    }
    @Override
    public void onBackPressed() {
        // While the details panel is showing and nothing has been posted, back returns to the
        // order list. After a post completes, or from the list itself, back leaves the activity.
        if(pnlMain.getVisibility() != View.VISIBLE && !_PoSubmitted){
            pnlMain.setVisibility(View.VISIBLE);
            pnlDetails.setVisibility(View.GONE);
        }
        else
            super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.mniAcceptGoods:
                if(SelectedPurchaseOrder != null) {
                    // Each check below overwrites strError, so when several fail the last wins:
                    // the delivery date message, then nothing to submit, then quantity exceeded,
                    // then no lines.
                    String strError = "";
                    if(SelectedPurchaseOrder.Lines.size() == 0)
                        strError =  "Unable To Submit, No Lines To Submit.";
                    double TotalQtyToDelivery = 0.0;
                    for (PurchaseOrderLineViewModel Line : SelectedPurchaseOrder.Lines) {
                        // Ordered 10 with 4 already delivered: entering 7 gives 11 > 10 and blocks
                        // submission, while entering 6 is allowed.
                        if(Line.QtyThisDelivery+Line.QtyDelivered > Line.QtyOrdered) {
                            strError = "Unable To Submit, Quantity Exceeds Ordered";
                            break;
                        }
                        TotalQtyToDelivery += Line.QtyThisDelivery;
                    }
                    if(TotalQtyToDelivery == 0.0)
                        strError = "Nothing To Submit";
                    if(SelectedPurchaseOrder.DeliveryDate.isEmpty()){
                        strError = "Please Set The Delivery Date";
                    }
                    if(strError.length() > 0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(StockGoodsReceiptPage.this);
                        builder.setTitle("Error");
                        builder.setMessage(strError);
                        builder.setNegativeButton("Ok", null);
                        builder.show();
                        return true;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(StockGoodsReceiptPage.this);
                    builder.setTitle("Confirm");
                    // The total is shown to three decimals, so 2.5 and 3 on two lines reads "5.500
                    // Units".
                    builder.setMessage(String.format("Are you Sure you Wish To Submit This Goods Receipt For %.3f Units?",TotalQtyToDelivery));
                    builder.setNegativeButton("Cancel", null);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Shows only the wait label and hides the accept item while the post
                            // runs, so the confirm dialog can't be reached again from this screen.
                            lstPurchaseOrders.setVisibility(View.GONE);
                            pnlDetails.setVisibility(View.GONE);
                            lblPleaseWait.setVisibility(View.VISIBLE);
                            lblPleaseWait.setText("Please Wait Contacting Server");
                            item.setVisible(false);
                            PostGoodsReceiptTask poTask = new PostGoodsReceiptTask();
                            poTask.execute(SelectedPurchaseOrder);
                        }
                    });
                    builder.show();
                    return true;
                }
        }
        // Other menu items are reported as handled without any action.
        return true;
    }
    /**
     * Fetches open purchase orders. It reads the server address, port and engineer credentials
     * from default shared preferences, logs in, sends one request, and logs off through finally
     * even if the request throws.
     */
    class GetPurchaseOrdersTask extends AsyncTask<Void,Void,RealTimeGetPurchaseOrdersResponse> {
        private boolean AnError = false;
        @Override
        protected RealTimeGetPurchaseOrdersResponse doInBackground(Void... params) {
            SharedPreferences SharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources resources = getApplicationContext().getResources();
            String username = SharedPref.getString(resources.getString(R.string.Options_EngineerCode), "");
            String password = SharedPref.getString(resources.getString(R.string.Options_EngineerPassword), "");
            String url = SharedPref.getString(resources.getString(R.string.Options_ServerURL), "");
            int portno = OptionsPref.getPortNo(SharedPref);
            RealTimeGetPurchaseOrdersResponse result = null;
            try {
                RealTimeGetPurchaseOrders request = new RealTimeGetPurchaseOrders();
                CheckForUpdates checkForUpdates = new CheckForUpdates(getApplicationContext(), null);
                // A failed login or any exception leaves result null, which onPostExecute reports
                // as a failure.
                if (checkForUpdates.loginRealTime(username, password, url, portno)) {
                    try {
                        result = (RealTimeGetPurchaseOrdersResponse) checkForUpdates.SendCommand(request);
                    } finally {
                        checkForUpdates.logoff();
                    }
                } else{
                    AnError = true;
                    result = null;
                }
            }
            catch (Exception e){
                AnError = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(RealTimeGetPurchaseOrdersResponse poResponses) {
                // Null means the login or request failed; an empty list means the server returned
                // no orders, and in that case the list stays hidden.
                if(poResponses != null) {
                    PurchaseOrders.clear();
                    if(poResponses.PurchaseOrders.size() > 0) {
                        for (RealTimeGetPurchaseOrdersResponse.PurchaseOrder order : poResponses.PurchaseOrders) {
                            PurchaseOrderViewModel Order = new PurchaseOrderViewModel();
                            Order.PurchaseOrderNo = order.PurchaseOrderNo;
                            Order.CompanyNo = order.CompanyNo;
                            Order.DueDeliveryDate = order.DueDeliveryDate;
                            Order.OrderDate = order.OrderDate;
                            // Server lines are copied into view models, with QtyThisDelivery left
                            // at 0 for the user to enter.
                            for (RealTimeGetPurchaseOrdersResponse.PurchaseOrderLine POLine : order.Lines) {
                                PurchaseOrderLineViewModel Line = new PurchaseOrderLineViewModel();
                                Line.Code = POLine.Code;
                                Line.Description = POLine.Description;
                                Line.QtyDelivered = POLine.QtyDelivered;
                                Line.QtyOrdered = POLine.QtyOrdered;
                                Line.LineNo = POLine.LineNo;
                                Order.Lines.add(Line);
                            }
                            PurchaseOrders.add(Order);
                        }
                        lstPurchaseOrders.setAdapter(new StockAwaitingPickupArrayAdapter(StockGoodsReceiptPage.this, PurchaseOrders));
                        lstPurchaseOrders.setVisibility(View.VISIBLE);
                        lblPleaseWait.setVisibility(View.GONE);
                        // The accept item is revealed only when at least one order loaded.
                        if(_MainMenu != null){
                            _MainMenu.findItem(R.id.mniAcceptGoods).setVisible(true);
                        }
                    }
                    else {
                        lblPleaseWait.setText("No Purchase Orders");
                    }
                }
                else {
                    lblPleaseWait.setText("Unable To Get Purchase Orders.");
                }
        }
    }
    /**
     * Posts the selected order's goods receipt, using the same preference-based login and logoff
     * as the fetch task; the order is passed as the single execute argument.
     */
    class PostGoodsReceiptTask extends AsyncTask<PurchaseOrderViewModel,Void,RealTimeBasicResponse> {
        private boolean AnError = false;
        @Override
        protected RealTimeBasicResponse doInBackground(PurchaseOrderViewModel... purchaseOrderModels) {
            SharedPreferences SharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources resources = getApplicationContext().getResources();
            String username = SharedPref.getString(resources.getString(R.string.Options_EngineerCode), "");
            String password = SharedPref.getString(resources.getString(R.string.Options_EngineerPassword), "");
            String url = SharedPref.getString(resources.getString(R.string.Options_ServerURL), "");
            int portno = OptionsPref.getPortNo(SharedPref);
            MBSDateTime Now = MBSDateTime.getNowNoFilter();
            PurchaseOrderViewModel Viewmodel = purchaseOrderModels[0];
            RealTimeBasicResponse result = null;
            try{
                ArrayList<RealTimePostPurchaseOrder.PurchaseOrderLine> Lines = new ArrayList<>();
                for(PurchaseOrderLineViewModel purchaseOrderLineModel: Viewmodel.Lines){
                    // Only lines with a positive quantity for this delivery are sent;
                    // zero-quantity lines are left out of the request.
                    if(purchaseOrderLineModel.QtyThisDelivery > 0.0) {
                        RealTimePostPurchaseOrder.PurchaseOrderLine line = new RealTimePostPurchaseOrder.PurchaseOrderLine();
                        line.Code = purchaseOrderLineModel.Code;
                        line.LineNo = purchaseOrderLineModel.LineNo;
                        line.QtyThisDelivery = purchaseOrderLineModel.QtyThisDelivery;
                        Lines.add(line);
                    }
                }
                RealTimePostPurchaseOrder request = new RealTimePostPurchaseOrder(Viewmodel.CompanyNo,Viewmodel.PurchaseOrderNo,Viewmodel.GoodsReceivedNo,Viewmodel.DeliveryDate,Lines);
                CheckForUpdates checkForUpdates = new CheckForUpdates(getApplicationContext(), null);
                if (checkForUpdates.loginRealTime(username, password, url, portno)) {
                    try {
                        result = (RealTimeBasicResponse) checkForUpdates.SendCommand(request);
                    } finally {
                        checkForUpdates.logoff();
                    }
                } else{
                    AnError = true;
                    result = null;
                }
            }
            catch (Exception e){
                AnError = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(RealTimeBasicResponse response) {
            if(response != null) {
                // A ResultCode of "200" counts as success; any other code shows the server's
                // Details text.
                if(response.ResultCode.compareTo("200") == 0){
                    EngineerStockStore stockStore = new EngineerStockStore(getApplicationContext());
                    // Walks every line, including zero-quantity ones. A code with no local stock
                    // record gets a new record holding this delivery's quantity, and an existing
                    // record has it added, so 5 in stock plus 3 received becomes 8.
                    for(PurchaseOrderLineViewModel line: SelectedPurchaseOrder.Lines){
                        EngineerStockStore.EngineerStock stock = stockStore.getByCode(line.Code);
                        if(stock == null){
                            stock = new EngineerStockStore.EngineerStock();
                            stock.ProductCode = line.Code;
                            stock.QuantityInStock = line.QtyThisDelivery;
                            stock.LastEditDateTime = MBSDateTime.getNow();
                            stockStore.Insert(stock);
                        }
                        else{
                            stock.QuantityInStock = stock.QuantityInStock + line.QtyThisDelivery;
                            stockStore.Update(stock);
                        }
                    }
                    lblPleaseWait.setText("Purchase Order Updated");
                }
                else {
                    lblPleaseWait.setText("Unable To Update Purchase Order At This Time.\n"+response.Details);
                }
            }
            else{
                lblPleaseWait.setText("Unable To Update Purchase Order");
            }
            // Set for every outcome, failure included, so the next back press leaves the screen.
            _PoSubmitted = true;
        }
    }
}
