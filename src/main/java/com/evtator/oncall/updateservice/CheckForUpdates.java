/*
 * Runs a sync session with a server over an MBSSocket. It connects and logs on, sends the queued
 * outgoing transactions, deletes old finished jobs from the local database, then reads incoming
 * commands and hands each one to a handler. A second, real-time mode (loginRealTime, then the
 * attachment and equipment requests) keeps the socket open until logoff is called. Progress and
 * errors go to the UpdateService when one was given. The stop flag is checked between steps and
 * inside the send and receive loops, and createSocket must have set the socket before any send
 * method is used.
 */
package com.evtator.oncall.updateservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.MBSJSONGeneration;
import com.evtator.mbsjson.MBSJSONProcessing;
import com.evtator.mbsjson.generation.LogonGeneration;
import com.evtator.mbsjson.jsonhandling.AttachmentJSONHandler;
import com.evtator.mbsjson.jsonhandling.AutoTextJSONHandler;
import com.evtator.mbsjson.jsonhandling.CallReasonJSONHandler;
import com.evtator.mbsjson.jsonhandling.CallTypesJSONHandler;
import com.evtator.mbsjson.jsonhandling.CancelJobsJSONHandler;
import com.evtator.mbsjson.jsonhandling.ChecklistItemsJSONHandler;
import com.evtator.mbsjson.jsonhandling.DeletionJSONHandler;
import com.evtator.mbsjson.jsonhandling.EngineerRatingsJSONHandler;
import com.evtator.mbsjson.jsonhandling.EngineerStockResponse;
import com.evtator.mbsjson.jsonhandling.EngineersJSONHandler;
import com.evtator.mbsjson.jsonhandling.FaultCodeJSONHandler;
import com.evtator.mbsjson.jsonhandling.FaultGroupJSONHandler;
import com.evtator.mbsjson.jsonhandling.FollowUpsJSONHandler;
import com.evtator.mbsjson.jsonhandling.JobJSONHandler;
import com.evtator.mbsjson.jsonhandling.LabourSubAnalysisJSONHandler;
import com.evtator.mbsjson.jsonhandling.MBSJSONHandler;
import com.evtator.mbsjson.jsonhandling.Nack;
import com.evtator.mbsjson.jsonhandling.ProductChecklistJSONHandler;
import com.evtator.mbsjson.jsonhandling.ProductGroupJSONHandler;
import com.evtator.mbsjson.jsonhandling.ProductListJSONHandler;
import com.evtator.mbsjson.jsonhandling.SiteJSONHandler;
import com.evtator.mbsjson.jsonhandling.StockLocationResponse;
import com.evtator.mbsjson.jsonhandling.SystemJSONHandler;
import com.evtator.mbsjson.jsonhandling.SystemStatusUpdateJSONHandler;
import com.evtator.mbsjson.jsonhandling.TimeSheetEntryTypeServerResponse;
import com.evtator.mbsjson.jsonhandling.TimeSheetResponse;
import com.evtator.mbsjson.jsonhandling.UnlinkJobJSONHandler;
import com.evtator.mbsjson.jsonhandling.VATCodesJSONHandler;
import com.evtator.mbsjson.realtime.RealTimeAck;
import com.evtator.mbsjson.realtime.RealTimeGetAttachment;
import com.evtator.mbsjson.realtime.RealTimeGetAttachmentList;
import com.evtator.mbsjson.realtime.RealTimeGetAttachmentListResponse;
import com.evtator.mbsjson.realtime.RealTimeGetAttachmentResponse;
import com.evtator.mbsjson.realtime.RealTimeGetSystemEquipmentList;
import com.evtator.mbsjson.realtime.RealTimeGetSystemEquipmentListResponse;
import com.evtator.mbsjson.realtime.RealTimeRequest;
import com.evtator.mbsjson.realtime.RealTimeResponse;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSSocket;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.OnCallLib;
import com.evtator.oncall.R;
import com.evtator.oncall.UpdateService;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.JobDeletionsUnit;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.location.GetLocationService;
import com.evtator.oncall.logging.ErrorHandling;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DisplayUpdateProgress so that incoming-data handlers can report progress back through
 * this object, which is passed to them via showProgress(this).
 */
