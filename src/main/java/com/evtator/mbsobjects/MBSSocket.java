/*
 * Wraps a TCP socket that exchanges JSON messages with a server. Commands built here are framed as
 * purpose, ##MBSDELIM##, JSON body, ##MBSENDDELIM##. Outgoing text goes through writeLine and is
 * logged to the transaction log. Incoming text is read by readFromSocket, split and checked in
 * getCommands, and queued in _lstCommands, from which HandleReply and getNextCommand hand out
 * replies in arrival order. HandleACK and HandleFirstACK wait for an acknowledgement and resend
 * the command held in the static LastCommand fields when it fails, while the real-time sendCommand
 * overload reads and parses its reply directly without the queue.
 */
package com.evtator.mbsobjects;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.MBSJSONGeneration;
import com.evtator.mbsjson.MBSJSONProcessing;
import com.evtator.mbsjson.jsonhandling.Nack;
import com.evtator.mbsjson.jsonhandling.ServerResponse;
import com.evtator.mbsjson.realtime.RealTimeBasicResponse;
import com.evtator.mbsjson.realtime.RealTimeGetAttachmentListResponse;
import com.evtator.mbsjson.realtime.RealTimeGetAttachmentResponse;
import com.evtator.mbsjson.realtime.RealTimeGetPendingStockTransfersResponse;
import com.evtator.mbsjson.realtime.RealTimeGetPurchaseOrdersResponse;
import com.evtator.mbsjson.realtime.RealTimeGetStockAtLocationResponse;
import com.evtator.mbsjson.realtime.RealTimeGetSystemEquipmentListResponse;
import com.evtator.mbsjson.realtime.RealTimeRequest;
import com.evtator.mbsjson.realtime.RealTimeResponse;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.MobileTransactionsStore;
import com.evtator.oncall.logging.ErrorHandling;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MBSSocket extends Socket {
	private static final String MBS_SOCKET = "MBSSocket";
	/**
	 * Holds the purpose, data type and JSON body of the most recent command so resendLastCommand
	 * can rebuild it. The fields are static, so they are shared by every MBSSocket instance and
	 * overwritten by each send through sendCommand or sendCommand_rt.
	 */
	private static final class LastCommand {
		public static String strCommand;
		public static String strDataType;
		public static JSONObject jsonData;
	}
	/**
	 * Largest packet size in characters found by getMaxPacketSize. It is static, so one value
	 * serves all instances, and it stays 0 until the first call.
	 */
	public static int iMAX_SIZE;
	
	/**
	 * Result of one send or one received frame: a success flag, the raw reply text, and a failure
	 * code and reason. A new instance starts as failed with code -1 and null text, which lets the
	 * HandleACK loops run at least once.
	 */
	public class MBSReply {
		private String _strReply = null;
		private String _strFailureReason = null;
		private boolean _bSuccess = false;
		private long _lFailureCode = -1L;
		
		public void setReply(String strReply){
			_strReply = strReply;
		}
		public String getReply(){
			return _strReply;
		}
		public void setFailureReason(String strFailureReason){
			_strFailureReason = strFailureReason;
		}
		public String getFailureReason(){
			return _strFailureReason;
		}
		public void setFailureCode(long lFailureCode){
			_lFailureCode = lFailureCode;
		}
		public long getFailureCode(){
			return _lFailureCode;
		}
		public void setSuccess(boolean bSuccess){
			_bSuccess = bSuccess;
		}
		public boolean getSuccess(){
			return _bSuccess;
		}
		@Override
		public String toString() {
			return "MBSReply [_strReply=" + _strReply + ", _strFailureReason="
					+ _strFailureReason + ", _bSuccess=" + _bSuccess
					+ ", _lFailureCode=" + _lFailureCode + "]";
		}
	}
	
	/**
	 * Number of chars requested per read call in readFromSocket.
	 */
	private final int BUFF_SIZE = 1024;
	private final int MAX_RETRIES;
	private final int SO_TIMEOUT;
	private final Context _context;
	
	/**
	 * FIFO queue of incoming frames. getCommands appends through addToCommandList and
	 * getNextCommandFromList removes from the front. It can hold several replies from one read,
	 * plus failure entries queued for timeouts and read errors.
	 */
	private ArrayList<MBSReply> _lstCommands = new ArrayList<MBSReply>();
	/**
	 * Created on the first read and then reused, so text the BufferedReader has already buffered
	 * beyond one call is kept for the next call.
	 */
	private BufferedReader _socketReader = null;
	
	/**
	 * Probes how large a buffer memory allows. It allocates a StringBuilder of half the candidate
	 * size in chars and halves the candidate after each OutOfMemoryError or other exception.
	 * Example: 102400 tries a 51200-char builder; one failure moves the candidate to 51200, which
	 * tries a 25600-char builder. The result is stored in iMAX_SIZE and returned.
	 */
	public static int getMaxPacketSize() {
		int iDefaultMaxSize = 1024 * 100;
		int iCurrentMaxSize = iDefaultMaxSize;
		boolean bRepeat = true;
		while (bRepeat) {
			try {
				@SuppressWarnings("unused")
				StringBuilder sbTemp = new StringBuilder(iCurrentMaxSize / 2);
				bRepeat = false;
			} catch (OutOfMemoryError e) {
				Log.i("MaxSize", "Out Of Memory (" + Integer.toString(iCurrentMaxSize) + ")");
				iCurrentMaxSize = iCurrentMaxSize / 2;
			} catch (Exception e){
				Log.i("MaxSize", "Unknown Exception (" + Integer.toString(iCurrentMaxSize) + ")");
				iCurrentMaxSize = iCurrentMaxSize / 2;
			}
		}
		iMAX_SIZE = iCurrentMaxSize;
		return iMAX_SIZE;
	}
	
	@Override
	public synchronized void close() throws IOException {
		// With linger on, close blocks until unsent data is transmitted or the 1000-second linger
		// timeout passes.
		setSoLinger(true, 1000);
		super.close();
		Log.d(MBS_SOCKET, "Socket Closed");
	}
	
	public MBSSocket(String host, int port, int timeout, Context context)
			throws UnknownHostException, IOException {
		super();
		_context = context;
		
		//Configure MCSTCPSVR API 1 or 2
		Resources res = _context.getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		ConfigurationStore configstore = new ConfigurationStore(_context);
		ConfigurationStore.Configuration config = configstore.getConfiguration();
		// The stored API setting picks the default text encoding: "2" selects Unicode and anything
		// else selects ASCII. HandleFirstACK may change both later.
		if (config.API.compareTo("2") == 0)
			MBSEncryption.SetDefaultToUNICODE();
		else
			MBSEncryption.SetDefaultToASCII();
		
		// The preference holds seconds as a string, so the default "300" gives 300000 ms. A
		// non-numeric value makes Integer.valueOf throw NumberFormatException out of the
		// constructor.
		SO_TIMEOUT = Integer.valueOf(prefs.getString(res.getString(R.string.Options_Socket_Advanced_Timeout), "300")) * 1000;//Advanced->Socket Timeout
		MAX_RETRIES = Integer.valueOf(prefs.getString(res.getString(R.string.Options_Socket_Advanced_MaxRetries), "10"));//Max Retries
		
		// The same timeout limits the connect and each later blocking read, where it surfaces as
		// SocketTimeoutException in getCommands.
		this.setSoTimeout(SO_TIMEOUT);
		this.connect(new InetSocketAddress(host, port), SO_TIMEOUT);
        // Refreshes the static iMAX_SIZE on every new connection.
        getMaxPacketSize();
		Log.i("MaxSize", "Max Packet Size: " + Integer.toString(iMAX_SIZE));
	}
	
	/**
	 * Returns null when the queue is empty. HandleReply and getNextCommand then read the socket.
	 */
	private MBSReply getNextCommandFromList(){
		MBSReply mbsReply = null;
		if (_lstCommands.size() > 0){
			mbsReply = _lstCommands.remove(0);
			if (mbsReply != null)
				Log.i("_lstCommands", "Removed 1 from _lstCommands, new Size[" + _lstCommands.size() + "]");
		}
		return mbsReply;
	}
	
	/**
	 * Queues a reply and records it in the transaction log with the true flag, in contrast to the
	 * false flag used for outgoing messages. The reply text is logged if present, otherwise the
	 * failure reason, and nothing is logged if both are null.
	 */
	private void addToCommandList(MBSReply mbsReply){
		String reply = "", failurereason = "";
		long failurecode = 0L;
		boolean success = mbsReply.getSuccess();
		failurecode = mbsReply.getFailureCode();
		failurereason = mbsReply.getFailureReason();
		reply = mbsReply.getReply();
		
		Log.i("_lstCommands", " ");
		Log.i("_lstCommands", " ");
		Log.i("_lstCommands", "mbsReply.getSuccess(): " + Boolean.toString(success));
		Log.i("_lstCommands", "mbsReply.getFailureCode(): " + Long.toString(failurecode));
		Log.i("_lstCommands", "mbsReply.getFailureReason(): " + failurereason);
		Log.i("_lstCommands", "mbsReply.getReply(): " + reply);

		if (reply != null) {
			// ParseJSON runs here only to log the data type; its result is not stored.
			Log.i("_lstCommands", "DataType: " + MBSJSONProcessing.ParseJSON(reply).DataType);
		} else {
			Log.i("_lstCommands", "null Received");
		}
		
		_lstCommands.add(mbsReply);

		ContentResolver cr = _context.getContentResolver();
		if(reply != null)
			MBSDBHelper.updateTransactionLog(cr, reply, true);
		else if (failurereason != null)
			MBSDBHelper.updateTransactionLog(cr, failurereason, true);
		
		// reply is reused only for the log line below, and it prefers the failure reason over the
		// reply text.
		reply = mbsReply.getFailureReason();
		if (reply == null)
			reply = mbsReply.getReply();
		Log.i("_lstCommands", "Added 1 to _lstCommand, new Size[" + _lstCommands.size() + "], " + reply);
	}
	
	/**
	 * Rebuilds the frame from the static LastCommand fields, so it repeats the most recent command
	 * sent by any instance. The send result is ignored.
	 */
	private void resendLastCommand(){
		JSONObject o = MBSJSONGeneration.generateMBSJSON(LastCommand.strDataType, LastCommand.jsonData);
		String strToSend = LastCommand.strCommand + "##MBSDELIM##" + o.toString() + "##MBSENDDELIM##";
		sendString(strToSend);
	}

	/**
	 * Sends a framed command without waiting for an acknowledgement, so the caller has to read the
	 * reply separately, for example through getNextCommand or HandleACK.
	 */
	public MBSReply sendCommand_rt(String purpose, String dataType, JSONObject data, int maxRetries) {
		LastCommand.strCommand = purpose;
		LastCommand.strDataType = dataType; 
		LastCommand.jsonData = data;
		String JsonData = MBSJSONGeneration.generateMBSJSON(dataType, data).toString();
		JsonData = purpose + "##MBSDELIM##" + JsonData + "##MBSENDDELIM##";
		MBSReply mbsReply = sendString(JsonData);
		return mbsReply;
	}
	/**
	 * Frames the command as purpose##MBSDELIM##JSON##MBSENDDELIM##, with the JSON built by
	 * generateMBSJSON. After a successful write it waits in HandleACK, which resends up to
	 * maxRetries - 1 times. A failed write is returned directly with no retry.
	 */
	public MBSReply sendCommand(String purpose, String dataType, JSONObject data, int maxRetries) {
		LastCommand.strCommand = purpose;
		LastCommand.strDataType = dataType; 
		LastCommand.jsonData = data;
		String JsonData = MBSJSONGeneration.generateMBSJSON(dataType, data).toString();
		JsonData = purpose + "##MBSDELIM##" + JsonData + "##MBSENDDELIM##";
		MBSReply mbsReply = sendString(JsonData);
		if (mbsReply.getSuccess()) {
			mbsReply = HandleACK(maxRetries);
		}
		return mbsReply;
	}

    /**
     * Sends one real-time request and reads one reply straight from the socket, bypassing
     * _lstCommands, checksums and ACK handling. The body between the first ##MBSDELIM## and
     * ##MBSENDDELIM## is parsed and dispatched on its DATATYPE to the matching response class
     * together with its DATA object. An unknown type returns null.
     */
    public RealTimeResponse sendCommand(RealTimeRequest request) throws IOException, JSONException{
        // Only the purpose and data type are recorded here; jsonData keeps the value from an
        // earlier command, and resendLastCommand would reuse that value.
        LastCommand.strCommand = "OCSERVERDATA";//The purpose
        LastCommand.strDataType = request.GetDataType();//The datatype

        String message = request.Serialize();
        sendStringEx(message);

        String txt = readFromSocket();

        String dataTag = "##MBSDELIM##";
        int index = txt.indexOf(dataTag);
        // readFromSocket can return text without the delimiter, including an empty string at end
        // of stream.
        if (index == -1) {
            throw new IOException("No Data Received From Server.");
        }
        int dataIndex = index + dataTag.length();
        String data = txt.substring(dataIndex);

        int dataTagEnd = data.indexOf("##MBSENDDELIM##");
        // A missing end delimiter is tolerated and the rest of the text is parsed as JSON.
        // Malformed text throws JSONException to the caller.
        if(dataTagEnd != -1) {
            data = data.substring(0, dataTagEnd);
        }

        JSONObject jobject = new JSONObject(data);
        String dataType = ServerResponse.toString(jobject, "DATATYPE");

        if (dataType.compareTo(RealTimeGetSystemEquipmentListResponse.getType())==0){
            return RealTimeGetSystemEquipmentListResponse.CreateFrom(jobject.getJSONObject("DATA"));
        }else if(dataType.compareTo(RealTimeGetAttachmentListResponse.getType())==0){
            return RealTimeGetAttachmentListResponse.CreateFrom(jobject.getJSONObject("DATA"));
        }else if(dataType.compareTo(RealTimeGetAttachmentResponse.getType())==0){
            return RealTimeGetAttachmentResponse.CreateFrom(jobject.getJSONObject("DATA"));
        }
        else if(dataType.compareTo(RealTimeGetPendingStockTransfersResponse.getType())==0){
            return RealTimeGetPendingStockTransfersResponse.CreateFrom(jobject.getJSONObject("DATA"));
        }
        else if(dataType.compareTo(RealTimeBasicResponse.getType())==0){
            return RealTimeBasicResponse.CreateFrom(jobject.getJSONObject("DATA"));
        }
        else if(dataType.compareTo(RealTimeGetStockAtLocationResponse.getType())==0){
            return RealTimeGetStockAtLocationResponse.CreateFrom(jobject.getJSONObject("DATA"));
        }
        else if(dataType.compareTo(RealTimeGetPurchaseOrdersResponse.getType())==0){
            return RealTimeGetPurchaseOrdersResponse.CreateFrom(jobject.getJSONObject("DATA"));
        }
        else
            return null;
    }
    /**
     * Writes a request without logging it, updating LastCommand or reading a reply, and a write
     * error propagates as IOException.
     */
    public void sendCommandOnly(RealTimeRequest request) throws IOException{

        String message = request.Serialize();
        writeLine(message);
    }

    /**
     * PrintWriter reports write errors through checkError rather than throwing, so a failed
     * checkError is turned into an IOException here, alongside any from getOutputStream.
     */
    private void writeLine(String message) throws IOException {
        // Autoflush is on, so println flushes the line at once. A new writer wraps the same stream
        // on each call.
        PrintWriter socketWriter = new PrintWriter(this.getOutputStream(), true);
        socketWriter.println(message);
        if (socketWriter.checkError())
            throw new IOException("Error writing to socket");
    }
	/**
	 * Uses the retry count read from preferences in the constructor.
	 */
	public MBSReply sendCommand(String purpose, String datatype, JSONObject data) {
		return sendCommand(purpose, datatype, data, MAX_RETRIES);
	}

	/**
	 * A write error from writeLine is caught here. The message is logged as outgoing only after
	 * it is written.
	 */
	private MBSReply sendString(String message){
		MBSReply mbsReply = new MBSReply();
        try {
        	writeLine(message);
   	    	MBSDBHelper.updateTransactionLog(_context.getContentResolver(), message, false);
			mbsReply.setSuccess(true);
		} catch (IOException e) {
			ErrorHandling.LogException(e);
			mbsReply.setSuccess(false);
			// The caller gets the exception message as the failure reason, and the failure code
			// stays -1.
			mbsReply.setFailureReason(e.getMessage());
		}
		
		return mbsReply;
	}
	
	/**
	 * Same as sendString, but a write error reaches the caller.
	 */
	private MBSReply sendStringEx(String message) throws IOException{
		MBSReply mbsReply = new MBSReply();
            writeLine(message);
            MBSDBHelper.updateTransactionLog(_context.getContentResolver(), message, false);
            mbsReply.setSuccess(true);
		return mbsReply;
	}

    /**
     * Writes the first bytesread bytes without framing or logging. A write error is only logged,
     * so the caller cannot tell that the write failed.
     */
    public void sendRawData(byte[] bytes, int bytesread){
        try {
            this.getOutputStream().write(bytes, 0, bytesread);
        } catch (IOException e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }
    }

	public MBSReply HandleACK(){
		return HandleACK(MAX_RETRIES);
	}
	
	/**
	 * Takes one reply per attempt through HandleReply and succeeds when checkACK accepts it.
	 * Otherwise the failure code and text come from REASONCODE and REASONTEXT in the DATA object.
	 * A failed attempt resends the last command unless it was the final attempt, so maxRetries 3
	 * means at most three replies read and two resends. With maxRetries 0 the loop never runs and
	 * a fresh failed MBSReply is returned.
	 */
	public MBSReply HandleACK(int maxRetries){
		MBSReply mbsReply = new MBSReply();
		int iCurRetry = 0;
		while (!mbsReply.getSuccess() && iCurRetry < maxRetries){
			mbsReply =  HandleReply();
			try {
				// A reply that already failed in getCommands, such as a timeout or checksum
				// failure, is kept as it is and still counts as one attempt.
				if (mbsReply.getSuccess()){
					String strReply = mbsReply.getReply();
					JSONObject jobject = new JSONObject(strReply);
					if (MBSJSONProcessing.checkACK(jobject)) {
						mbsReply.setSuccess(true);		
					} else {
						//Check for NACKS
						mbsReply.setSuccess(false);
						// A non-ACK reply without a DATA object throws JSONException, which is
						// caught below and treated as a failure.
						JSONObject job = jobject.getJSONObject("DATA");
						mbsReply.setFailureCode(ServerResponse.toInt(job, "REASONCODE"));
						mbsReply.setFailureReason(ServerResponse.toString(job, "REASONTEXT"));
					}
				}
			} catch (JSONException e) {
				mbsReply.setSuccess(false);
				mbsReply.setFailureReason("A JSONException occurred [" + e.getMessage() + "]");
				ErrorHandling.LogException(e);
			} catch (Exception e){
				mbsReply.setSuccess(false);
				mbsReply.setFailureReason("An Exception occurred [" + e.getMessage() + "]");
				ErrorHandling.LogException(e);
			}
			
			// The resend is skipped on the last attempt because no further reply would be read for
			// it.
			if (!mbsReply.getSuccess() && iCurRetry < maxRetries - 1)
				resendLastCommand();
	
			iCurRetry++;
		}
		return mbsReply;
	}
	
	/**
	 * Handshake variant of HandleACK that uses MAX_RETRIES, where an ACK also carries the server
	 * API in DATA. If the server API differs from the stored one, the stored value is replaced (an
	 * empty value counts as "1") and the default encoding is switched to match. Example: stored
	 * "1" with server "2" saves "2" and selects Unicode.
	 */
	public MBSReply HandleFirstACK(){
		MBSReply mbsReply = new MBSReply();
		int iCurRetry = 0;
		while (!mbsReply.getSuccess() && iCurRetry < MAX_RETRIES){
			mbsReply =  HandleReply();
			try {
				if (mbsReply.getSuccess()){
					JSONObject jobject = new JSONObject(mbsReply.getReply());
					// Any reply whose DATATYPE is not ACK, in any letter case, is treated as a
					// NACK below.
					if(ServerResponse.toString(jobject, "DATATYPE").equalsIgnoreCase("ACK")){
						ConfigurationStore configstore = new ConfigurationStore(_context);
						ConfigurationStore.Configuration config = configstore.getConfiguration();
						
						//Check API
						String strAPI = ServerResponse.toString(jobject.getJSONObject("DATA"), "API");
						if (strAPI.compareTo(config.API) != 0){
							//Mismatch API!!
							if ((config.API.compareTo("2") == 0) && (strAPI.isEmpty())){
								MobileTransactionsStore mobiletransactionsstore = new MobileTransactionsStore(_context);
								int iQueuedCount = mobiletransactionsstore.getCount();
								if (iQueuedCount > 0){
									mbsReply.setSuccess(false);
									mbsReply.setFailureCode(0L);
									mbsReply.setFailureReason("You Have Previously Connected To A Newer Version Of MCSTCPIP And Have "
													+ Integer.toString(iQueuedCount)
													+ " Items Queued For That Version Of MCSTCPIP. Either Contact"
													+ " Your Head Office Or Clear All The Oncall Data");
									return mbsReply;
								}
							}
							if (strAPI.isEmpty())
								strAPI = "1";
							config.API = strAPI;
							configstore.saveConfiguration(config);
							if (config.API.compareTo("2") == 0)
								MBSEncryption.SetDefaultToUNICODE();
							else
								MBSEncryption.SetDefaultToASCII();
						}
						
						mbsReply.setSuccess(true);
					}else {
						//Check for NACKS
						mbsReply.setSuccess(false);
						// The failure code and reason come from Nack.FromJson applied to the DATA
						// object.
						Nack nack = Nack.FromJson(jobject.getJSONObject("DATA"));
						mbsReply.setFailureCode(nack.FailureCode);
						mbsReply.setFailureReason(nack.FailureReason);
					}
				}
			} catch (JSONException e) {
				mbsReply.setSuccess(false);
				mbsReply.setFailureReason("A JSONException occurred [" + e.getMessage() + "]");
				ErrorHandling.LogException(e);
			} catch (Exception e){
				mbsReply.setSuccess(false);
				mbsReply.setFailureReason("An Exception occurred [" + e.getMessage() + "]");
				ErrorHandling.LogException(e);
			}
			
			if (!mbsReply.getSuccess() && iCurRetry < MAX_RETRIES - 1)
				resendLastCommand();
	
			iCurRetry++;
		}
		return mbsReply;
	}
	
	/**
	 * Returns the oldest queued reply, and it always reads the socket first through getCommands,
	 * even when replies are already queued. getCommands queues a failure entry on a timeout or
	 * read error, so those errors come back as replies here. The second read happens only when a
	 * read yielded no frame and the queue was empty; if that read also queues nothing, the result
	 * carries errNoDataReceived.
	 */
	public MBSReply HandleReply(){
		MBSReply mbsReply = null;
		if (getCommands()){//Get list of commands from server
			mbsReply = getNextCommandFromList();//Get the next command from the list
		} else {
			//Nothing was queued by the first read, try once more
			getCommands();
			mbsReply = getNextCommandFromList();
			if (mbsReply == null){
				mbsReply = new MBSReply();
				mbsReply.setSuccess(false);
				mbsReply.setFailureReason("No Data Received From Server.");
				mbsReply.setFailureCode(DataModule.ErrorCodes.errNoDataReceived);
			}
		}
		return mbsReply;
	}
	
	/**
	 * Reads one block of text, splits it into frames and queues each one as an MBSReply,
	 * acknowledging data frames along the way. It returns true whenever the queue is non-empty
	 * afterwards, which includes entries left from earlier calls and the failure entry queued
	 * after a read error.
	 */
	private boolean getCommands(){
		String strReply;
		boolean bReadOK;
		try {
			strReply = readFromSocket();
			bReadOK = true;
		} catch (SocketTimeoutException e) {
			ErrorHandling.LogException(e);
			MBSReply tempJSON = new MBSReply();
			tempJSON.setSuccess(false);
			tempJSON.setFailureReason("The socket timed out while waiting for a response from the server (Current timeout is " + SO_TIMEOUT/1000 + " seconds).");
			tempJSON.setFailureCode(DataModule.ErrorCodes.errSocketTimeout);
			// The timeout is queued so the caller receives it as a reply with errSocketTimeout.
			addToCommandList(tempJSON);
			e.printStackTrace();
			strReply = "";
			bReadOK = false;
		} catch (IOException e) {
			MBSReply tempJSON = new MBSReply();
			tempJSON.setSuccess(false);
			tempJSON.setFailureReason("IOException [" + e.getMessage() + "]");
			addToCommandList(tempJSON);
			e.printStackTrace();
			strReply = "";
			bReadOK = false;
		}

		// Example:
		// "OCSERVERDATA##MBSDELIM##{a}##MBSENDDELIM##OCCLIENTDATA##MBSDELIM##{b}##MBSENDDELIM##"
		// yields {a} on the first pass and {b} on the second. A following frame with any other
		// purpose is cut off with the end delimiter below and is not queued.
		while (bReadOK && strReply.contains("##MBSDELIM##")){
			Log.i("_lstCommands", "strReply: " + strReply);
			//Get everything past the command position
			strReply = strReply.substring(strReply.indexOf("##MBSDELIM##") + 12);
			
			//Check for a trailing OCCLIENTDATA command
			String strOCCLIENTDATA = "";
			if (strReply.indexOf("OCCLIENTDATA##MBSDELIM##") >=0){
				//Hidden command received
				strOCCLIENTDATA = strReply.substring(strReply.indexOf("OCCLIENTDATA##MBSDELIM##"));
				strReply = strReply.substring(0, strReply.length() - strOCCLIENTDATA.length());
			}
			
			//Check for trailing ##MBSENDDELIM##
			if (strReply.indexOf("##MBSENDDELIM##") >=0){
				strReply = strReply.substring(0, strReply.indexOf("##MBSENDDELIM##"));
			}

			MBSReply mbsReply = new MBSReply();
			mbsReply.setReply(strReply);
			
			try{
				JSONObject jsonObject = new JSONObject(mbsReply.getReply());
				String strDataType = ServerResponse.toString(jsonObject, "DATATYPE");
				mbsReply.setSuccess(true);
				// ATTACHMENT frames skip the DATA and checksum checks and are marked successful as
				// long as they parse.
				if (!strDataType.equals("ATTACHMENT")){
					JSONObject jobject = jsonObject.optJSONObject("DATA");
					if (jobject == null){
						mbsReply.setSuccess(false);
						mbsReply.setFailureReason("Invalid " + strDataType + " Data Recieved [No " + "'DATA'" + " section]");
					}else{
						// The checksum is compared against the DATA object's re-serialised
						// toString text, not against the raw received substring.
						if (!MBSJSONProcessing.validChecksum(jobject.toString(), ServerResponse.toString(jsonObject, "CHECKSUM"))){
							mbsReply.setSuccess(false);
							mbsReply.setFailureReason("Invalid " + strDataType + " Data Recieved [Checksum does not match]");
						}
					}
				}
				
				// ACK, NACK, EndOfTransaction and NEWCALL frames are not acknowledged back. Every
				// other parsed frame gets an ACK, or a NACK after a failed check. A frame whose
				// JSON fails to parse gets neither, because the exception skips this step.
				if ((!strDataType.equalsIgnoreCase("ACK")) && (!strDataType.equalsIgnoreCase("NACK")) && (!strDataType.equalsIgnoreCase("EndOfTransaction")) && (!strDataType.equalsIgnoreCase("NEWCALL")))
					sendACK(mbsReply.getSuccess());
			} catch (JSONException e) {
				mbsReply.setSuccess(false);
				mbsReply.setFailureReason(ErrorHandling.getFormattedExceptionString(e, ""));
				ErrorHandling.LogException(e, "JSONException in getCommands.");
			} catch (Exception e){
				mbsReply.setSuccess(false);
				mbsReply.setFailureReason(ErrorHandling.getFormattedExceptionString(e, ""));
				ErrorHandling.LogException(e, "Unknown Exception in getCommands.");
			}
		
			// Failed frames are queued too, so the caller sees the failure reason.
			addToCommandList(mbsReply);
			
			if (strOCCLIENTDATA.equals("") == false){
				//Process the trailing command next
				strReply = strOCCLIENTDATA;
			}
		}

		if (_lstCommands.size() > 0){
			return true;
		} else {
			return false;
		}
	}

    /**
     * Reads up to BUFF_SIZE chars at a time into one builder until the text ends with the end
     * delimiter or the stream ends. A SocketTimeoutException from read propagates to the caller.
     * The returned text can hold more than one frame, and getCommands splits it.
     */
    private String readFromSocket() throws SocketTimeoutException, IOException {
        StringBuilder stringbuilder = new StringBuilder();
        if (_socketReader == null)
            _socketReader = new BufferedReader(new InputStreamReader(this.getInputStream()));
        BufferedReader b = _socketReader;
        String strReply = "";
        for (int iRetry = 0; ((strReply == "") && (iRetry < MAX_RETRIES)); iRetry++) {
            char[] charBuffer = new char[BUFF_SIZE];
            boolean bReading = true;
            while (bReading) {
                int bytesread = b.read(charBuffer);
                bReading = bytesread > -1;
                if (bReading) {
                    stringbuilder.append(charBuffer, 0, bytesread);
                    //Keep reading until the data ends with the end delimiter
                    bReading = stringbuilder.length() < 17
                            || !stringbuilder.substring(stringbuilder.length() - 1 - 16).trim().equals("##MBSENDDELIM##");
                }
                //End of stream or end delimiter reached
                if (!bReading)
                    strReply = stringbuilder.toString();
            }
        }

        return strReply;
    }
	/**
	 * Read the next command from the socket command list
	 * @return MBSReply Status from reading the next command
	 */
	public MBSReply getNextCommand(){
		Log.i("readNextCommand", "\nreadNextCommand - Started");
		// Queued replies are used first, so several frames from one read are handed out one per
		// call before the socket is read again.
		MBSReply replyFromSocket = getNextCommandFromList();//Get the next command from the list
		if (replyFromSocket == null){//We had no commands left
			replyFromSocket = HandleReply();//Process the next messages from MCS
		}

		return replyFromSocket;
	}
	
	/**
	 * Send acknowledgement status (ACK or NACK) to MCS
	 * @param success Whether the message was successfully received and parsed (true = ACK, false = NACK)
	 * @return Send status
	 */
	public boolean sendACK(boolean success){
		String JsonMessage;
		// The ACK or NACK carries an empty DATA object and is sent without the purpose and
		// delimiter framing used for commands. A false return means the write failed.
		if (success)
			JsonMessage = MBSJSONGeneration.generateMBSJSON("ACK", new JSONObject()).toString();
		else
			JsonMessage = MBSJSONGeneration.generateMBSJSON("NACK", new JSONObject()).toString();
		MBSReply mbsReply = sendString(JsonMessage);
		return mbsReply.getSuccess();
	}

}
