/*
 * Request for the equipment on one system at a site, sent as SITE_ID and SYSTEM_NO under
 * RT_GET_SITE_SYSTEM_EQUIPMENT_LIST.
 */
package com.evtator.mbsjson.realtime;

import org.json.JSONObject;

public class RealTimeGetSystemEquipmentList extends RealTimeRequest {


	int SytemNo;
	String SiteId;

	public RealTimeGetSystemEquipmentList(String siteId, int systemNo)
	{
		this.SytemNo = systemNo;
		this.SiteId = siteId;

	}

	@Override
	protected JSONObject dataSerialize() {

		JSONObject obj = new JSONObject();

		// SITE_ID is written first, so if it fails SYSTEM_NO is missing too.
		try {

			AddPropertyStr(obj,"SITE_ID",SiteId);
			AddPropertyInt(obj,"SYSTEM_NO",SytemNo);

		}
		catch (Exception e){
		}
		return obj;
	}

	@Override
	public String GetDataType() {
		return "RT_GET_SITE_SYSTEM_EQUIPMENT_LIST";
	}


}
