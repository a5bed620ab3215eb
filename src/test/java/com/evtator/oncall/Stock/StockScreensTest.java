package com.evtator.oncall.Stock;

import static com.evtator.oncall.SyncHost.journal;
import static com.evtator.oncall.SyncHost.value;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.AppHost;
import com.evtator.oncall.R;
import com.evtator.oncall.SyncHost;
import com.evtator.oncall.database.MBSCursorHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {

    private StandInServer _server;
    private StockPage _stockPage;

    @Before
    public void syncAndOpenStockPage() throws Exception {
        _server = SyncHost.startStandIn("SECRET1");
        SyncHost.sync(AppHost.bindUpdateService());
        _stockPage = Robolectric.buildActivity(StockPage.class, new Intent(RuntimeEnvironment.getApplication(), StockPage.class)).setup().get();
    }

    @After
    public void stopStandIn() throws Exception {
        _server.stop();
    }

    @Test
    public void transferToAnotherEngineerTakesStockOffTheVan() throws Exception {
        StockTransferToEngineerPage page = open("Transfer To Engineer", StockTransferToEngineerPage.class);
        pickProduct(page, "DET-OPT");
        rowEdit(page.lstProducts, R.id.edtQuantity).setText("2");
        page.autoTextView.setText("Priya Nair");
        page.edtComments.setText("For the Bath job");

        shadowOf(page).clickMenuItem(R.id.mniTransferStockToEngineer);
        waitForText(page.lblPleaseWait, "Stock Sent To Engineer Successfully");

        assertEquals("4", stock("DET-OPT"));
        JSONObject item = journal(_server, "RT_STOCK_TRANSFER_ADJUSTMENT_APPLICATION").get(0).optJSONArray("ITEMS").optJSONObject(0);
        assertEquals("ENG2 DET-OPT 2", item.optString("TO_ENGINEER_CODE") + " " + item.optString("PRODUCT_CODE") + " " + (int) item.optDouble("QUANTITY"));
    }

    @Test
    public void acceptingAPendingTransferPutsTheStockOnTheVan() throws Exception {
        StockAwaitingPickup page = open("Awaiting Pickup [0.0]", StockAwaitingPickup.class);
        SyncHost.waitFor(() -> page.lstAwaitingPickup.getVisibility() == View.VISIBLE);
        ((EditText) page.lstAwaitingPickup.getAdapter().getView(0, null, page.lstAwaitingPickup).findViewById(R.id.edtAmountToAccept)).setText("2");

        shadowOf(page).clickMenuItem(R.id.mniPickup);
        confirm();
        waitForText(page.lblPleaseWait, "Stock Quantities Updated");

        assertEquals("2", stock("DET-PIR"));
        JSONObject item = journal(_server, "RT_STOCK_TRANSFER_ADJUSTMENT_APPROVAL").get(0).optJSONArray("ITEMS").optJSONObject(0);
        assertEquals("ENG2 DET-PIR 2", item.optString("FROM_ENGINEER") + " " + item.optString("PRODUCT_CODE") + " " + (int) item.optDouble("QUANTITY"));
    }

    @Test
    public void goodsReceiptAgainstAPurchaseOrderPutsTheStockOnTheVan() throws Exception {
        StockGoodsReceiptPage page = open("Goods Reciept", StockGoodsReceiptPage.class);
        SyncHost.waitFor(() -> page.lstPurchaseOrders.getVisibility() == View.VISIBLE);
        page.lstPurchaseOrders.performItemClick(null, 0, 0);
        ((EditText) page.findViewById(R.id.edtGoodsReceivedNo)).setText("GRN-77");
        rowEdit(page.lstPurchaseOrderLines, R.id.edtAmountToAccept).setText("3");

        shadowOf(page).clickMenuItem(R.id.mniAcceptGoods);
        confirm();
        waitForText(page.lblPleaseWait, "Purchase Order Updated");

        assertEquals("5", stock("BAT-12V17"));
        JSONObject receipt = journal(_server, "RT_POST_PURCHASE_ORDER_GOODS_RECEIPT").get(0);
        JSONObject line = receipt.optJSONArray("LINES").optJSONObject(0);
        assertEquals("5001 GRN-77 1 3", receipt.optString("PURCHASE_ORDER_NO") + " " + receipt.optString("GOODS_RECEIVED_NO")
                + " " + line.optString("LINE_NO") + " " + (int) line.optDouble("QTY"));
    }

    @Test
    public void transferFromASharedLocationShowsItsStockAndPutsItOnTheVan() throws Exception {
        StockTransferFromSharedLocationPage page = open("Transfer From Shared Location", StockTransferFromSharedLocationPage.class);
        page._spnLocations.setSelectionByCode("WH1");
        shadowOf(Looper.getMainLooper()).idle();
        pickProduct(page, "DET-OPT");

        shadowOf(page).clickMenuItem(R.id.mniGetStockLevels);
        SyncHost.waitFor(() -> page.pnlMain.getVisibility() == View.VISIBLE);
        View row = page.lstProducts.getAdapter().getView(0, null, page.lstProducts);
        assertEquals("/40.0", ((TextView) row.findViewById(R.id.lblQuantityAvailableInSharedLocation)).getText().toString());
        ((EditText) row.findViewById(R.id.edtQuantity)).setText("5");

        shadowOf(page).clickMenuItem(R.id.mniTransferStockToMe);
        confirm();
        waitForText(page.lblPleaseWait, "Stock Sent To Engineer Successfully");

        assertEquals("11", stock("DET-OPT"));
        JSONObject request = journal(_server, "RT_POST_TRANSFER_STOCK_TO_MY_LOCATION").get(0);
        JSONObject product = request.optJSONArray("PRODUCTS").optJSONObject(0);
        assertEquals("WH1 DET-OPT 5", request.optString("LOCATION") + " " + product.optString("CODE") + " " + (int) product.optDouble("QTY"));
    }

    /** Clicks the stock menu's button and creates the page it starts. */
    private <T extends Activity> T open(String strButton, Class<T> pageClass) {
        SyncHost.click(_stockPage, strButton);
        Intent intent = shadowOf(_stockPage).getNextStartedActivity();
        assertEquals(pageClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pageClass, intent).setup().get();
    }

    /** Adds a product through the page's product picker, as its Add Product menu item does. */
    private void pickProduct(Activity page, String strCode) {
        shadowOf(page).clickMenuItem(R.id.mniAddProduct);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        StockTransferProductSelection selection = Robolectric.buildActivity(StockTransferProductSelection.class, pick).setup().get();
        ListView list = ((MBSListView) selection.findViewById(R.id.lstReferenceCodes)).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (MBSCursorHelper.getString((Cursor) list.getItemAtPosition(i), "ProductCode").equals(strCode))
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
        }
        shadowOf(page).receiveResult(pick, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
    }

    /** The edit box of the list's first row, bound to its item as the list shows it. */
    private static EditText rowEdit(ListView list, int iEditId) {
        return list.getAdapter().getView(0, null, list).findViewById(iEditId);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForText(TextView view, String strText) throws InterruptedException {
        SyncHost.waitFor(() -> view.getText().toString().equals(strText));
        assertEquals(strText, view.getText().toString());
    }

    private static String stock(String strCode) {
        return value("select cast(QuantityInStock as integer) from EngineerStock where ProductCode = ?", strCode);
    }
}
