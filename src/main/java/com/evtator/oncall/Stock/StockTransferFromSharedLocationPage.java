/*
 * Lets the user move stock from a shared location into their own stock. The location spinner is
 * filled from the local StockLocation table, and products come back from a product selection page.
 * Stock levels at the chosen location are fetched from a realtime server, the user types the
 * quantities to move, and a transfer is posted. Both server calls run in AsyncTasks that log in,
 * send one command and log off, and they read and write the same _Products list the row views
 * edit. Changing location or adding a product clears the fetched shared quantities and hides the
 * transfer item, and only a successful stock-level fetch shows it again, so levels must be fetched
 * before each transfer.
 */
package com.evtator.oncall.Stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsjson.realtime.RealTimeBasicResponse;
import com.evtator.mbsjson.realtime.RealTimeGetStockAtLocation;
import com.evtator.mbsjson.realtime.RealTimeGetStockAtLocationResponse;
import com.evtator.mbsjson.realtime.RealTimePostStockTransferFromSharedLocation;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.OptionsPref;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.EngineerStockStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.updateservice.CheckForUpdates;

import java.util.ArrayList;

public class StockTransferFromSharedLocationPage extends MBSThemedActivity {
    /**
     * Its selected code is the location code sent in both the stock-level request and the transfer
     * request.
     */
    MBSReferenceSpinner _spnLocations;
    /**
     * Cursor behind the spinner; it stays open while the activity lives and is closed in
     * onDestroy.
     */
    private Cursor _curLocations;
    ListView lstProducts;
    /**
     * Every adapter built here wraps this same list instance, so quantities typed into rows and
     * shared quantities set by the background task land directly in these objects.
     */
    ArrayList<StockTransferFromSharedLocationPage.Product> _Products;
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    final int SELECT_PRODUCT = 1;
    /**
     * While a request runs, this panel is hidden and lblPleaseWait is shown; the label also
     * carries any error or result text.
     */
    LinearLayout pnlMain;
    TextView lblPleaseWait;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why every use checks for null first.
     */
    Menu _MainMenu = null;

