/*
 * Static helpers that write messages to the Android log under the tag "OnCall" and can also show
 * an alert dialog. The LogError overloads all lead into the three-argument form; the message-only
 * form passes a null context and no dialog. LogException builds a multi-line report and logs it
 * without a dialog. The report holds a blank separator, a heading with an optional extra message,
 * a summary of the first application frame, and a filtered stack trace between start and end
 * markers. The context overload of LogException also shows a dialog with only the short summary.
 * Both trace builders keep only frames whose class name contains "com.evtator".
 */
package com.evtator.oncall.logging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.evtator.oncall.MBSGlobals;

public class ErrorHandling
{
    private static final String WHITESPACE = "  ";
	/**
	 * Uses the platform's line separator, so reports break lines the way the device expects.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator");

	public static void LogError(Context context, String message, boolean displayDialog)
    {
    	Log.e("OnCall", message);
    	// When no dialog is wanted, the context is never used, which is why LogError(String) can
    	// pass null.
    	if (displayDialog)
    	{
        	AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        	alertDialog.setTitle("An Error Occurred!");
 
        	// Setting Dialog Message
        	alertDialog.setMessage(message);
        	
        	// Setting OK Button
        	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	            // The listener is empty, so tapping OK only closes the dialog.
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
        	alertDialog.show();    		
    	}
    }

	public static void LogError(Context context, String message)
    {
    	LogError(context, message, true);
    }
	
	public static void LogError(String message)
    {
    	LogError(null, message, false);
    }

	
    public static void LogException(Exception e, String additionalMessage)
    {
    	StringBuilder sb = new StringBuilder();
    	
    	sb.append(NEW_LINE + " " + NEW_LINE);
    	
    	sb.append("An exception occurred");
    	// additionalMessage must not be null; a blank or whitespace-only value leaves out the
    	// bracketed part, while "sync" gives "An exception occurred (sync)".
    	if (!additionalMessage.trim().equals(""))
    		sb.append(" (" + additionalMessage + ")");
    	sb.append(NEW_LINE);
    	// Indents the summary with two spaces so it lines up with the frames listed below it.
    	sb.append(getFirstStackTraceElement(e, WHITESPACE) + NEW_LINE);
    	sb.append("###MBS Stack Trace Start##" + NEW_LINE);
    	sb.append(getCustomStackTrace(e));
    	
    	sb.append("###MBS Stack Trace End##");
    	
    	LogError(sb.toString());
    }
    
    public static void LogException(Exception e)
    {
    	LogException(e, "");
    }

    public static void LogException(Context context, Exception e)
    {
    	// The full report goes to the log first; the dialog then shows only the short summary,
    	// without padding.
    	LogException(e);
    	AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    	alertDialog.setTitle("An Error Occurred!");

    	// Setting Dialog Message
    	alertDialog.setMessage(getFirstStackTraceElement(e, ""));
    	
    	// Setting OK Button
    	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    	alertDialog.show();    		
    }
    
    public static void LogDebug(String message)
    {
    	Log.d("OnCall", message);
    }
    
    public static void LogInfo(String message)
    {
    	Log.i("OnCall", message);
    }
    
    public static String getCustomStackTrace(Throwable aThrowable) 
    {
    	final String NL = System.getProperty("line.separator");

        StringBuilder result = new StringBuilder();
        result.append(aThrowable.toString());
        result.append(NL);
        // only frames from the app's own packages, with the "com.evtator." prefix stripped
        for (StackTraceElement element : aThrowable.getStackTrace()){
        
            if (element.getClassName().contains("com.evtator")) 
            { 
                // 12 is the length of "com.evtator.", so "com.evtator.oncall.X" becomes
                // "oncall.X".
                result.append(WHITESPACE + element.getClassName().substring(12) + "." + element.getMethodName());
                // Each kept frame becomes one line, for example "  oncall.X.run (File: X.java,
                // Line: 42)".
                result.append(" (File: " + element.getFileName());
                result.append(", Line: " + Integer.toString(element.getLineNumber()) + ")");
                result.append(NL);
            }           
        }
        return result.toString();
    }
    
    public static String getFormattedExceptionString(Throwable e, String message)
    {
    	StringBuilder sb = new StringBuilder();
    	// message must not be null; an empty value leaves out the heading and its two line breaks.
    	if (!message.equals(""))
    		sb.append(message + NEW_LINE + NEW_LINE);
    	sb.append(getFirstStackTraceElement(e, ""));
    	return sb.toString();
    }
    
    
    private static CharSequence getFirstStackTraceElement(Throwable aThrowable, String pad)
    {
    	// The version number printed in the summary comes from the MBSGlobals singleton.
    	MBSGlobals g = MBSGlobals.getInstance();
    	
    	StringBuilder result = new StringBuilder();
        result.append(aThrowable.toString());
    	result.append(NEW_LINE);
    	result.append(NEW_LINE);
    	
    	for (StackTraceElement element : aThrowable.getStackTrace()){
        
            // Only the first matching frame is used, because of the break below; if no frame
            // matches, the result is just the exception text followed by two line breaks.
            if (element.getClassName().contains("com.evtator")) 
            { 
           		result.append(pad + "Version: " + g.getVersionNo()); result.append(NEW_LINE);
                result.append(pad + "Method: " + element.getMethodName());  result.append(NEW_LINE);
                result.append(pad + "File: " + element.getFileName());  result.append(NEW_LINE);
                result.append(pad + "Line: " + Integer.toString(element.getLineNumber()));
                break;
            }           
        }
        return result.toString();
    }
}