public class CheckForUpdates implements DisplayUpdateProgress
{
    /**
     * Stays null until createSocket runs, and each createSocket call replaces it. The public
     * real-time methods below use it directly, so a successful loginRealTime (or processUpdates)
     * must come first.
     */
    private MBSSocket _sock = null;
    /**
     * Sends one equipment-list request for the given reference and request id, then waits for the
     * reply. A null reply from the socket is passed on as null. Any other reply is cast to the
     * equipment-list response type, so a different response class would throw ClassCastException
     * here.
     */
    public RealTimeGetSystemEquipmentListResponse getSystemEquipmentList(String strWCSRef, int iRequestID) throws IOException, JSONException
    {
        RealTimeGetSystemEquipmentList req = new RealTimeGetSystemEquipmentList(strWCSRef, iRequestID);
        RealTimeResponse resp = _sock.sendCommand(req);
        if (resp != null)
        {
            return (RealTimeGetSystemEquipmentListResponse)resp;
        }
        else
        {
            return null;
        }
    }

    /**
     * Pass-through that lets callers send any real-time request and get back the raw response,
     * without the typed casting done by the helpers around it.
     */
    public RealTimeResponse SendCommand(RealTimeRequest req) throws IOException, JSONException
    {
        return _sock.sendCommand(req);
    }

    /**
     * Writes the request without reading a reply. Use it only where the server sends nothing back,
     * or the next read would pick up that unread reply.
     */
    public void SendCommandOnly(RealTimeRequest req) throws IOException
    {
        _sock.sendCommandOnly(req);
    }

    /**
     * Asks for the attachment list of one job, selected by status and job number. A null reply
     * gives null, and any other reply is cast to the list response type.
     */
    public RealTimeGetAttachmentListResponse getAttachmentList(int iStatus, int iJobNum) throws IOException, JSONException
    {
        RealTimeGetAttachmentList req = new RealTimeGetAttachmentList(iStatus, iJobNum);
        RealTimeResponse resp = _sock.sendCommand(req);
        if (resp != null)
        {
            return (RealTimeGetAttachmentListResponse)resp;
        }
        else
        {
            return null;
        }
    }
    /**
     * Unlike the list helpers it has no null check, but casting null in Java gives null, so a null
     * reply still returns null.
     */
    public RealTimeGetAttachmentResponse getAttachment(int iStatus, int iJobNum, long lAttachmentID) throws IOException, JSONException
    {
        RealTimeGetAttachment req = new RealTimeGetAttachment(iStatus, iJobNum, lAttachmentID);
        return (RealTimeGetAttachmentResponse)_sock.sendCommand(req);
    }