    @Override()
    protected void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);
        setContentView(R.layout.stock_transfer_from_shared_location_page);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String _EngineerCode = prefs.getString(getApplicationContext().getResources().getString(R.string.Options_EngineerCode), "");
        pnlMain = (LinearLayout) findViewById(R.id.pnlMain);
        lblPleaseWait = (TextView) findViewById(R.id.lblPleaseWait);

        lstProducts = (ListView) findViewById(R.id.lstProducts);
        _spnLocations = (MBSReferenceSpinner) findViewById(R.id.spnLocations);

        // Every StockLocation row is loaded; the spinner uses LocationCode as the code and
        // Description as the label.
        _curLocations = MBSDBHelper.executeSQL("SELECT * from StockLocation", null, getApplicationContext());
        _spnLocations.setUpSpinner(_curLocations, "LocationCode", "Description");

        _Products = new ArrayList<Product>();
        lstProducts.setAdapter(new StockTransferProductAdapter(getBaseContext(), _Products));

        // Any change of location makes the fetched shared quantities stale, so both callbacks zero
        // them and hide the transfer item until levels are fetched again.
        _spnLocations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, final View selectedItemView, int position, long id) {
                if (_MainMenu != null)
                    _MainMenu.findItem(R.id.mniTransferStockToMe).setVisible(false);

                for(Product item : _Products) {
                    item.QuantityAvailableInShare = 0;
                }
                // A fresh adapter over the same list redraws every row with the zeroed shared
                // quantity.
                lstProducts.setAdapter(new StockTransferProductAdapter(getBaseContext(), _Products));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                if (_MainMenu != null)
                    _MainMenu.findItem(R.id.mniTransferStockToMe).setVisible(false);

                for(Product item : _Products) {
                    item.QuantityAvailableInShare = 0;
                }
                lstProducts.setAdapter(new StockTransferProductAdapter(getBaseContext(), _Products));
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The spinner's cursor is released here because it was kept open since onCreate.
        MBSCursorHelper.closeCursor(_curLocations);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stock_transfer_from_shared_location_menu, menu);
        // Kept so that other methods can show or hide menu items as requests start and finish.
        _MainMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, including ids not handled below.
        switch(item.getItemId()) {
            case R.id.mniAddProduct:
                Intent intent = new Intent(getApplicationContext(), StockTransferProductSelection.class);
                // The selection page is told, through this extra, to limit itself to the
                // engineer's own location.
                intent.putExtra("OWN_LOCATION_ONLY", "Y");
                startActivityForResult(intent, SELECT_PRODUCT);
                break;
            case R.id.mniGetStockLevels:
                getStockLevels();
                break;
            case R.id.mniTransferStockToMe:
                transferProducts();
                break;
        }

        return true;
    }

    /**
     * Checks the page state, then hides the controls and starts the stock-level task. The location
     * check runs last, so it wins when both checks fail: with no products and no location, the
     * dialog says "Please Select A Location".
     */
    private void getStockLevels() {
        String validationError = "";
        String _LocationCode = _spnLocations.getSelectedCode();

        if (_Products.size() == 0)
            validationError = "Please Add A Product";

        if (_LocationCode.length() == 0)
            validationError = "Please Select A Location";

        if (validationError.length() != 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialog.setTitle("Error");
            alertDialog.setMessage(validationError);
            alertDialog.setNegativeButton("Ok", null);
            alertDialog.show();
            return;
        }

        // Only product codes are sent; results are matched back to products by code.
        ArrayList<String> prods = new ArrayList<>();
        for(StockTransferFromSharedLocationPage.Product product : _Products) {
            prods.add(product.ProductCode);
        }

        // All three menu items are hidden so that no second request or new product can start while
        // this one runs. They come back only in the task's success path.
        pnlMain.setVisibility(View.GONE);
        lblPleaseWait.setVisibility(View.VISIBLE);

        if (_MainMenu != null) {
            _MainMenu.findItem(R.id.mniTransferStockToMe).setVisible(false);
            _MainMenu.findItem(R.id.mniGetStockLevels).setVisible(false);
            _MainMenu.findItem(R.id.mniAddProduct).setVisible(false);
        }


        RealTimeGetStockAtLocation req = new RealTimeGetStockAtLocation(_LocationCode, prods);
        GetRealTimeGetStockAtLocationTask go = new GetRealTimeGetStockAtLocationTask();
        go.execute(req);
    }

    /**
     * Validates the entered quantities, then asks for confirmation before posting. The loop stops
     * at the first product that is over the shared amount or not positive. For example, Quantity 5
     * with 3 in the share gives "Exceeds Quantity Available", while Quantity 0 with 0 in the share
     * passes the first test (0 > 0 is false) and fails the second. The empty-list and location
     * checks come after the loop and overwrite its message.
     */
    private void transferProducts() {
        String validationError = "";
        String strLocationCode = _spnLocations.getSelectedCode();

        for(Product product : _Products) {
            if(product.Quantity > product.QuantityAvailableInShare) {
                validationError = "Product " + product.ProductCode + " Exceeds Quantity Available";
                break;
            }else if (product.Quantity <= 0){
                validationError = "Product " + product.ProductCode + " Must Have A Value Greater Than 0";
                break;
            }
        }

        if (_Products.size() == 0)
            validationError = "Please Add A Product";

        if (strLocationCode.length() == 0)
            validationError = "Please Select A Location";


        if (validationError.length() != 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialog.setTitle("Error");
            alertDialog.setMessage(validationError);
            alertDialog.setNegativeButton("Ok", null);
            alertDialog.show();
            return;
        }

        // Nothing is sent unless the user presses Ok; Cancel just closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Confirm");
        alertDialog.setMessage("Are you Sure you Wish To Transfer This Stock?");
        alertDialog.setNegativeButton("Cancel", null);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MBSDateTime _Date = MBSDateTime.getNowNoFilter();

                ArrayList<RealTimePostStockTransferFromSharedLocation.StockTransferFromSharedLocationItem> items = new ArrayList<>();
                // Codes and quantities are read from the list when Ok is pressed, not when
                // validation ran.
                for(Product product : _Products) {
                    RealTimePostStockTransferFromSharedLocation.StockTransferFromSharedLocationItem item = new RealTimePostStockTransferFromSharedLocation.StockTransferFromSharedLocationItem();
                    item.ProductCode = product.ProductCode;
                    item.Quantity = product.Quantity;
                    items.add(item);
                }

                pnlMain.setVisibility(View.GONE);
                lblPleaseWait.setVisibility(View.VISIBLE);

                if (_MainMenu != null) {
                    _MainMenu.findItem(R.id.mniTransferStockToMe).setVisible(false);
                    _MainMenu.findItem(R.id.mniGetStockLevels).setVisible(false);
                    _MainMenu.findItem(R.id.mniAddProduct).setVisible(false);
                }

                // The location code was captured before the dialog opened, so it is sent even if
                // the spinner changes while the dialog is showing.
                RealTimePostStockTransferFromSharedLocation req = new RealTimePostStockTransferFromSharedLocation(strLocationCode, items);
                PostRealTimeGetStockAtLocationTask go = new PostRealTimeGetStockAtLocationTask();
                go.execute(req);
            }
        });
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results from the product selection page are handled; the inner check
        // also guards against a missing Intent.
        if (requestCode == SELECT_PRODUCT  && resultCode == RESULT_OK) {
            if (resultCode == RESULT_OK && data != null) {
                String prodCode = data.getStringExtra("PRODUCT_CODE");
                String descr = data.getStringExtra("DESCRIPTION");
                // The returned QTY, which defaults to 0, becomes the product's in-van quantity,
                // not the amount to transfer.
                double qty = data.getDoubleExtra("QTY", 0);

                boolean exists = false;
                // A code that is already in the list is ignored, so each product appears at most
                // once.
                for(Product product : _Products) {
                    if (product.ProductCode.compareTo(prodCode) == 0) {
                        exists = true;
                        break;
                    }
                }
                if (exists == false) {
                    _Products.add(new Product(prodCode, descr, qty));
                    lstProducts.setAdapter(new StockTransferProductAdapter(getBaseContext(), _Products));
                }

                // The transfer item is hidden even when the product was a duplicate, so any return
                // from selection forces a new stock-level fetch.
                if (_MainMenu != null)
                    _MainMenu.findItem(R.id.mniTransferStockToMe).setVisible(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One row of the page. Quantity is the amount the user types; QuantityAvailable is the in-van
     * figure from selection; QuantityAvailableInShare is filled only by the stock-level task and
     * is zeroed whenever the location changes.
     */
    class Product {
        public String ProductCode;
        public String ProductDescription;
        public double Quantity;
        public double QuantityAvailable;
        public double QuantityAvailableInShare;

        Product(String productCode, String productDescription, double quantity) {
            ProductCode = productCode;
            Quantity = 0;
            // The constructor's quantity argument is stored as the in-van amount, and the transfer
            // Quantity starts at 0.
            QuantityAvailable = quantity;
            ProductDescription = productDescription;
            QuantityAvailableInShare = 0;
        }
    }


    /**
     * Adapter over the shared product list. Resource id 0 is passed because getView inflates its
     * own row layout.
     */
    class StockTransferProductAdapter extends ArrayAdapter<Product> {
        public StockTransferProductAdapter(Context context, ArrayList<Product> fetchedEngineers) {
            super(context, 0, fetchedEngineers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final Product product = getItem(position);

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.stock_transfer_from_shared_location_row, parent, false);
            }

            // Lookup view for data population
            TextView lblItemDetails = (TextView) convertView.findViewById(R.id.lblItemDetails);
            TextView lblQuantityAvailable = (TextView) convertView.findViewById(R.id.lblQuantityAvailable);
            TextView lblQuantityAvailableInSharedLocation = (TextView) convertView.findViewById(R.id.lblQuantityAvailableInSharedLocation);
            EditText edtQuantity = (EditText) convertView.findViewById(R.id.edtQuantity);

            // Populate the data into the template view using the data object
            lblItemDetails.setText("[" + product.ProductCode + "]" + product.ProductDescription);
            lblQuantityAvailable.setText("In Van: " + Double.toString(product.QuantityAvailable));
            // The shared-location figure is shown after a slash, next to the in-van figure.
            lblQuantityAvailableInSharedLocation.setText("/" + Double.toString(product.QuantityAvailableInShare));
            // Recycled views still carry the watcher of the product they showed last, stored as a
            // tag under the edtQuantity id. Removing it before setText stops the new text from
            // being written into that earlier product.
            TextWatcher oldWatcher = (TextWatcher) edtQuantity.getTag(R.id.edtQuantity);
            if (oldWatcher != null)
                edtQuantity.removeTextChangedListener(oldWatcher);
            // Double.toString shows a zero quantity as "0.0".
            edtQuantity.setText(Double.toString(product.Quantity));

            TextWatcher watcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    try {
                        // Empty or non-numeric text sets Quantity to 0, which transferProducts
                        // then rejects as not greater than 0.
                        product.Quantity = Double.parseDouble(s.toString());
                    }catch(Exception ex) {
                        product.Quantity = 0;
                    }
                }
                public void	beforeTextChanged(CharSequence s, int start, int count, int after){}
                public void	onTextChanged(CharSequence s, int start, int before, int count){}
            };
            edtQuantity.addTextChangedListener(watcher);
            // The tag lets the next getView call on this recycled view find this watcher and
            // remove it.
            edtQuantity.setTag(R.id.edtQuantity, watcher);

            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Runs the stock-level request off the UI thread. It returns an empty string on success and an
     * error message otherwise.
     */
    class GetRealTimeGetStockAtLocationTask extends AsyncTask<RealTimeGetStockAtLocation, Void, String> {
        @Override
        protected String doInBackground(RealTimeGetStockAtLocation... params) {
            String out = "";

            // The engineer code, password, server URL and port are read from the default
            // preferences on each run.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources r = getApplicationContext().getResources();
            String _EngineerCode = prefs.getString(r.getString(R.string.Options_EngineerCode), "");
            String _EngineerPassword = prefs.getString(r.getString(R.string.Options_EngineerPassword), "");
            String _BaseURL = prefs.getString(r.getString(R.string.Options_ServerURL), "");
            int _PortNumber = OptionsPref.getPortNo(prefs);

            RealTimeGetStockAtLocation req = params[0];

            try {
                CheckForUpdates ws = new CheckForUpdates(getApplicationContext(), null);
                if(ws.loginRealTime(_EngineerCode, _EngineerPassword, _BaseURL, _PortNumber)) {
                    try {
                    // Each returned entry sets QuantityAvailableInShare on every product with the
                    // same code. This writes straight into the shared list from the background
                    // thread. Products missing from the response keep their previous value.
                    RealTimeGetStockAtLocationResponse response = (RealTimeGetStockAtLocationResponse)ws.SendCommand(req);
                    if(response != null) {
                        for(RealTimeGetStockAtLocationResponse.StockAtLocation stockAtLocation : response.AmountInStock) {
                            for(Product product : _Products) {
                                if(product.ProductCode.compareTo(stockAtLocation.Code) ==0 ) {
                                    product.QuantityAvailableInShare = stockAtLocation.Quantity;
                                }
                            }
                        }
                    }
                    else {
                        out = "Unable To Process Response";
                    }
                    } finally {
                        // Logoff runs whenever login succeeded, even if sending or matching
                        // throws.
                        ws.logoff();
                    }
                }
                else {
                    out = "Unable To Connect";
                }
            } catch (Exception e) {
                out = "Something Went Wrong, Please Try Again. Details: " + e.getMessage();
            }
            return out;
        }

        /**
         * Runs on the UI thread. On success it rebuilds the adapter so the new shared quantities
         * show, and brings back the panel and all three menu items; this is the only place the
         * transfer item is made visible. On failure the panel and menu items stay hidden, and the
         * label shows the message.
         */
        protected void onPostExecute(String Result) {
            if(Result.length() == 0) {
                lstProducts.setAdapter(new StockTransferProductAdapter(getBaseContext(), _Products));

                pnlMain.setVisibility(View.VISIBLE);
                lblPleaseWait.setVisibility(View.GONE);

                if (_MainMenu != null) {
                    _MainMenu.findItem(R.id.mniTransferStockToMe).setVisible(true);
                    _MainMenu.findItem(R.id.mniGetStockLevels).setVisible(true);
                    _MainMenu.findItem(R.id.mniAddProduct).setVisible(true);
                }
            }
            else {
                lblPleaseWait.setText(Result);
                lstProducts.refreshDrawableState();
            }
        }
    }

    /**
     * Posts the transfer off the UI thread. A failure to connect, a null response or an exception
     * each becomes a response with ResultCode "0" and a message in Details.
     */
    class PostRealTimeGetStockAtLocationTask extends AsyncTask<RealTimePostStockTransferFromSharedLocation, Void, RealTimeBasicResponse> {
        @Override
        protected RealTimeBasicResponse doInBackground(RealTimePostStockTransferFromSharedLocation... params) {
            RealTimeBasicResponse response;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources r = getApplicationContext().getResources();
            String _EngineerCode = prefs.getString(r.getString(R.string.Options_EngineerCode), "");
            String _EngineerPassword = prefs.getString(r.getString(R.string.Options_EngineerPassword), "");
            String _BaseURL = prefs.getString(r.getString(R.string.Options_ServerURL), "");
            int _PortNumber = OptionsPref.getPortNo(prefs);

            RealTimePostStockTransferFromSharedLocation req = params[0];

            try {
                CheckForUpdates ws = new CheckForUpdates(getApplicationContext(), null);
                if(ws.loginRealTime(_EngineerCode, _EngineerPassword, _BaseURL, _PortNumber)) {
                    try {
                    response = (RealTimeBasicResponse) ws.SendCommand(req);
                    if(response != null) {
                        // Local stock is changed only when ResultCode is "200"; any other response
                        // is returned unchanged so that its Details can be shown.
                        if (response.ResultCode.compareTo("200") == 0) {
                            ConfigurationStore cs = new ConfigurationStore(getApplicationContext());
                            cs.getConfiguration();
                            EngineerStockStore est = new EngineerStockStore(getApplicationContext());

                            // Each transferred product adds its Quantity to the local engineer
                            // stock. A product with no local row gets a new one holding exactly
                            // the transferred amount, stamped with the current time.
                            for (Product product : _Products) {
                                EngineerStockStore.EngineerStock st = est.getByCode(product.ProductCode);
                                if (st == null) {
                                    EngineerStockStore.EngineerStock item = new EngineerStockStore.EngineerStock();
                                    item.ProductCode = product.ProductCode;
                                    item.QuantityInStock = product.Quantity;
                                    item.LastEditDateTime = MBSDateTime.getNow();
                                    est.Insert(item);
                                } else {
                                    // The amount transferred is added to the existing row's
                                    // current quantity. For example, 3 in stock and 2 transferred
                                    // stores 5.
                                    st.QuantityInStock = st.QuantityInStock + product.Quantity;
                                    est.Update(st);
                                }
                            }
                        }
                    }
                    else {
                        response = new RealTimeBasicResponse();
                        response.ResultCode = "0";
                        response.Details = "Unable To Process Response";
                    }

                    } finally {
                        // As in the stock-level task, logoff always follows a successful login.
                        ws.logoff();
                    }
                }
                else {
                    response = new RealTimeBasicResponse();
                    response.ResultCode = "0";
                    response.Details = "Unable To Connect";
                }
            } catch (Exception e) {
                response = new RealTimeBasicResponse();
                response.ResultCode = "0";
                response.Details = "Something Went Wrong, Please Try Again. Details: " + e.getMessage();
            }
            return response;
        }

        /**
         * The label shows a success text for code "200" and the Details otherwise. The panel and
         * menu items are not restored here, after either success or failure.
         */
        protected void onPostExecute(RealTimeBasicResponse Result) {
            String Message;

            if (Result != null)
                Message = (Result.ResultCode.compareTo("200") ==0) ? "Stock Sent To Engineer Successfully" : Result.Details;
            else
                Message = "An Unknown Error Occurred, Please Try Again";

            lblPleaseWait.setText(Message);
        }
    }
}
