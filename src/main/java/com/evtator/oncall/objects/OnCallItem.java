/*
 * Abstract base for the record types that are saved into local tables. Each subclass supplies
 * getContentVals, and the base writes those values through an InsertHelper's replace, an
 * insert-or-replace. The base also holds the last edit date-time, stored as a long, and an
 * equipment number that defaults to 0.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.evtator.mbsjson.jsonhandling.ServerResponse;
import com.evtator.mbsobjects.MBSDateTime;

import org.json.JSONObject;

public abstract class OnCallItem extends ServerResponse
{
	  protected MBSDateTime LastEditDateTime = new MBSDateTime();
	  protected int EquipmentNo = 0;
	  
	  public abstract ContentValues getContentVals();
	  
	  public boolean addToDB(DatabaseUtils.InsertHelper ih) 
	  {
          boolean success = true; 
         
          // A -1 from the insert, whether from a failed replace or from null values, is reported
          // as false.
          if (addToDBGetRowID(ih) == -1)
              success = false;

          return success;
	  }
	  
	  public long addToDBGetRowID(DatabaseUtils.InsertHelper ih) 
	  {
		  ContentValues cv = this.getContentVals();
		  
		  // If a subclass returns null values, the database is not touched and -1 is returned.
		  if (cv != null)
			  return ih.replace(cv);
          else 
        	  return -1;
	  }
	  
	  public void setLastEditDateTime(String date, String time)
	  {
		   // The date and time are joined with "T" into one XML-style date-time string before
		   // parsing.
		   this.LastEditDateTime.setFromXMLDateTime(date + "T" + time);
	  }

	  public void setLastEditDateTime(MBSDateTime dt)
	  {
		   // Only the year, month and day are taken from dt; its time of day is not passed on.
		   this.LastEditDateTime.setDate(dt.year(),dt.month(), dt.monthDay());
	  }

	  
	  public void setEquipmentNo(int eqNo)
	  {
		  this.EquipmentNo = eqNo;
	  }
	  
	  public int getEquipmentNo()
	  {
		  return this.EquipmentNo;
	  }
	  
      public long getLastEditDateTime() 
      {
            // Converts the date-time into the long that is written to the LastEditDateTime column.
            return this.LastEditDateTime.toDBStorageVal();
      } 
      
      	public String toString()
      	{
			return "OnCallItem [LastEditDateTime=" + LastEditDateTime + "]";
		}
  
  	  
  	  /**
  	   * Always returns false and reads nothing from the object.
  	   */
  	  @Deprecated
	  public boolean importJSON(JSONObject jObj)
	  {
		  return false;
	  }
}
