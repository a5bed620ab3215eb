/*
 * Drives the stock screens end to end under Robolectric. Each test starts from a synced app with
 * the stock menu open, opens one page through its menu button, and fills it as a user would. It
 * then triggers the page's menu action and waits for its status text. Finally it checks the van
 * stock in EngineerStock and the request recorded in the journal under its transaction name. The
 * private helpers open pages, run the product picker round trip, reach a list row's edit box and
 * read stock as whole numbers.
 */
package com.evtator.oncall.Stock;

import static com.evtator.oncall.AppHost.await;
import static com.evtator.oncall.AppHost.click;
import static com.evtator.oncall.AppHost.clickDialogButton;
import static com.evtator.oncall.AppHost.clickRow;
import static com.evtator.oncall.AppHost.idle;
import static com.evtator.oncall.AppHost.journal;
import static com.evtator.oncall.AppHost.positionOf;
import static com.evtator.oncall.AppHost.startAndSync;
import static com.evtator.oncall.AppHost.startNext;
import static com.evtator.oncall.AppHost.sync;
import static com.evtator.oncall.AppHost.value;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.R;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {

    /**
     * The stock menu every test opens its page from, created after the sync finishes.
     */
    private StockPage _stockPage;
    /**
     * Handle returned by the first sync, kept so a test can sync again with it.
     */
    private UpdatesRecievedApi _api;

    @Before
    public void syncAndOpenStockPage() throws Exception {
        _api = startAndSync();
        _stockPage = Robolectric.buildActivity(StockPage.class).setup().get();
    }

    @Test
    public void transferToAnotherEngineerTakesStockOffTheVan() throws Exception {
        // A fractional quantity is set first so the check below shows the exact remainder: 6.5
        // less the 2 transferred leaves 4.5. That value is read without the integer cast that
        // stock() applies.
        DBOpenHelper.getInstance(_stockPage).getWritableDatabase().execSQL("UPDATE EngineerStock SET QuantityInStock = 6.5 WHERE ProductCode = 'DET-OPT'");
        StockTransferToEngineerPage page = open("Transfer To Engineer", StockTransferToEngineerPage.class);
        pickProduct(page, "DET-OPT");
        rowEdit(page.lstProducts, R.id.edtQuantity).setText("2");
        page.autoTextView.setText("Priya Nair");
        page.edtComments.setText("For the Bath job");

        // The menu item sends the transfer, and the page reports the outcome in its please-wait
        // label, which waitForText polls.
        shadowOf(page).clickMenuItem(R.id.mniTransferStockToEngineer);
        waitForText(page.lblPleaseWait, "Stock Sent To Engineer Successfully");

        assertEquals("4.5", value("select QuantityInStock from EngineerStock where ProductCode = ?", "DET-OPT"));
        assertEquals("2", value("SELECT StockAwaitingPickupQty FROM Configuration"));
        JSONObject item = journal("RT_STOCK_TRANSFER_ADJUSTMENT_APPLICATION").get(0).optJSONArray("ITEMS").optJSONObject(0);
        assertEquals("ENG2 DET-OPT 2", item.optString("TO_ENGINEER_CODE") + " " + item.optString("PRODUCT_CODE") + " " + (int) item.optDouble("QUANTITY"));
    }

    @Test
    public void acceptingAPendingTransferPutsTheStockOnTheVan() throws Exception {
        // The button is found by its text, which here carries the pending quantity in brackets.
        StockAwaitingPickup page = open("Awaiting Pickup [0.0]", StockAwaitingPickup.class);
        // The list becomes visible once the pending transfers load. The first row's edit box is
        // then filled through a row view the adapter builds.
        await("the pending transfers", () -> page.lstAwaitingPickup.getVisibility() == View.VISIBLE);
        ((EditText) page.lstAwaitingPickup.getAdapter().getView(0, null, page.lstAwaitingPickup).findViewById(R.id.edtAmountToAccept)).setText("2");

        shadowOf(page).clickMenuItem(R.id.mniPickup);
        // The pickup asks for confirmation, and the positive button goes ahead.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitForText(page.lblPleaseWait, "Stock Quantities Updated");

        assertEquals("2", stock("DET-PIR"));
        JSONObject item = journal("RT_STOCK_TRANSFER_ADJUSTMENT_APPROVAL").get(0).optJSONArray("ITEMS").optJSONObject(0);
        assertEquals("ENG2 DET-PIR 2", item.optString("FROM_ENGINEER") + " " + item.optString("PRODUCT_CODE") + " " + (int) item.optDouble("QUANTITY"));

        // Syncing again must not add the accepted stock twice. A freshly built page must still
        // list the part of the transfer not accepted, showing 1.0 available.
        sync(_api);
        assertEquals("2", stock("DET-PIR"));
        StockAwaitingPickup again = Robolectric.buildActivity(StockAwaitingPickup.class).setup().get();
        await("the rest still pending", () -> again.lstAwaitingPickup.getVisibility() == View.VISIBLE);
        TextView available = again.lstAwaitingPickup.getAdapter().getView(0, null, again.lstAwaitingPickup).findViewById(R.id.lblQuantityAvailable);
        assertEquals(" of 1.0", available.getText().toString());
    }

    @Test
    public void goodsReceiptAgainstAPurchaseOrderPutsTheStockOnTheVan() throws Exception {
        StockGoodsReceiptPage page = open("Goods Reciept", StockGoodsReceiptPage.class);
        await("the purchase orders", () -> page.lstPurchaseOrders.getVisibility() == View.VISIBLE);
        // Clicking the first purchase order shows its lines, and the first line's row receives the
        // accepted quantity.
        page.lstPurchaseOrders.performItemClick(null, 0, 0);
        ((EditText) page.findViewById(R.id.edtGoodsReceivedNo)).setText("GRN-77");
        rowEdit(page.lstPurchaseOrderLines, R.id.edtAmountToAccept).setText("3");

        shadowOf(page).clickMenuItem(R.id.mniAcceptGoods);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitForText(page.lblPleaseWait, "Purchase Order Updated");

        // 5 is the whole stock after accepting 3, so the 3 was added to what the sync left rather
        // than replacing it.
        assertEquals("5", stock("BAT-12V17"));
        JSONObject receipt = journal("RT_POST_PURCHASE_ORDER_GOODS_RECEIPT").get(0);
        JSONObject line = receipt.optJSONArray("LINES").optJSONObject(0);
        assertEquals("5001 GRN-77 1 3", receipt.optString("PURCHASE_ORDER_NO") + " " + receipt.optString("GOODS_RECEIVED_NO")
                + " " + line.optString("LINE_NO") + " " + (int) line.optDouble("QTY"));
    }

    @Test
    public void transferFromASharedLocationShowsItsStockAndPutsItOnTheVan() throws Exception {
        StockTransferFromSharedLocationPage page = open("Transfer From Shared Location", StockTransferFromSharedLocationPage.class);
        // The location is chosen first, and idle runs the work the selection queued before a
        // product is added.
        page._spnLocations.setSelectionByCode("WH1");
        idle();
        pickProduct(page, "DET-OPT");

        // Asking for stock levels shows the main panel, and the row shows what the location holds:
        // 40.0 of DET-OPT.
        shadowOf(page).clickMenuItem(R.id.mniGetStockLevels);
        await("the stock levels", () -> page.pnlMain.getVisibility() == View.VISIBLE);
        View row = page.lstProducts.getAdapter().getView(0, null, page.lstProducts);
        assertEquals("/40.0", ((TextView) row.findViewById(R.id.lblQuantityAvailableInSharedLocation)).getText().toString());
        ((EditText) row.findViewById(R.id.edtQuantity)).setText("5");

        shadowOf(page).clickMenuItem(R.id.mniTransferStockToMe);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitForText(page.lblPleaseWait, "Stock Sent To Engineer Successfully");

        // 11 is the van's stock once the 5 taken from WH1 are added to it.
        assertEquals("11", stock("DET-OPT"));
        JSONObject request = journal("RT_POST_TRANSFER_STOCK_TO_MY_LOCATION").get(0);
        JSONObject product = request.optJSONArray("PRODUCTS").optJSONObject(0);
        assertEquals("WH1 DET-OPT 5", request.optString("LOCATION") + " " + product.optString("CODE") + " " + (int) product.optDouble("QTY"));
    }

    /** Clicks the stock menu's button and creates the page it starts. */
    private <T extends Activity> T open(String strButton, Class<T> pageClass) {
        // The button click starts the page, and startNext yields that page for the caller.
        click(_stockPage, strButton);
        return startNext(pageClass).get();
    }

    /** Adds a product through the page's product picker, as its Add Product menu item does. */
    private void pickProduct(Activity page, String strCode) {
        // The picker is started for a result. Its intent is taken from the shadow and used to
        // build the picker, so the picker gets exactly what the page sent.
        shadowOf(page).clickMenuItem(R.id.mniAddProduct);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        StockTransferProductSelection selection = Robolectric.buildActivity(StockTransferProductSelection.class, pick).setup().get();
        ListView list = ((MBSListView) selection.findViewById(R.id.lstReferenceCodes)).getListView();
        // The row is found by its ProductCode value. The picker's result code and intent are then
        // handed back to the page, as the system would on return.
        clickRow(selection, list, positionOf(list, "ProductCode", strCode));
        shadowOf(page).receiveResult(pick, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
    }

    /** The edit box of the list's first row, bound to its item as the list shows it. */
    private static EditText rowEdit(ListView list, int iEditId) {
        // With a null convertView the adapter builds a new row view for item 0, so each call gives
        // a fresh box that the caller fills right away.
        return list.getAdapter().getView(0, null, list).findViewById(iEditId);
    }

    private static void waitForText(TextView view, String strText) {
        // Polls until the label shows the text, then asserts it so a mismatch names both texts.
        await(strText, () -> view.getText().toString().equals(strText));
        assertEquals(strText, view.getText().toString());
    }

    private static String stock(String strCode) {
        // The integer cast turns a stored 11.0 into "11", so whole quantities compare as plain
        // numbers. A fractional one such as 4.5 would lose its fraction, so it is read directly
        // instead.
        return value("select cast(QuantityInStock as integer) from EngineerStock where ProductCode = ?", strCode);
    }
}
