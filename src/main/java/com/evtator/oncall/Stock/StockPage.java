/*
 * Hub screen for the stock features. Four buttons each open another stock activity, but only when
 * the matching module flag in the stored configuration is on; otherwise an alert asks the user to
 * enable that module. The configuration is read in onCreate and captured by the click listeners,
 * while onResume reloads it only to refresh the button captions.
 */
package com.evtator.oncall.Stock;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;

public class StockPage extends MBSThemedActivity {
    Button btnTransferToEngineer;
    Button btnAwaitingPickup;
    Button btnGoodsReciept;
    Button btnTransferFromSharedLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_page);
        btnTransferToEngineer = (Button)findViewById(R.id.btnTransferToEngineer);
        btnAwaitingPickup = (Button)findViewById(R.id.btnAwaitingPickup);
        btnTransferFromSharedLocation = (Button)findViewById(R.id.btnTransferFromSharedLocation);
        btnGoodsReciept = (Button)findViewById(R.id.btnGoodsReciept);
        ConfigurationStore store = new ConfigurationStore(this.getApplicationContext());
        // Captured by the listeners below, so the module flags are those in force when the
        // activity was created; onResume does not update them.
        final ConfigurationStore.Configuration config = store.getConfiguration();
        double AwaitingPickupQty = config.StockAwaitingPickupQty;
        // A stored quantity of 3 shows as "Awaiting Pickup [3.0]", since Double.toString always
        // keeps a decimal part.
        btnAwaitingPickup.setText("Awaiting Pickup ["+Double.toString(AwaitingPickupQty)+"]");
        int PoAwaitingPickupQty = config.PurchaseOrdersWaitingPickupQty;
        btnGoodsReciept.setText("Goods Reciept");
        btnTransferToEngineer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three of the buttons are gated on StockEnabled; goods receipt alone is gated on
                // PoEnabled.
                if(config.StockEnabled) {
                    Intent intent = new Intent(getApplicationContext(), StockTransferToEngineerPage.class);
                    startActivity(intent);
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage("Please Enabled The Stock Module");
                    builder.setPositiveButton("OK",null);
                    AlertDialog error = builder.create();
                    error.show();
                }
            }
        });
        btnAwaitingPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(config.StockEnabled) {
                    Intent intent = new Intent(getApplicationContext(), StockAwaitingPickup.class);
                    startActivity(intent);
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage("Please Enabled The Stock Module");
                    builder.setPositiveButton("OK",null);
                    AlertDialog error = builder.create();
                    error.show();
                }
            }
        });
        btnGoodsReciept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goods receipt depends on the purchase order module rather than the stock module.
                if(config.PoEnabled) {
                    Intent intent = new Intent(getApplicationContext(),StockGoodsReceiptPage.class);
                    startActivity(intent);
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage("Please Enabled The Purchase Order Module");
                    builder.setPositiveButton("OK",null);
                    AlertDialog error = builder.create();
                    error.show();
                }
            }
        });
        btnTransferFromSharedLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(config.StockEnabled) {
                    Intent intent = new Intent(getApplicationContext(), StockTransferFromSharedLocationPage.class);
                    startActivity(intent);
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage("Please Enabled The Stock Module");
                    builder.setPositiveButton("OK",null);
                    AlertDialog error = builder.create();
                    error.show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Re-reads the configuration whenever the screen comes back to the foreground, so the
        // awaiting pickup count is current after returning from another screen.
        super.onResume();
        ConfigurationStore store = new ConfigurationStore(this.getApplicationContext());
        final ConfigurationStore.Configuration config = store.getConfiguration();
        double AwaitingPickupQty = config.StockAwaitingPickupQty;
        btnAwaitingPickup.setText("Awaiting Pickup ["+Double.toString(AwaitingPickupQty)+"]");
        int PoAwaitingPickupQty = config.PurchaseOrdersWaitingPickupQty;
        btnGoodsReciept.setText("Goods Reciept");
    }
}
