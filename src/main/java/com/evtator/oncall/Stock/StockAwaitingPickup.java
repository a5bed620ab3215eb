/*
 * Shows the stock transfers waiting for this engineer to pick up and lets the engineer accept
 * amounts from each. onCreate shows a wait label and starts GetStockPickupTask, which logs in to
 * the real-time service with stored credentials, fetches pending transfers and fills the shared
 * PendingAdjustments list. Each list row's edit field writes its value back into that row's view
 * model through a TextWatcher. The Pickup menu item checks the amounts, asks for confirmation and
 * starts PostStockPickupTask to send the accepted amounts. On a "200" result, the local engineer
 * stock records are increased and the configured awaiting-pickup quantity is reduced by the same
 * total.
 */
package com.evtator.oncall.Stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsjson.realtime.RealTimeBasicResponse;
import com.evtator.mbsjson.realtime.RealTimeGetPendingStockTransfers;
import com.evtator.mbsjson.realtime.RealTimeGetPendingStockTransfersResponse;
import com.evtator.mbsjson.realtime.RealTimePostPendingStockTransfers;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.oncall.OptionsPref;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.EngineerStockStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.updateservice.CheckForUpdates;

import java.util.ArrayList;

public class StockAwaitingPickup extends MBSThemedActivity {

    /**
     * Shared by the fetch task, the list adapter, the Pickup handler and the post task; the
     * adapter wraps this same list, so amounts typed into rows land here.
     */
    ArrayList<StockAdjustmentGetPendingProductViewModel> PendingAdjustments = new ArrayList<StockAdjustmentGetPendingProductViewModel>();

