/*
 * Parses the server's purchase orders, each with header numbers, order and due delivery dates, and
 * lines giving ordered and delivered quantities. Instance initializers create both lists, so a new
 * response or order always starts with an empty list that parsing then fills.
 */
package com.evtator.mbsjson.realtime;

import com.evtator.mbsobjects.MBSDateTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeGetPurchaseOrdersResponse extends RealTimeResponse {

	public static class PurchaseOrderLine
	{
		public String Code;
		public String Description;
		public double QtyOrdered;
		public double QtyDelivered;
		public int LineNo;
	}
	public static class PurchaseOrder
	{
		public int PurchaseOrderNo;
		public int CompanyNo;
		public MBSDateTime OrderDate;
		public MBSDateTime DueDeliveryDate;
		public ArrayList<PurchaseOrderLine> Lines;


		{
			Lines = new ArrayList<PurchaseOrderLine>();
		}
	}
	public ArrayList<PurchaseOrder> PurchaseOrders;

	{
		PurchaseOrders = new ArrayList<PurchaseOrder>();
	}

	public static RealTimeGetPurchaseOrdersResponse CreateFrom(JSONObject ob)
	{
		RealTimeGetPurchaseOrdersResponse r = new RealTimeGetPurchaseOrdersResponse();

		try
		{
			// A missing ITEMS array makes getJSONArray throw, which the catch turns into an empty
			// result.
			JSONArray ar = ob.getJSONArray("ITEMS");

			if (ar != null)
			{
				for (int i = 0; i < ar.length(); i++)
				{
					JSONObject atom = ar.getJSONObject(i);


					PurchaseOrder po = new PurchaseOrder();

					po.CompanyNo = toInt(atom,"COMPANY_NO");
					po.PurchaseOrderNo = toInt(atom,"PURCHASE_ORDER_NO");
					po.OrderDate = toDate(atom,"ORDER_DATE");
					po.DueDeliveryDate = toDate(atom,"DUE_DELIVERY_DATE");


					// LINES is optional: optJSONArray returns null when it is absent and the order
					// keeps no lines.
					JSONArray pol = atom.optJSONArray("LINES");
					if (pol != null)
					{
						for (int j = 0; j < pol.length(); j++)
						{
							JSONObject l = pol.getJSONObject(j);
							PurchaseOrderLine pl = new PurchaseOrderLine();
							pl.LineNo = toInt(l,"LINE_NO");
							pl.Code = toString(l,"CODE");
							pl.Description = toString(l,"DESC");
							pl.QtyOrdered = toDouble(l,"QTY_ORDERED");
							pl.QtyDelivered = toDouble(l,"QTY_DELIVERED");
							po.Lines.add(pl);
						}
					}

					// An order is added only after all its lines parse, so an error mid-order
					// drops that order but keeps earlier ones.
					r.PurchaseOrders.add(po);
				}
			}
		}
		catch (Exception e)
		{

		}


		return r;


	}

	public static String getType()
	{
		return "RT_GET_PURCHASE_ORDERS";
	}
}
