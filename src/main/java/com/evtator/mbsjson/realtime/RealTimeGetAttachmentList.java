/*
 * Request for the attachment list of one call action, sent as CALLNUMBER and CALLACTIONNUMBER
 * under the tag RT_GET_ATTACHMENT_LIST, the same tag RealTimeGetAttachmentListResponse.getType
 * returns.
 */
package com.evtator.mbsjson.realtime;

import org.json.JSONObject;

public class RealTimeGetAttachmentList extends RealTimeRequest {

	int CallNo;
	int CallActionNo;


	public RealTimeGetAttachmentList(int callNo, int callActionNo)
	{
		CallNo = callNo;
		CallActionNo = callActionNo;
	}

	@Override
	protected JSONObject dataSerialize() {

		JSONObject obj = new JSONObject();

		try {

			AddPropertyInt(obj,"CALLNUMBER",CallNo);
			AddPropertyInt(obj,"CALLACTIONNUMBER",CallActionNo);

		}
		catch (Exception e){
		}
		return obj;
	}

	@Override
	public String GetDataType() {
		return "RT_GET_ATTACHMENT_LIST";
	}

}
