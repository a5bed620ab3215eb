/*
 * Activity with nothing to save: saveRequired is always false and saveRecord always reports
 * success.
 */
package com.evtator.mbsactivities;

abstract public class MBSFragmentActivity_NoSave extends MBSFragmentActivity
{
    @Override
    protected boolean saveRecord()
    {
        return true;
    }

    @Override
    protected boolean saveRequired()
    {
        return false;
    }

}
