/*
 * Posts a goods receipt against a purchase order: company and order numbers, a goods received
 * number, the delivery date and the delivered lines, each with line number, product code and
 * quantity, under RT_POST_PURCHASE_ORDER_GOODS_RECEIPT.
 */
package com.evtator.mbsjson.realtime;

import com.evtator.mbsobjects.MBSDateTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimePostPurchaseOrder extends RealTimeRequest {

	public static class PurchaseOrderLine
	{
		public int LineNo;
		public String Code;
		/**
		 * Quantity received in this delivery, sent under the key QTY.
		 */
		public double QtyThisDelivery;
	}
	public int CompanyNo;
	public int PurchaseOrderNo;
	public ArrayList<PurchaseOrderLine> Lines;
	public String GoodsReceivedNo;
	public MBSDateTime DeliveryDate;

	public RealTimePostPurchaseOrder(
			int companyNo
			,int purchaseOrderNo
			,String goodsReceivedNo
			,MBSDateTime deliveryDate
			,ArrayList<PurchaseOrderLine> lines)
	{
		CompanyNo = companyNo;
		PurchaseOrderNo = purchaseOrderNo;
		Lines = lines;
		GoodsReceivedNo = goodsReceivedNo;
		DeliveryDate = deliveryDate;
	}

	@Override
	protected JSONObject dataSerialize() {

		JSONObject p = new JSONObject();
		JSONArray poliar = new JSONArray();
		try
		{
			// Lines are written before the header fields, so a null Lines list or a failing line
			// leaves the returned object with no keys; a failure after LINES keeps LINES and any
			// header keys added before it.
			for (PurchaseOrderLine pol : Lines)
			{
				JSONObject l = new JSONObject();
				AddPropertyInt(l,"LINE_NO",pol.LineNo);
				AddPropertyStr(l,"CODE",pol.Code);
				AddPropertyDouble(l,"QTY",pol.QtyThisDelivery);
				poliar.put(l);
			}

			p.put("LINES",poliar);
			AddPropertyInt(p,"COMPANY_NO",CompanyNo);
			AddPropertyInt(p,"PURCHASE_ORDER_NO",PurchaseOrderNo);
			AddPropertyStr(p,"GOODS_RECEIVED_NO",GoodsReceivedNo);
			AddPropertyDateTime(p,"DELIVERY_DATE",DeliveryDate);
		}
		catch (Exception e)
		{

		}

		return p;
	}

	@Override
	public String GetDataType() {
		return "RT_POST_PURCHASE_ORDER_GOODS_RECEIPT";
	}

}
