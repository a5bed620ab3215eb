/*
 * Keeps JotForms rows, each a title and URL linked to a job id, using parameterised SQL run
 * through MBSDBHelper.executeSQL with the stored context. JotFormItem carries one row's values,
 * and map copies the current cursor row into one.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class JotFormStore
{
   Context _context;

   public JotFormStore(Context context)
   {
      _context = context;
   }
   public static class JotFormItem
   {
      public long Id;
      public long JobId;
      public String Title;
      public String Url;
   }

   /**
    * Id is not written; the table assigns _id.
    */
   public void Insert(JotFormItem item)
   {
      MBSDBHelper.executeSQL(
         "INSERT INTO JotForms (JobId, Title, Url) VALUES (?, ?, ?)",
         new String[]{Long.toString(item.JobId),item.Title,item.Url},
         _context);
   }
   /**
    * The row is matched on item.Id, so the item must come from a stored row.
    */
   public void Update(JotFormItem item)
   {
      MBSDBHelper.executeSQL(
         "UPDATE JotForms SET JobId = ?, Title = ?, Url = ? WHERE _id = ?",
         new String[]{Long.toString(item.JobId),item.Title,item.Url,Long.toString(item.Id)},
         _context);
   }
   /**
    * limit 1 keeps the check to one row, and moveToFirst is true only when a row exists.
    */
   public boolean HasAny(long jobId)
   {
      Cursor cursor = MBSDBHelper.executeSQL("SELECT * from JotForms WHERE JobId = ? limit 1", new String[]{Long.toString(jobId)}, _context);
      boolean bAny = cursor.moveToFirst();
      cursor.close();
      return bAny;
   }
   public void Delete(long jobId)
   {
      MBSDBHelper.executeSQL("DELETE FROM JotForms WHERE JobId = ?", new String[]{Long.toString(jobId)}, _context);
   }
   public void DeleteAll()
   {
      MBSDBHelper.executeSQL("DELETE FROM  JotForms", new String[0], _context);
   }
   /**
    * Reads the cnt alias of count(*) and returns 0 if no row comes back.
    */
   public int count()
   {
      Cursor cursor = MBSDBHelper.executeSQL("SELECT count(*) AS cnt from JotForms", new String[0], _context);
      int iCount = cursor.moveToFirst()?MBSCursorHelper.getInt(cursor, "cnt"):0;
      cursor.close();
      return iCount;
   }
   /**
    * Returns the open cursor; the caller must close it.
    */
   public Cursor getForJob(long jobId)
   {
      ArrayList<JotFormItem> items = new ArrayList<JotFormItem>();
      return MBSDBHelper.executeSQL("SELECT * from JotForms WHERE JobId = ?", new String[]{Long.toString(jobId)}, _context);
   }
   public ArrayList<JotFormItem> getAll()
   {
      ArrayList<JotFormItem> items = new ArrayList<JotFormItem>();
      Cursor cursor = MBSDBHelper.executeSQL("SELECT * from JotForms", new String[0], _context);

      // moveToFirst guards the do-while, so an empty table yields an empty list.
      if (cursor.moveToFirst()) {
         do {
            items.add(map(cursor));
         } while (cursor.moveToNext());
      }
      cursor.close();

      return items;
   }

   private JotFormItem map(Cursor cursor)
   {
      JotFormItem item = new JotFormItem();
      item.Id = MBSCursorHelper.getLong(cursor,"_id");
      item.JobId = MBSCursorHelper.getLong(cursor,"JobId");
      item.Title = MBSCursorHelper.getString(cursor,"Title");
      item.Url = MBSCursorHelper.getString(cursor,"Url");
      return item;
   }
}
