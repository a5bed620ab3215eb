/*
 * Marks server responses to real-time requests and adds nothing to ServerResponse.
 */
package com.evtator.mbsjson.realtime;

import com.evtator.mbsjson.jsonhandling.ServerResponse;

public abstract class RealTimeResponse extends ServerResponse {

}