    ListView lstAwaitingPickup;
    TextView lblPleaseWait;
    /**
     * Held so the async tasks can reveal the Pickup item; it is null until onCreateOptionsMenu
     * runs, which is why both tasks check it.
     */
    Menu _MainMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stock_awaiting_pickup_page);

        this.lstAwaitingPickup = (ListView)findViewById(R.id.lstAwaitingPickup);
        this.lblPleaseWait = (TextView)this.findViewById(R.id.lblPleaseWait);

        // The list stays hidden behind the wait label until the fetch task has filled it.
        lstAwaitingPickup.setVisibility(View.GONE);
        lblPleaseWait.setVisibility(View.VISIBLE);

        new GetStockPickupTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stock_awaiting_pickup_menu, menu);
        this._MainMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.mniPickup) {
            // With no pending rows, Pickup does nothing.
            if (PendingAdjustments.size() == 0)
                return true;
            boolean bValidAmountToAccept = false;
            boolean bExcessAmount = false;
            for(StockAdjustmentGetPendingProductViewModel adj : PendingAdjustments)
            {
                // Confirmation is offered when at least one row has an amount above 0 and no row
                // is above its available quantity. For example, 3 of 5.0 qualifies, but 0 or 6
                // does not.
                if (adj.AmountToAccept > 0 && adj.AmountToAccept <= adj.QuantityAvailable)
                    bValidAmountToAccept = true;
                if (adj.AmountToAccept > adj.QuantityAvailable)
                    bExcessAmount = true;
            }
            if (bValidAmountToAccept && !bExcessAmount) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                alertDialog.setTitle("Confirm");
                alertDialog.setMessage("Are you Sure you Wish To Pick Up This Stock?");
                alertDialog.setNegativeButton("Cancel", null);
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The list and the Pickup item are hidden before posting, so the same
                        // amounts cannot be submitted twice while the task runs.
                        lstAwaitingPickup.setVisibility(View.GONE);
                        lblPleaseWait.setVisibility(View.VISIBLE);
                        item.setVisible(false);

                        // The shared list is passed as the task's single parameter.
                        new PostStockPickupTask().execute(PendingAdjustments);
                    }
                });
                alertDialog.show();
            }
            else
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                alertDialog.setTitle("Error");
                alertDialog.setMessage("Please Adjust The Amount To Accept");
                alertDialog.setNegativeButton("Ok", null);
                alertDialog.show();
            }
        }

        // Returns true for every menu item, including ones other than Pickup.
        return true;
    }

    /**
     * Per-row state for the list; AmountToAccept starts at 0 because the fetch task never sets it,
     * and it changes only through the row's text watcher.
     */
    public class StockAdjustmentGetPendingProductViewModel
    {
        public int Id;
        public String Code;
        public String Description;
        public double QuantityAvailable;
        public String Comments;
        public MBSDateTime TransferDateTime;
        public String FromEngineer;
        public double AmountToAccept;
    }

    /**
     * Fetches pending transfers off the UI thread and rebuilds PendingAdjustments on the UI thread
     * in onPostExecute.
     */
    class GetStockPickupTask extends AsyncTask<Void, Void, RealTimeGetPendingStockTransfersResponse>
    {
        private boolean AnError = false;

        @Override
        protected RealTimeGetPendingStockTransfersResponse doInBackground(Void... params) {
            RealTimeGetPendingStockTransfersResponse result = null;

            // Credentials and server details come from the default shared preferences, with empty
            // strings when a key is unset.
            SharedPreferences overallPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources res = getApplicationContext().getResources();
            String strCode = overallPrefs.getString(res.getString(R.string.Options_EngineerCode), "");
            String strPassword = overallPrefs.getString(res.getString(R.string.Options_EngineerPassword), "");
            String strServerURL = overallPrefs.getString(res.getString(R.string.Options_ServerURL), "");
            int iPortNo = OptionsPref.getPortNo(overallPrefs);

            try
            {
                // Call realtime service and get pending stock adjustments for this eng
                RealTimeGetPendingStockTransfers command = new RealTimeGetPendingStockTransfers(false);
                CheckForUpdates cfu = new CheckForUpdates(getApplicationContext(), null);
                // If login fails, no command is sent and the result stays null.
                boolean bLoggedIn = cfu.loginRealTime(strCode, strPassword, strServerURL, iPortNo);
                if (bLoggedIn)
                {
                    try
                    {
                        result = (RealTimeGetPendingStockTransfersResponse)cfu.SendCommand(command);
                    }
                    finally
                    {
                        // Logging off in finally ends the session even when SendCommand throws.
                        cfu.logoff();
                    }
                }
                else
                    AnError = true;
            }
            catch (Exception exc)
            {
                // Any exception leaves the result null, which onPostExecute reports as a failure
                // to get stock.
                AnError = true;
            }

            return result;
        }

        @Override
        protected void onPostExecute(RealTimeGetPendingStockTransfersResponse result)
        {
            // A null result shows an error on the wait label; the list and the Pickup item stay
            // hidden.
            if (result != null) {

                // Cleared before refilling so repeated runs do not duplicate rows.
                PendingAdjustments.clear();

                if (result.Pending.size() > 0) {
                    for (RealTimeGetPendingStockTransfersResponse.StockAdjustmentGetPendingProduct product : result.Pending) {
                        // Only display fields are copied; AmountToAccept keeps its default of 0.
                        StockAdjustmentGetPendingProductViewModel ppvm = new StockAdjustmentGetPendingProductViewModel();

                        ppvm.Code = product.Code;
                        ppvm.Description = product.Description;
                        ppvm.QuantityAvailable = product.Quantity;
                        ppvm.Comments = product.Comments;
                        ppvm.TransferDateTime = product.DateTimeOfTransfer;
                        ppvm.FromEngineer = product.FromEngineer;

                        PendingAdjustments.add(ppvm);
                    }
                    lstAwaitingPickup.setAdapter(new StockAwaitingPickupArrayAdapter(StockAwaitingPickup.this, PendingAdjustments));
                    lstAwaitingPickup.setVisibility(View.VISIBLE);
                    lblPleaseWait.setVisibility(View.GONE);

                    if (_MainMenu != null)
                        _MainMenu.findItem(R.id.mniPickup).setVisible(true);
                }
                else
                {
                    // With nothing pending, only the label text changes; the list and the Pickup
                    // item stay hidden.
                    lblPleaseWait.setText("Nothing Awaiting Pickup");
                }
            }
            else
                lblPleaseWait.setText("Unable To Get Stock Awaiting Pickup.");
        }
    }

    /**
     * Sends the positive amounts from the list as approvals, then on success updates local stock
     * and the awaiting-pickup total on the UI thread.
     */
    class PostStockPickupTask extends AsyncTask<ArrayList<StockAdjustmentGetPendingProductViewModel>, Void, RealTimeBasicResponse>
    {
        private boolean AnError = false;

        @Override
        protected RealTimeBasicResponse doInBackground(ArrayList<StockAdjustmentGetPendingProductViewModel>... params) {
            RealTimeBasicResponse result = null;

            SharedPreferences overallPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Resources res = getApplicationContext().getResources();
            String strCode = overallPrefs.getString(res.getString(R.string.Options_EngineerCode), "");
            String strPassword = overallPrefs.getString(res.getString(R.string.Options_EngineerPassword), "");
            String strServerURL = overallPrefs.getString(res.getString(R.string.Options_ServerURL), "");
            int iPortNo = OptionsPref.getPortNo(overallPrefs);
            // One timestamp is taken here and used as the approval time for every item in this
            // post.
            MBSDateTime dtTheTime = MBSDateTime.getNowNoFilter();

            ArrayList<StockAdjustmentGetPendingProductViewModel> AdjustmentsToAccept = params[0];

            try
            {
                // Call realtime service and post the accepted stock adjustments for this eng
                ArrayList<RealTimePostPendingStockTransfers.StockAdjustmentApprovalItem> approvalItems = new ArrayList<RealTimePostPendingStockTransfers.StockAdjustmentApprovalItem>();
                for (StockAdjustmentGetPendingProductViewModel adj : AdjustmentsToAccept)
                {
                    // Only rows with a positive amount become approval items; for example, amounts
                    // 3, 0 and 2 send two items.
                    if (adj.AmountToAccept > 0)
                    {
                        RealTimePostPendingStockTransfers.StockAdjustmentApprovalItem approvalItem = new RealTimePostPendingStockTransfers.StockAdjustmentApprovalItem();
                        approvalItem.ProductCode = adj.Code;
                        approvalItem.Quantity = adj.AmountToAccept;
                        approvalItem.DateTimeOfApproval = dtTheTime;
                        approvalItem.DateTimeOfTransfer = adj.TransferDateTime;
                        approvalItem.FromEngineer = adj.FromEngineer;
                        approvalItems.add(approvalItem);
                    }
                }
                RealTimePostPendingStockTransfers command = new RealTimePostPendingStockTransfers(approvalItems);
                CheckForUpdates cfu = new CheckForUpdates(getApplicationContext(), null);
                boolean bLoggedIn = cfu.loginRealTime(strCode, strPassword, strServerURL, iPortNo);
                if (bLoggedIn)
                {
                    try
                    {
                        result = (RealTimeBasicResponse)cfu.SendCommand(command);
                    }
                    finally
                    {
                        cfu.logoff();
                    }
                }
                else
                    AnError = true;
            }
            catch (Exception exc)
            {
                AnError = true;
            }

            return result;
        }

        @Override
        protected void onPostExecute(RealTimeBasicResponse result)
        {
            if (result != null)
            {
                // Only the result code "200" counts as success; any other code shows the server's
                // Details text.
                if (result.ResultCode.compareTo("200") == 0)
                {
                    // great - stock quantities updated
                    EngineerStockStore store = new EngineerStockStore(getApplicationContext());
                    double dTotal = 0;
                    // Every row is visited, including rows left at 0: they add nothing to the
                    // total, but if their code has no stock record, a record is inserted with
                    // quantity 0.
                    for (StockAdjustmentGetPendingProductViewModel adj : PendingAdjustments)
                    {
                        // getByCode returning null means no local record exists for the code, so a
                        // new one is inserted instead of updated.
                        EngineerStockStore.EngineerStock existing = store.getByCode(adj.Code);

                        if (existing == null)
                        {
                            EngineerStockStore.EngineerStock newEngineerStock = new EngineerStockStore.EngineerStock();
                            newEngineerStock.ProductCode = adj.Code;
                            newEngineerStock.QuantityInStock = adj.AmountToAccept;
                            newEngineerStock.LastEditDateTime = MBSDateTime.getNow();
                            store.Insert(newEngineerStock);
                        }
                        else
                        {
                            existing.QuantityInStock += adj.AmountToAccept;
                            store.Update(existing);
                        }
                        // The total accepted is the sum of all rows; for example, 3 and 2 give 5,
                        // and the configured awaiting-pickup quantity drops by 5.
                        dTotal += adj.AmountToAccept;
                    }
                    // Reduce the amount of stock awaiting pick-up in the config by the total accepted
                    ConfigurationStore cs = new ConfigurationStore(getApplicationContext());
                    ConfigurationStore.Configuration cfg = cs.getConfiguration();
                    cfg.StockAwaitingPickupQty -= dTotal;
                    cs.saveConfiguration(cfg);

                    // After success, the list and the Pickup item stay hidden and only the message
                    // is shown.
                    lblPleaseWait.setText("Stock Quantities Updated");
                }
                else
                    lblPleaseWait.setText("Unable To Update Stock Quantities At This Time.\n" + result.Details);
            }
            else
            {
                // On a null result, the list and the Pickup item are shown again so the user can
                // edit the amounts and retry.
                lblPleaseWait.setText("Unable To Update Stock Quantities At This Time.");
                lstAwaitingPickup.setVisibility(View.VISIBLE);
                if (_MainMenu != null)
                    _MainMenu.findItem(R.id.mniPickup).setVisible(true);
            }
        }
    }

    public class StockAwaitingPickupArrayAdapter extends ArrayAdapter<StockAdjustmentGetPendingProductViewModel>
    {
        public StockAwaitingPickupArrayAdapter(Context context, ArrayList<StockAdjustmentGetPendingProductViewModel> PendingAdjustments) {
            // Layout resource 0 is passed because getView inflates its own row layout.
            super(context, 0, PendingAdjustments);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final StockAdjustmentGetPendingProductViewModel product = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.stock_awaiting_pickup_row, parent, false);
            }

            MBSEditText AmountToAccept = (MBSEditText)convertView.findViewById(R.id.edtAmountToAccept);
            TextView QuantityAvailable = (TextView)convertView.findViewById(R.id.lblQuantityAvailable);
            TextView Comments = (TextView)convertView.findViewById(R.id.lblItemComments);
            TextView Details = (TextView)convertView.findViewById(R.id.lblItemDetails);
            TextView FromEngineer = (TextView)convertView.findViewById(R.id.lblItemFromEngineer);
            TextView DateOfTransfer = (TextView)convertView.findViewById(R.id.lblItemDateOfTransfer);

            Details.setText("[" + product.Code + "] " + product.Description);
            // Double.toString shows the quantity with its decimal part, for example " of 5.0".
            QuantityAvailable.setText(" of " + Double.toString(product.QuantityAvailable));
            Comments.setText("Comments: " + product.Comments);
            DateOfTransfer.setText("When: " + product.TransferDateTime.toDisplayDateTime());

            // Each bind removes the watcher left on a recycled row, shows this row's amount, and
            // then adds a new watcher to the row's edit field.
            TextWatcher oldWatcher = (TextWatcher)convertView.getTag();
            if (oldWatcher != null)
                AmountToAccept.removeTextChangedListener(oldWatcher);
            // The old watcher must be removed before this setText; otherwise the recycled row's
            // previous watcher would write this value into another row's view model. A zero shows
            // as "0", and other values as Double.toString, such as "2.5".
            AmountToAccept.setText(product.AmountToAccept == 0 ? "0" : Double.toString(product.AmountToAccept));

            // The sending engineer's name is looked up on each bind; with no matching row, the raw
            // engineer code is shown, and the cursor is closed either way.
            Cursor cur = MBSDBHelper.executeSQL("SELECT Name from Engineers WHERE EngineerCode = ? ", new String[]{product.FromEngineer}, StockAwaitingPickup.this.getApplicationContext());
            if (cur.moveToFirst())
            {
                FromEngineer.setText("From: " + cur.getString(0));
            }
            else
                FromEngineer.setText("From: " + product.FromEngineer);
            cur.close();

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit is parsed straight into the row's view model; empty or non-numeric
                    // text sets the amount to 0, while "2.5" sets 2.5.
                    try
                    {
                        product.AmountToAccept = Double.parseDouble(s.toString());
                    }
                    catch (Exception exc)
                    {
                        product.AmountToAccept = 0;
                    }
                }
            };
            AmountToAccept.addTextChangedListener(watcher);
            // The watcher is kept in the view's tag so the next bind of this recycled view can
            // find and remove it.
            convertView.setTag(watcher);

            return convertView;
        }
    }

}
