/*
 * Sends approvals for pending stock transfers: each StockAdjustmentApprovalItem becomes one ITEMS
 * entry holding engineer, product code, quantity, and transfer and approval times, under
 * RT_STOCK_TRANSFER_ADJUSTMENT_APPROVAL.
 */
package com.evtator.mbsjson.realtime;

import com.evtator.mbsobjects.MBSDateTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimePostPendingStockTransfers extends RealTimeRequest {

	public static class StockAdjustmentApprovalItem
	{
		public MBSDateTime DateTimeOfApproval;
		public MBSDateTime DateTimeOfTransfer;
		public String FromEngineer;
		public double Quantity;
		public String ProductCode;

	}

	/**
	 * The caller's list is kept by reference, so changes made to it before serializing are sent.
	 */
	ArrayList<StockAdjustmentApprovalItem> Items;
	public RealTimePostPendingStockTransfers(ArrayList<StockAdjustmentApprovalItem> items)
	{
		Items = items;
	}

	@Override
	protected JSONObject dataSerialize() {
		JSONObject obj = new JSONObject();
		JSONArray ar = new JSONArray();
		try {

			// A null Items list or any failing entry throws before ITEMS is put, so the returned
			// data object is then empty.
			for (StockAdjustmentApprovalItem i : Items)
			{
				JSONObject or = new JSONObject();
				AddPropertyStr(or,"FROM_ENGINEER",i.FromEngineer);
				AddPropertyDouble(or,"QUANTITY",i.Quantity);
				AddPropertyStr(or,"PRODUCT_CODE",i.ProductCode);
				AddPropertyDateTime(or,"DATETIME_OF_TRANSFER",i.DateTimeOfTransfer);
				AddPropertyDateTime(or,"DATETIME_OF_APPROVAL",i.DateTimeOfApproval);
				ar.put(or);

			}
			obj.put("ITEMS",ar);

		}
		catch (Exception e)
		{

		}
		return obj;
	}

	@Override
	public String GetDataType() {
		return "RT_STOCK_TRANSFER_ADJUSTMENT_APPROVAL";
	}
}
