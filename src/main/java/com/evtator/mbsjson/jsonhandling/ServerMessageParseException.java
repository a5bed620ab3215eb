/*
 * Unchecked exception carrying a message about a server reply that failed to parse.
 */
package com.evtator.mbsjson.jsonhandling;

public class ServerMessageParseException extends RuntimeException {
	public ServerMessageParseException(String strErrorMessage) {
		super(strErrorMessage);
	}
}
