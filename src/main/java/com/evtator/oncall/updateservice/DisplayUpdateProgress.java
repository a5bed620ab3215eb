package com.evtator.oncall.updateservice;

/**
 * Receives the progress and error messages of an update session and of the JSON handlers it
 * runs.
 */
public interface DisplayUpdateProgress {

    void updateProgress(String strMessage);

    void displayError(String strMessage, String strFailureCode);
}
