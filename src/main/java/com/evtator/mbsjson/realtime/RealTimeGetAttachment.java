/*
 * Request for one attachment file, named by call number, call action number and attachment number,
 * which dataSerialize writes as three keys under the type tag RT_GET_ATTACHMENT_FILE.
 */
package com.evtator.mbsjson.realtime;

import org.json.JSONObject;

public class RealTimeGetAttachment extends RealTimeRequest {

	int CallNo;
	int CallActionNo;
	long AttachmentNo;


	public RealTimeGetAttachment(int callNo, int callActionNo, long attachmentNo)
	{
		CallNo = callNo;
		CallActionNo = callActionNo;
		AttachmentNo = attachmentNo;
	}

	@Override
	protected JSONObject dataSerialize() {

		JSONObject obj = new JSONObject();

		// An exception here returns the object with only the keys added before it.
		try {

			AddPropertyInt(obj, "CALLNUMBER", CallNo);
			AddPropertyInt(obj, "CALLACTIONNUMBER", CallActionNo);
			AddPropertyLong(obj, "ATTACHMENTNUMBER", AttachmentNo);

		}
		catch (Exception e){
		}
		return obj;
	}

	@Override
	public String GetDataType() {
		return "RT_GET_ATTACHMENT_FILE";
	}

}