    // Returns true while more chunks of the attachment are to be fetched
    public boolean GetAttachmentChunk(int iStatus, int iJobNum, long lAttachmentID, boolean blnFirstChunk) throws IOException, JSONException
    {
        boolean blnFileEnd = false;
        RealTimeResponse resp;
        // The first call starts the transfer with a full attachment request. Every later call asks
        // for the next chunk by acknowledging the one just received.
        if (blnFirstChunk)
        {
            resp = _sock.sendCommand(new RealTimeGetAttachment(iStatus, iJobNum, lAttachmentID));
        }
        else
        {
            resp = _sock.sendCommand(new RealTimeAck());
        }
        // Any other reply, including null, stops the chunk loop by returning false, and no closing
        // ACK is sent.
        if (resp instanceof RealTimeGetAttachmentResponse)
        {
            RealTimeGetAttachmentResponse gar = (RealTimeGetAttachmentResponse)resp;
            // Each chunk is written to storage through the response's own VisitStore with this
            // object's context, so storing happens inside this call.
            gar.VisitStore(_context);
            blnFileEnd = gar.Attachment.FileEnd;
        }
        else
        {
            return false;
        }
        // Example for a three-chunk file: call with true gets chunk 1 and returns true. Two calls
        // with false each send an ACK; chunk 2 returns true and chunk 3 has FileEnd set. The last
        // call then sends one more ACK without waiting for a reply and returns false.
        if (blnFileEnd)
        {
            _sock.sendCommandOnly(new RealTimeAck());
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * May be null, in which case updateProgress and displayError drop their messages silently.
     */
    private final UpdateService _updateService;
    private final Context _context;
    /**
     * Holds the most recent connection or receive failure text. createSocket resets it to empty
     * and fills it on failure, and the connect-failure messages show it in brackets.
     */
    private String _strLastError;
    /**
     * Set only by stopUpdate and never cleared in this class, so once stopped, this instance skips
     * every later step that checks it.
     */
    private boolean _bStopUpdate = false;

    /**
     * Starts the location service straight away when the LocationEnabled config flag is true,
     * before any connection is made.
     */
    public CheckForUpdates(Context context, UpdateService updateService)
    {
        _updateService = updateService;
        _context = context;
        if (MBSDBHelper.getConfigBool(context.getContentResolver(), "LocationEnabled"))
        {
            GetLocationService.startActionGetLocation(_context);
        }
    }

    /**
     * Does not interrupt a socket call already in progress. The flag is only seen at the next
     * check between steps or loop iterations.
     */
    public void stopUpdate()
    {
        _bStopUpdate = true;
    }

    @Override
    public void updateProgress(String strMessage)
    {
        if (_updateService != null)
            _updateService.sendUpdateProgressString(strMessage);
    }

    @Override
    public void displayError(String strMessage, String strFailureCode)
    {
        if (_updateService != null)
            _updateService.sendErrorMessage(strMessage, strFailureCode);
    }

    /**
     * Overload for numeric failure codes from socket replies. It converts the code to decimal text
     * and passes it to the public two-string version.
     */
    private void displayError(String strMessage, long iFailureCode)
    {
        displayError(strMessage, Long.toString(iFailureCode));
    }

    /**
     * Returns false without touching the network when the server is empty or the port is -1. On
     * success the socket is deliberately left open for the real-time methods, and the caller must
     * call logoff to close it. Exceptions during logon are reported and logged, and the result
     * stays false.
     */
    public boolean loginRealTime(String strUsername, String strPassword, String strServer, int iPort)
    {
        boolean bLoggedOn = false;
        if ((strServer.equals("")) || (iPort == -1))
            return bLoggedOn;

        updateProgress("Establishing connection ...");
        if (createSocket(strServer, iPort))
        {
            try
            {
                // A stop requested while the socket was being created skips the logon, and the
                // method returns false.
                if (!_bStopUpdate)
                {
                    updateProgress("Logging on to server");
                    bLoggedOn = logOnRealTime(strUsername, strPassword);
                }
            }
            catch (Exception ex)
            {
                displayError(ErrorHandling.getFormattedExceptionString(ex, "An unexpected error occurred."), "");
                ErrorHandling.LogException(ex);
            }
        }
        else
        {
            displayError("Failed to connect to server.\n\n[" + _strLastError + "]", "");
        }
        return bLoggedOn;
    }

    /**
     * Closing errors are ignored, so logoff can be called safely after a failed or already closed
     * connection, and nothing happens while the socket was never created.
     */
    public void logoff()
    {
        if (_sock != null)
        {
            try
            {
                _sock.close();
            } catch (Exception ex) { }
        }
    }

    /**
     * Runs one full sync in a fixed order: log on, send outgoing transactions, delete expired
     * jobs, then receive incoming data. Each step after logon runs only if no stop was requested.
     * The socket is always closed in the finally block, whatever the outcome. Any exception from a
     * step, including ones rethrown by SneakyThrows, ends the session and is shown as an
     * "unexpected error".
     */
    public void processUpdates(String strUsername, String strPassword, String strServer, int iPort)
    {
        if ((strServer.equals("")) || (iPort == -1))
            return;

        updateProgress("Establishing connection ...");
        if (createSocket(strServer, iPort))
        {
            try
            {
                if (!_bStopUpdate)
                {
                    updateProgress("Logging on to server");
                    // logOn shows its own error on failure, so a false result needs no extra
                    // message here.
                    boolean loggedOn = logOn(strUsername, strPassword);
                    if (loggedOn)
                    {
                        if (!_bStopUpdate)
                            processOutgoingTransactions();

                        if (!_bStopUpdate)
                            deleteCompletedJobs();

                        if (!_bStopUpdate)
                            processIncomingTransactions();
                    }
                }
            }
            catch (Exception ex)
            {
                displayError(ErrorHandling.getFormattedExceptionString(ex, "An unexpected error occurred."), "");
                ErrorHandling.LogException(ex);
            }
            finally
            {
                try
                {
                    _sock.close();
                }
                catch (Exception ex)
                {
                    displayError(ErrorHandling.getFormattedExceptionString(ex, "Error closing socket"), "");
                    ErrorHandling.LogException(ex);
                }
            }
        }
        else
        {
            displayError("Failed to connect to server.\n\n[" + _strLastError + "]", "");
        }
    }

    private void deleteCompletedJobs()
    {
        updateProgress("Checking for completed jobs for deletion.");

        Resources res = _context.getResources();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        // The retention period comes from preferences as text, with a default of "14" days. A
        // non-numeric value makes Integer.valueOf throw, and processUpdates reports it.
        int iDayOffset = Integer.valueOf(sharedPref.getString(res.getString(R.string.Options_RetentionDays), "14"));

        MBSDateTime mbsNow = MBSDateTime.getNow();
        // With the default of 14 days, the threshold is the current time minus 14 days, converted
        // below to the same numeric form the database uses for its date columns.
        mbsNow.subtractDays(iDayOffset);

        String strThresholdDate = Long.toString(mbsNow.toDBStorageVal());

        String[] strACols = new String[] { "_id", "Name"};
        String strCallNo = Integer.toString(DataModule.OOH.CALLOUT);

        // The finished filter is ((State in the finished list) or (CallNumber = callout)) and
        // ((CallNumber != callout and EndDateTime < T) or (CallNumber = callout and ReceivedDate <
        // T)). So callout jobs expire by received date whatever their state, and other jobs expire
        // only in a finished state and by end date.
        StringBuilder sbWhere = new StringBuilder();
        sbWhere.append("(");
        sbWhere.append("(");
        // Jobs must be in one of the finished states
        sbWhere.append("State in (10, 6, 8, 2)");
        sbWhere.append(")");

        // OR jobs whose call number is -2
        sbWhere.append(" or ");
        sbWhere.append("(");
        sbWhere.append("CallNumber = ").append(strCallNo);
        sbWhere.append(")");

        sbWhere.append(")");

        // Where Clause must also contain End DateTime is less than the threshold
        sbWhere.append(" and ");
        sbWhere.append("(");
        sbWhere.append("(");
        sbWhere.append("CallNumber != ").append(strCallNo);
        sbWhere.append(" and ");
        sbWhere.append("EndDateTime < ").append(strThresholdDate);
        sbWhere.append(")");

        // OR, for jobs whose call number is -2, received date is less than the threshold
        sbWhere.append(" or ");

        sbWhere.append("(");
        sbWhere.append("CallNumber = ").append(strCallNo);
        sbWhere.append(" and ");
        sbWhere.append("ReceivedDate < ").append(strThresholdDate);
        sbWhere.append(")");

        sbWhere.append(")");

        Cursor jobs = MBSDBHelper.fetchRecords( _context.getContentResolver(),
                DataModule.Jobs.Uri,
                strACols,
                sbWhere.toString(), null, null);

        // A null or unopened cursor skips the deletion step without an error. The cursor is closed
        // only inside this branch.
        if (MBSCursorHelper.cursorOpen(jobs))
        {
            if (jobs.getCount() > 0)
            {
                JobDeletionsUnit jdu = new JobDeletionsUnit(_context);
                for (jobs.moveToFirst(); !jobs.isAfterLast(); jobs.moveToNext())
                {
                    long id = MBSCursorHelper.getLong(jobs, "_id");
                    updateProgress("Deleting completed job for '" + MBSCursorHelper.getString(jobs, "Name") + "'");
                    // Removes the job together with its dependent records by row id, one at a
                    // time, while the cursor is still open over the same table.
                    jdu.deleteJobAndAssociatedRecords(id);
                }
            }

            jobs.close();
        }
    }

    private boolean createSocket(String strServer, int iPort)
    {
        boolean bRet = false;

        // The text encoding is chosen from the configured API level before the socket exists: "2"
        // selects Unicode and every other value selects ASCII. This is a global default set on
        // MBSEncryption, not on this socket alone.
        if ((new ConfigurationStore(_context)).getConfiguration().API.compareTo("2") == 0)
        {
            MBSEncryption.SetDefaultToUNICODE();
        }
        else
        {
            MBSEncryption.SetDefaultToASCII();
        }
        _strLastError = "";

        try
        {
            Resources res = _context.getResources();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
            // The timeout preference is in seconds; the default "300" becomes 300000 ms for the
            // socket.
            int iTimeout = Integer.valueOf(sharedPref.getString(res.getString(R.string.Options_Socket_Advanced_Timeout), "300")) * 1000;
            _sock = new MBSSocket(strServer, iPort, iTimeout, _context);

            bRet = true;

            // The server's first ACK decides whether the connection counts as made. On refusal its
            // reason is saved for the caller's message and the socket is closed quietly.
            MBSSocket.MBSReply reply = _sock.HandleFirstACK();
            bRet = reply.getSuccess();
            if (!bRet)
            {
                _strLastError = reply.getFailureReason();
                try
                {
                    _sock.close();
                } catch (Exception ex) { }
            }
        }
        catch (SocketTimeoutException e)
        {
            _strLastError = "Error creating socket [SocketTimeoutException: " + e.getMessage() + "]";
            ErrorHandling.LogException(e);
        }
        catch (UnknownHostException e)
        {
            _strLastError = "Error creating socket [UnknownHostException: " + e.getMessage() + "]";
            ErrorHandling.LogException(e);
        }
        catch (IOException e)
        {
            _strLastError = "Error creating socket [IOException: " + e.getMessage() + "]";
            ErrorHandling.LogException(e);
        }
        catch (Exception e)
        {
            _strLastError = "Error creating socket [" + e.toString() + "]";
            ErrorHandling.LogException(e);
        }
        return bRet;
    }

    /**
     * Logs on with the real-time command RT_LOGIN. Success depends only on the transport reply's
     * success flag; the reply body is not parsed for ACK or NACK as it is in logOn.
     */
    private boolean logOnRealTime(String strUsername, String strPassword)
    {
        boolean bRet = true;
        String strFailureCode = "";
        String strFailureReason = "";
        try
        {
            LogonGeneration logonGeneration = new LogonGeneration(_context, MBSSocket.iMAX_SIZE);
            JSONObject jsonRequest = logonGeneration.generateLogonJSON(strUsername, strPassword);

            MBSSocket.MBSReply reply = _sock.sendCommand_rt("OCSERVERDATA", "RT_LOGIN", jsonRequest, 1);

            if (reply.getSuccess())
            {
                bRet = true;
            }
            else
            {
                bRet = false;
                strFailureReason = reply.getFailureReason();
                strFailureCode = Long.toString(reply.getFailureCode());
            }
        }
        catch (Exception ex)
        {
            bRet = false;
            strFailureReason = "Exception in Logon: " + ex.getMessage();
            ErrorHandling.LogException(ex);

            MBSSocket.MBSReply reply = _sock.new MBSReply();
            reply.setSuccess(false);
            reply.setFailureReason(strFailureReason);
        }
        finally
        {
            // Reports failures from both the refused-reply path and the exception path in one
            // place. After an exception the failure code stays an empty string.
            if (!bRet)
            {
                displayError(strFailureReason, strFailureCode);
            }
        }
        return bRet;
    }

    /**
     * Sends the LOGIN command with the generated logon JSON and treats the call as successful only
     * when the reply parses to an ACK data type. A NACK supplies the server's own failure code and
     * reason, and any other type is reported as unknown. Transport failures and exceptions are
     * reported as in logOnRealTime.
     */
    private boolean logOn(String strUsername, String strPassword)
    {
        boolean bRet = false;
        String strFailureCode = "";
        String strFailureReason = "";

        try
        {
            LogonGeneration logonGeneration = new LogonGeneration(_context, MBSSocket.iMAX_SIZE);
            JSONObject jsonRequest = logonGeneration.generateLogonJSON(strUsername, strPassword);

            MBSSocket.MBSReply reply = _sock.sendCommand("OCSERVERDATA", "LOGIN", jsonRequest, 1);

            if (reply.getSuccess())
            {
                MBSJSONProcessing.MBSParsedJSON parsedRes = MBSJSONProcessing.ParseJSON(reply.getReply());

                if (parsedRes.DataType.equalsIgnoreCase("ACK"))
                {
                    bRet = true;
                }
                else if (parsedRes.DataType.equalsIgnoreCase("NACK"))
                {
                    Nack n = Nack.FromJson(parsedRes.Data);
                    strFailureCode = Integer.toString(n.FailureCode);
                    strFailureReason = "Error Logging on.\n\n" + n.FailureReason;
                }
                else
                {
                    bRet = false;
                    strFailureReason = "Unknown reply from logon [" + parsedRes.DataType + "]";
                }
            }
            else
            {
                bRet = false;
                strFailureReason = reply.getFailureReason();
                strFailureCode = Long.toString(reply.getFailureCode());
            }
        }
        catch (Exception ex)
        {
            bRet = false;
            strFailureReason = "Exception in Logon: " + ex.getMessage();
            ErrorHandling.LogException(ex);

            MBSSocket.MBSReply reply = _sock.new MBSReply();
            reply.setSuccess(false);
            reply.setFailureReason(strFailureReason);
        }
        finally
        {
            if (!bRet)
            {
                displayError(strFailureReason, strFailureCode);
            }
        }
        return bRet;
    }

    /**
     * SneakyThrows lets checked exceptions from the socket calls escape without a throws clause.
     * They end the session through the catch in processUpdates.
     */
    @SneakyThrows
    private void processOutgoingTransactions()
    {
        updateProgress("Sending current system status");

        // The current system status is sent first. Queued transactions are sent only if the server
        // accepts it.
        JSONObject jsonRequest = MBSJSONGeneration.generateStatusJSON(_context);

        MBSSocket.MBSReply reply = _sock.sendCommand("OCSERVERDATA", "SystemStatusUpdate", jsonRequest);

        if (reply.getSuccess())
        {
            try
            {
                // Only the ids are listed here. Each row's DataType and Data are read again by id
                // inside the loop, so one small cursor at a time holds the payload.
                Cursor transactionList = MBSDBHelper.fetchRecords(_context.getContentResolver(),
                                    DataModule.MobileTransactions.Uri, new String[] { "_id" }, null, null, null);
                // The return still runs the finally block, so EndOfTransaction is sent even when
                // the transaction query gives no cursor.
                if (transactionList == null)
                    return;

                Uri uri = DataModule.MobileTransactions.Uri;
                String[] strAProjection = new String[] {
                        "_id",
                        "DataType",
                        "Data" };

                // The stop flag is checked before each row, so a stop leaves the remaining rows
                // queued for the next run.
                for (transactionList.moveToFirst();
                     !transactionList.isAfterLast() && !_bStopUpdate;
                     transactionList.moveToNext())
                {
                    long mtId;
                    String strDataType;
                    try
                    {
                        mtId = (MBSCursorHelper.getLong(transactionList, "_id"));

                        String[] selectionArgs =  new String[] { Long.toString(mtId) };
                        Cursor threadData = MBSDBHelper.fetchRecords(_context.getContentResolver(),
                                uri, strAProjection, "_id = ?", selectionArgs, null);

                        String strJson = MBSCursorHelper.getString(threadData, "Data");
                        strDataType = MBSCursorHelper.getString(threadData, "DataType");
                        threadData.close();

                        updateProgress("Sending update: " + strDataType);

                        // Each stored Data string must be a JSON object. Its DataType becomes the
                        // command name sent to the server.
                        JSONObject jo = new JSONObject(strJson);
                        MBSSocket.MBSReply transReply = _sock.sendCommand("OCSERVERDATA", strDataType, jo);
                        // A row is deleted only after the server accepts it. Rejected rows stay in
                        // the table and are sent again next time.
                        if (transReply.getSuccess())
                        {
                            MBSDBHelper.deleteRecord(_context.getContentResolver(), DataModule.MobileTransactions.Uri, mtId);
                        }
                        else
                        {
                            String strMessage = String.format("An error occurred while sending '%s' to the server [%s].", strDataType, transReply.getFailureReason());
                            displayError(strMessage, transReply.getFailureCode());
                        }
                    }
                    catch (JSONException e)
                    {
                        displayError("A JSONException Occurred [" + e.getMessage() + "]", "");
                        ErrorHandling.LogException(e);
                        e.printStackTrace();
                    }
                }

                transactionList.close();
            }
            finally
            {
                // EndOfTransaction closes the outgoing phase even when the loop threw. It is left
                // out only when a stop was requested.
                if (!_bStopUpdate)
                    _sock.sendCommand("OCSERVERDATA", "EndOfTransaction", new JSONObject());
            }
        }
        else
        {
            // When the status update is refused, no queued transactions and no EndOfTransaction
            // are sent.
            displayError(reply.getFailureReason(), reply.getFailureCode());
        }
    }

    private void processIncomingTransactions() throws JSONException
    {
        MBSJSONProcessing.MBSParsedJSON parsedRes;

        // Receive failures are collected here rather than shown one by one, and repeated messages
        // are merged into a count. All of them are shown together after the loop.
        ArrayList<ErrorMessage> errorMessages = new ArrayList<ErrorMessage>();
        boolean isMoreData = true;
        // Reads commands until EndOfTransaction, an unknown command, a timeout or no-data failure,
        // or a stop request.
        while (isMoreData && !_bStopUpdate)
        {
            updateProgress("Checking for new data.");
            MBSSocket.MBSReply reply = _sock.getNextCommand();

            MBSJSONHandler jsHandler = null;
            if (reply.getSuccess())
            {
                updateProgress("Data received - Checking integrity.");
                parsedRes = MBSJSONProcessing.ParseJSON(reply.getReply());
                Log.i("OnCall", "DataType: " + parsedRes.DataType);

                // The DataType is matched without regard to case. Most types only choose a
                // handler, which runs after the chain. NEWCALL and CALLOUT are handled at once as
                // job lists, and EndOfTransaction only ends the loop, so in those cases jsHandler
                // stays null.
                if (parsedRes.DataType.equalsIgnoreCase("SystemStatusUpdate"))
                    jsHandler = new SystemStatusUpdateJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("AUTOTEXTLIST"))
                    jsHandler = new AutoTextJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("CALLREASONLIST"))
                    jsHandler = new CallReasonJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("CHECKLISTITEMS"))
                    jsHandler = new ChecklistItemsJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("ENGINEERLIST"))
                    jsHandler = new EngineersJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("ENGINEERRATINGS"))
                    jsHandler = new EngineerRatingsJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("FAULTCODES"))
                    jsHandler = new FaultCodeJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("FAULTGROUPS"))
                    jsHandler = new FaultGroupJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("FOLLOWUPLIST"))
                    jsHandler = new FollowUpsJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("LABOURSUBANALYSISLIST"))
                    jsHandler = new LabourSubAnalysisJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("PRODUCTCHECKLIST"))
                    jsHandler = new ProductChecklistJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("PRODUCTLIST"))
                    jsHandler = new ProductListJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("PRODGROUPLIST"))
                    jsHandler = new ProductGroupJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("SITESLIST"))
                    jsHandler = new SiteJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("SYSTEMLIST"))
                    jsHandler = new SystemJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("TIMESHEET_TYPES"))
                    jsHandler = new TimeSheetEntryTypeServerResponse(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("TIMESHEET_STATE"))
                    jsHandler = new TimeSheetResponse(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("ENGINEERS_STOCK"))
                    jsHandler = new EngineerStockResponse(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("CALL_TYPES"))
                    jsHandler = new CallTypesJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("STOCK_LOCATION"))
                    jsHandler = new StockLocationResponse(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("NEWCALL"))
                {
                    handleIncomingCallsList(parsedRes.Data, JobJSONHandler.JOBTYPE.CASHJOB);
                }
                else if (parsedRes.DataType.equalsIgnoreCase("ATTACHMENT"))
                    jsHandler = new AttachmentJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("CALLOUT"))
                    handleIncomingCallsList(parsedRes.Data, JobJSONHandler.JOBTYPE.CALLOUT);
                else if (parsedRes.DataType.equalsIgnoreCase("EndOfTransaction"))
                    isMoreData = false;
                else if (parsedRes.DataType.equalsIgnoreCase("DELLIST"))
                    jsHandler = new DeletionJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("JOBCANCELLIST"))
                    jsHandler = new CancelJobsJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("VATCODELIST"))
                    jsHandler = new VATCodesJSONHandler(_context);
                else if (parsedRes.DataType.equalsIgnoreCase("UNLINKJOBS"))
                    jsHandler = new UnlinkJobJSONHandler(_context);
                else
                {
                    // An unknown type ends the receive loop, so any data the server sends after it
                    // is not read in this session.
                    displayError("Unknown Command Received from Server [" + parsedRes.DataType + "]", "");
                    isMoreData = false;
                }

                if (jsHandler != null)
                {
                    handleIncomingData(jsHandler, parsedRes.Data);
                }
            }
            else
            {
                // A socket timeout or no-data failure ends the loop. Any other failure code keeps
                // reading, so for example a single bad read is logged and the next command is
                // still fetched.
                isMoreData = reply.getFailureCode() != DataModule.ErrorCodes.errSocketTimeout && reply.getFailureCode() != DataModule.ErrorCodes.errNoDataReceived;
                _strLastError = "getNextCommand Failed\n\n" + reply.getFailureReason();

                ErrorMessage e = new ErrorMessage(reply.getFailureReason(), reply.getFailureCode());
                // contains and indexOf use ErrorMessage.equals, which compares messages only. The
                // same message with a different code is therefore counted under the first code
                // seen.
                if (errorMessages.contains(e))
                {
                    errorMessages.get(errorMessages.indexOf(e)).incrementOccurence();
                }
                else
                    errorMessages.add(e);
            }
        }

        // Example: one failure seen twice and another seen once give a header, then "Code:
        // <code>", a newline and the message followed by " (x2)", then the second entry with no
        // count suffix.
        if (!errorMessages.isEmpty())
        {
            StringBuilder builder = new StringBuilder();
            builder.append("Update completed with the following errors:");

            for (ErrorMessage e : errorMessages)
            {
                builder.append("\n\n");
                builder.append("Code: ");
                builder.append(e.getFailureCode());
                builder.append("\n");
                builder.append(e.getMessage());
                if (e.getOccurences() > 1)
                {
                    builder.append(" (x");
                    builder.append(e.getOccurences());
                    builder.append(")");
                }
            }

            displayError(builder.toString(), "");
        }
    }

    /**
     * Configures the handler to write to the database and report progress through this object
     * before parseJSON consumes the data. The empty progress message clears the previous status
     * line first.
     */
    private void handleIncomingData(MBSJSONHandler jsHandler, JSONObject data) throws JSONException
    {
        updateProgress("");
        jsHandler.directToDB();
        jsHandler.showProgress(this);
        jsHandler.parseJSON(data);
    }

    /**
     * Public so that job lists can also be processed from outside the receive loop. The job type
     * tells the handler whether the list holds cash jobs (NEWCALL) or callouts.
     */
    public void handleIncomingCallsList(JSONObject jsonData, JobJSONHandler.JOBTYPE jobType) throws JSONException
    {
        updateProgress("Processing new Jobs");

        JobJSONHandler jobList = new JobJSONHandler(_context);
        jobList.directToDB();
        jobList.showProgress(this);
        jobList.setJobType(jobType);
        jobList.parseJSON(jsonData);
        // The ACK reports success only when no job in the list failed. It is sent right after
        // parsing, before the notification and error report.
        _sock.sendACK(!jobList.isFailedJobs());

        // The new-job notification is raised only when at least one job was processed, so a list
        // where every job failed gives no notification.
        int iJobs = jobList.getNumberOfJobsProcessed();
        if (iJobs > 0)
        {
            OnCallLib.displayNewJobNotification(_context, iJobs);
        }

        // Each failed job adds a line of the form "<call number> [<reason>]" under a single
        // header, and all of them are shown in one error.
        if (jobList.isFailedJobs())
        {
            ArrayList<JobJSONHandler.JobFailureReason> jfr = jobList.getFaildJobs();
            StringBuilder errorBuilder = new StringBuilder();
            errorBuilder.append("Failed to process the following jobs:\n");
            for (int i=0; i<jfr.size(); i++)
            {
                JobJSONHandler.JobFailureReason item = jfr.get(i);
                errorBuilder.append("\n");
                errorBuilder.append(item.getFormattedCallNo());
                errorBuilder.append(" [");
                errorBuilder.append(item.getFailureReason());
                errorBuilder.append("]");
            }

            displayError(errorBuilder.toString(), "");
        }
    }

    /**
     * Groups receive failures by message text for the summary. Each instance starts with a count
     * of one, and repeats only raise that count.
     */
    private class ErrorMessage
    {
        private final String Message;
        private final long FailureCode;
        /**
         * The only mutable field. It is raised by incrementOccurence when an equal message arrives
         * again.
         */
        private int Occurences;

        public ErrorMessage(String message, long failureCode)
        {
            this.Message = message;
            this.FailureCode = failureCode;
            this.Occurences = 1;
        }

        public int getOccurences()
        {
            return this.Occurences;
        }
        public String getMessage()
        {
            return this.Message;
        }
        public void incrementOccurence()
        {
            this.Occurences++;
        }
        public long getFailureCode() { return this.FailureCode; }

        /**
         * Equality uses the message text only and ignores FailureCode, which is what merges
         * repeated messages in the error list.
         */
        @Override
        public boolean equals(Object obj)
        {
            boolean b = false;
            if (obj instanceof ErrorMessage)
            {
                ErrorMessage em = (ErrorMessage)obj;
                b = em.getMessage().equals(this.Message);
            }

            return b;
        }
    }
}
