/*
 * Holds a list of OnCallItem records. getItems hands back the list object itself, so changes made
 * through it show up here.
 */
package com.evtator.oncall.objects;

import java.util.ArrayList;

public class OnCallItemList 
{
    protected ArrayList<OnCallItem> theList = null;
    
    public OnCallItemList()
    {
    	theList = new ArrayList<OnCallItem>();
    }

    public ArrayList<OnCallItem> getItems()
    {
            return theList;
    }

    public void addItem(OnCallItem cf)
    {
            theList.add(cf);
    }
}
