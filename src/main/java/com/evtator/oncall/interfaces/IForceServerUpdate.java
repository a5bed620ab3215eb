/*
 * Declares one no-argument method for implementers to force a server update.
 */
package com.evtator.oncall.interfaces;

public interface IForceServerUpdate {
    void forceServerUpdate();
}
