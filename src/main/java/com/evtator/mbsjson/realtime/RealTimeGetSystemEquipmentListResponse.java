/*
 * Parses a system's equipment list from the EQUIPMENT array, one SiteSystemEquipment per entry
 * with number, code, description, location, zone and maintenance sequence number.
 */
package com.evtator.mbsjson.realtime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeGetSystemEquipmentListResponse extends RealTimeResponse {

	public static class SiteSystemEquipment
	{
		public int EquipmentNo;
		public String EquipmentCode;
		public String Desc;
		public String Location;
		public double MaintSequenceNo;
		public String Zone;
	}

	public ArrayList<SiteSystemEquipment> SystemEquipment;

	public static RealTimeGetSystemEquipmentListResponse CreateFrom(JSONObject obj)
	{
		RealTimeGetSystemEquipmentListResponse sh = new RealTimeGetSystemEquipmentListResponse();
		sh.SystemEquipment = new ArrayList<>();
		try
		{
			// A missing EQUIPMENT array throws here and the catch returns an empty list; a failing
			// entry keeps those before it.
			JSONArray ar = obj.getJSONArray("EQUIPMENT");

			if (ar != null)
			{
				for (int i = 0; i < ar.length(); i++)
				{
					JSONObject atom = ar.getJSONObject(i);

					SiteSystemEquipment sse = new SiteSystemEquipment();
					sse.EquipmentNo = toInt(atom,"EQUIPMENT_NO");
					sse.EquipmentCode = toString(atom,"EQUIPMENT_CODE");
					sse.Desc = toString(atom,"DESC");
					sse.Location = toString(atom,"LOCATION");
					sse.MaintSequenceNo = toDouble(atom,"MAINT_SEQ_NO");
					sse.Zone = toString(atom,"ZONE");

					sh.SystemEquipment.add(sse);
				}
			}
		}
		catch (Exception e)
		{

		}

		return sh;
	}

	public static String getType()
	{
		return "RT_GET_SITE_SYSTEM_EQUIPMENT_LIST";
	}
}
