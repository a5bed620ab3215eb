package com.evtator.mbsjson.realtime;

import com.evtator.checksum.MBSChecksum;
import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.generation.ClientMessageToServer;

import org.json.JSONObject;

/*
 * This abstract class is responsible for setting up the basic functionality 
 * of a JSON request to the server
 */
public abstract class RealTimeRequest extends ClientMessageToServer {

	/**
	 * The checksum covers the exact DATA text, so DATA must not change after this point or it no
	 * longer matches.
	 */
	protected JSONObject JSonSerialize() 
	{
	 // Serialize the request data
	 JSONObject jsonData = dataSerialize();
	
	 // Perform the checksum with this data 
	 String checksum = MBSChecksum.generateChecksum(jsonData.toString());
	 
	 JSONObject jsonDocument = new JSONObject();
	 
	 String encDataType = MBSEncryption.EncryptStringToHexStringASCII(GetDataType() );
	 String encCheckSum = MBSEncryption.EncryptStringToHexStringASCII(checksum);
	 // DATATYPE, CHECKSUM and API are encrypted, but DATA is sent as plain JSON.
	 String api = MBSEncryption.EncryptStringToHexStringASCII("2");
	 
	 try {
		 jsonDocument.put("DATA", jsonData); 
		 jsonDocument.put("CHECKSUM",encCheckSum); 
		 jsonDocument.put("DATATYPE", encDataType); 
		 jsonDocument.put("API", api);

	 } catch (Exception e){}

	 return jsonDocument;
	 }
	
	/**
	 * Frames the document between fixed start and end markers. Serialize is its only caller.
	 */
	private String Wrap(JSONObject jsonDocument)
	{
	  return("OCSERVERDATA##MBSDELIM##" + //$NON-NLS-1$
	    jsonDocument.toString() +
	    "##MBSENDDELIM##"); //$NON-NLS-1$
	}
	
	public String Serialize()
	{
	return Wrap(JSonSerialize());		
	}
	
	public abstract String GetDataType();
	
	// Derived classes will add their data to the JSONObject	
	protected abstract JSONObject dataSerialize();
}
