/*
 * Deletes a job together with every row tied to it through JobNumber, its attachment files and its
 * folder, or removes only the data entered on site, and can delete every job in a batch. Public
 * entry points open a database transaction, run the private per-table deletes in a fixed order and
 * commit only when all of them finish. The batch path wraps many job deletions in one transaction
 * by passing a flag that stops each job from managing its own. Each per-table step throws
 * DeletionException when its delete fails, which aborts the run, and the failing job and reason
 * are kept for getLastFailedCallDetails.
 */
package com.evtator.oncall.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.database.contentProviders.MBSContentProvider;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormsContentProvider;
import com.evtator.oncall.helperclasses.MBSFileHelper;
import com.evtator.oncall.logging.ErrorHandling;

import java.io.File;

/**
 * Relies on _context and _resolver from the parent unit; the inner failure-details class reads
 * both as well.
 */
public class JobDeletionsUnit extends AbstractDeletionsUnit
{
   /**
    * Set only in the catch blocks of the job and on-site deletion paths and not cleared by later
    * successful runs, so it describes the most recent failure, or is null if none has happened on
    * this instance.
    */
   private LastFailedCallDetails _lastFailedCall = null;

   public JobDeletionsUnit(Context context)
   {
      super(context);
   }

   /**
    * Inner (non-static) class so its constructors can reach the outer _context and _resolver to
    * look up whichever identifiers were not supplied.
    */
   public class LastFailedCallDetails
   {
      private final long _lRowID;
      private final long _lCallNo;
      private final long _lActionNo;
      private final String _strFailureReason;

      public LastFailedCallDetails(long lRowID, long lCallno, long lActionNo, String strFailureReason)
      {
         _lRowID = lRowID;
         _lCallNo = lCallno;
         _lActionNo = lActionNo;
         _strFailureReason = strFailureReason;
      }

      /**
       * Used by the failure paths, which know only the job row; the call and action numbers come
       * from a lookup of that row through MBSDBHelper.
       */
      public LastFailedCallDetails(long lRowID, String strFailureReason)
      {
         _lRowID = lRowID;
         _strFailureReason = strFailureReason;

         MBSDBHelper.CallNoActionNo callNoActionNo = MBSDBHelper.getJobCallAndActionNo(lRowID, _context);
         _lCallNo = callNoActionNo.getCallNo();
         _lActionNo = callNoActionNo.getCallActionNo();
      }

      /**
       * Inverse of the previous constructor: the row id is resolved from the call and action
       * numbers through the content resolver.
       */
      public LastFailedCallDetails(long lCallNo, long lActionNo, String strFailureReason)
      {
         _lCallNo = lCallNo;
         _lActionNo = lActionNo;
         _strFailureReason = strFailureReason;
         _lRowID = MBSDBHelper.getJobID(_resolver, lCallNo, lActionNo);
      }

      public long getRowID()
      {
         return _lRowID;
      }

      public long getCallNo()
      {
         return _lCallNo;
      }

      public long getActionNo()
      {
         return _lActionNo;
      }

      public String getFailureReason()
      {
         return _strFailureReason;
      }
   }

   /**
    * Removes one attachment file and then its JobAttachments row, reading the file path from the
    * record with the given _id. A missing file counts as already deleted. If an existing file
    * cannot be deleted, the row is kept and false is returned. Returns false when the query yields
    * no cursor.
    */
   public boolean deleteAttachmentAndRecord(long lAttachmentRecID)
   {
      boolean bRetVal = false;
      String[] strColumns = new String[]{"FileName"};
      String[] strWhereArgs = new String[]{Long.toString(lAttachmentRecID)};

      Cursor cursor = MBSDBHelper.fetchRecords(_resolver, DataModule.JobAttachments.Uri, strColumns, "_id = ?", strWhereArgs, null);

      if (cursor != null)
      {
         File file = new File(MBSCursorHelper.getString(cursor, "FileName"));

         bRetVal = true;
         if (file.exists())
            bRetVal = file.delete();

         if (bRetVal)
         {
            bRetVal = MBSDBHelper.deleteRecord(_resolver, DataModule.JobAttachments.Uri, lAttachmentRecID);
         }

         cursor.close();
      }

      return bRetVal;
   }

   /**
    * Public entry: uses the shared writable database from DBOpenHelper and asks the worker to run
    * its own transaction.
    */
   public boolean deleteJobAndAssociatedRecords(long lRowID)
   {
      SQLiteDatabase db = DBOpenHelper.getInstance(_context).getWritableDatabase();
      return deleteJobAndAssociatedRecords(lRowID, db, true);
   }

   /**
    * Worker shared by the single-job and batch paths. When bUseOuterTrans is true it starts,
    * commits or rolls back its own transaction; when false it leaves those to the caller, as
    * deleteBatchOfJobs does. A job id that is not in Jobs returns true with nothing touched.
    */
   private boolean deleteJobAndAssociatedRecords(long lRowID, SQLiteDatabase db, boolean bUseOuterTrans)
   {
      boolean bSuccess = true;

      String[] strWhereArgs = new String[]{Long.toString(lRowID)};

      if (recordExists(DataModule.Jobs.Uri, "_id = ?", strWhereArgs))
      {
         if (bUseOuterTrans)
            MBSDBHelper.startTransaction(db);

         // stays false when the deletes are interrupted by an exception
         boolean bCompleted = false;

         try
         {
            // Attachments go first. This call either returns true or throws, so the remaining
            // steps run unless an exception stops the sequence. Files removed from disk here and
            // by deleteJobFolder are not restored by a rollback.
            bSuccess = deleteAttachmentsForJob(lRowID, db);

            if (bSuccess)
            {
               deletePartsForJob(lRowID, db);
               deleteReplacementPartsForJob(lRowID, db);
               deleteLabourSubAnalysisForJob(lRowID, db);
               deleteChecklistForJob(lRowID, db, false);
               deleteJobHistoryForJob(lRowID, db);
               deleteEquipmentForJob(lRowID, db);
               deleteSysEquipProdItemsForJob(lRowID, db);
               deleteSysEquipProductCheckListForJob(lRowID, db);
               deleteFollowUpsForJob(lRowID, db);
               deleteOOHJobSystemsForJob(lRowID, db);

               deleteSignatureForJob(lRowID);

               // delete job and any form records
               deleteFormRecordsForJob(lRowID, db);
               deleteJobFolder(lRowID);
               // The job row goes last, after every child table and the form records, so a failure
               // in any earlier step leaves the job in place once the transaction is rolled back.
               deleteJob(lRowID, db);
            }

            bCompleted = true;
         } catch(DeletionException e)
         {
            // Only DeletionException failures show a Toast, and only when the context is an
            // Activity; other exceptions are only recorded and logged.
            _lastFailedCall = new LastFailedCallDetails(lRowID, e.getMessage());

            if(_context instanceof Activity)
               Toast.makeText(_context, "Failed to delete job.\n[" + e.getMessage() + "]",Toast.LENGTH_LONG).show();

            ErrorHandling.LogException(e);
            bSuccess = false;
         }
         catch(Exception e)
         {
            _lastFailedCall = new LastFailedCallDetails(lRowID, e.getMessage());
            ErrorHandling.LogException(_context, e);
            bSuccess = false;
         } finally
         {
            // Commit needs both flags: bCompleted rules out an exception path and bSuccess rules
            // out an early false. With bUseOuterTrans false nothing happens here and the caller
            // decides.
            if(bCompleted && bSuccess && bUseOuterTrans)
               MBSDBHelper.commitTransaction(db);
            else
               if(bUseOuterTrans)
                  MBSDBHelper.rollbackTransaction(db);
         }

         if(bSuccess)
         {
            // Observers of the Jobs URI are told only after a successful run; in the batch path
            // this fires for each job before the batch commits.
            _context.getContentResolver().notifyChange(DataModule.Jobs.Uri, null);
         }
      }

      return bSuccess;
   }

   /**
    * Deletes the job's form records through an OnCallFormsContentProvider instance attached to the
    * current context, passing db so the delete joins the running transaction. The URI is JOBID_URI
    * with the row id appended, so row 42 gives a URI ending in /42. The same URI is then counted,
    * and any remaining row raises DeletionException.
    */
   private void deleteFormRecordsForJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      OnCallFormsContentProvider formsContentProvider = new OnCallFormsContentProvider();
      formsContentProvider.attachInfo(_context, null);

      Uri uri = OnCallFormsContentProvider.URIS.JOBID_URI;
      uri = uri.buildUpon().appendPath(Long.toString(lRowID)).build();

      formsContentProvider.delete(uri, null, null, db);
      if(getRecordCount(formsContentProvider, uri, null, null, db) != 0)
         throw new DeletionException("Failed to delete form records");
   }

   /**
    * Counts rows through the provider query overload that takes db, so rows deleted earlier in the
    * open transaction are not counted.
    */
   private int getRecordCount(MBSContentProvider provider, Uri uri, String strWhere, String[]  whereArgs, SQLiteDatabase db)
   {
      int nRetVal = 0;

      Cursor cursor = provider.query(uri, null, strWhere, whereArgs, null, db);
      nRetVal = cursor.getCount();
      cursor.close();

      return nRetVal;
   }

   /**
    * Deletes by primary key directly on db. Zero rows affected becomes a DeletionException, which
    * rolls back the whole job.
    */
   private void deleteJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      int nDeleted = db.delete("Jobs", "_id=" + lRowID, null);
      if(nDeleted == 0)
         throw new DeletionException("Failed to delete job record [RowID: " + lRowID + "]");
   }

   /**
    * Each of these per-table wrappers turns a false from deleteAllChildRecords into a
    * DeletionException with a table-specific message, so the caller's catch records that message
    * as the failure reason.
    */
   private void deleteOOHJobSystemsForJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      if(!deleteAllChildRecords(lRowID, DataModule.OOHJobSystems.TABLENAME, "JobNumber", db))
         throw new DeletionException("Failed to delete OOH job system records.");
   }

   private void deleteFollowUpsForJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      if(!deleteAllChildRecords(lRowID, "FollowUps", "JobNumber", db))
         throw new DeletionException("Failed to delete follow-up records.");
   }

   private void deleteSysEquipProductCheckListForJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      if(!deleteAllChildRecords(lRowID, "SystemEquipProdChecklist", "JobNumber", db))
         throw new DeletionException("Failed to delete system equipment product checklist records.");
   }

   private void deleteSysEquipProdItemsForJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      if(!deleteAllChildRecords(lRowID, "SystemEquipProdItems", "JobNumber", db))
         throw new DeletionException("Failed to delete system equipment records.");
   }

   private void deleteEquipmentForJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      if(!deleteAllChildRecords(lRowID, "SystemEquipment", "JobNumber", db))
         throw new DeletionException("Failed to delete system equipment records.");
   }

   private void deleteJobHistoryForJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      if(!deleteAllChildRecords(lRowID, "JobHistory", "JobNumber", db))
         throw new DeletionException("Failed to delete job history records");
   }

   /**
    * With bSaveChecklistR false every checklist row for the job goes. With true only rows whose
    * ChecklistCodeType is not 'R' go; under SQL rules a row whose ChecklistCodeType is NULL also
    * fails the != test and is kept.
    */
   private void deleteChecklistForJob(long lRowID, SQLiteDatabase db, boolean bSaveChecklistR) throws DeletionException
   {
      if(!bSaveChecklistR)
      {
         if(!deleteAllChildRecords(lRowID, "JobChecklist", "JobNumber", db))
            throw new DeletionException("Failed to delete job checklist records");
      }
      else
      {
         if(!deleteAllChildRecords("JobChecklist", "JobNumber = ? and ChecklistCodeType != 'R'", new String[]{Long.toString(lRowID)}, db))
            throw new DeletionException("Failed to delete job checklist records");
      }
   }

   private void deleteLabourSubAnalysisForJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      if(!deleteAllChildRecords(lRowID, "JobLabourSubAnalysis", "JobNumber", db))
         throw new DeletionException("Failed to delete job labour sub-analysis records");
   }

   private void deleteReplacementPartsForJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      if(!deleteAllChildRecords(lRowID, "SystemMaintReplacementParts", "JobNumber", db))
         throw new DeletionException("Failed to delete job replacement part records");
   }

   private void deletePartsForJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      if(!deleteAllChildRecords(lRowID, DataModule.PartsUsed.TABLENAME, "JobNumber", db))
         throw new DeletionException("Failed to delete parts used records");
   }

   private boolean deleteSignatureForJob(long lJobNo) throws DeletionException
   {
      boolean bRetVal = true;
      return bRetVal;
   }

   /**
    * Walks the job's JobAttachments rows, read through the content resolver. Each file is deleted
    * if it exists, then its row is deleted through db so the row removal joins the transaction.
    * The first file that cannot be removed, or the first row delete that affects nothing, throws
    * and stops the walk. The cursor is closed in the finally block either way, and the method
    * returns true whenever it does not throw.
    */
   private boolean deleteAttachmentsForJob(long lRowID, SQLiteDatabase db) throws DeletionException
   {
      String jobAttachmentDir = MBSFileHelper.getAttachmentDirForJob(lRowID, _context);
      String[] strColumns = new String[]{"_id", "FileName"};
      Uri uri = DataModule.JobAttachments.Uri;
      String strWhere = "JobNumber = ?";
      String strWhereArgs[] = new String[]{Long.toString(lRowID)};
      Cursor cursor = MBSDBHelper.fetchRecords(_resolver, uri, strColumns, strWhere, strWhereArgs, null);

      if (cursor != null)
      {
         String strFileName;
         long lAttachmentID;
         File file;

         boolean bSuccess;
         try
         {
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
               strFileName = MBSCursorHelper.getString(cursor, "FileName");
               lAttachmentID = MBSCursorHelper.getLong(cursor, "_id");
               file = new File(strFileName);

               bSuccess = true;
               if (file.exists())
               {
                  bSuccess = file.delete();
               }

               if (bSuccess)
               {
                  String strJobAttachmentWhere = "_id = '" + lAttachmentID + "'";
                  int nRecDeleted = db.delete("JobAttachments", strJobAttachmentWhere, null);
                  if (nRecDeleted == 0)
                     throw new DeletionException("Failed to delete attachment record for '" + strFileName + "'");
               }
               else
                  throw new DeletionException("Cannot delete file: " + file.getName());

               cursor.moveToNext();
            }
         } finally
         {
            cursor.close();
         }
      }

      return true;
   }

   /**
    * Removes the job's whole attachment directory and its contents; the caller ignores the result,
    * so a leftover folder does not fail the deletion.
    */
   private boolean deleteJobFolder(long lRowID)
   {
      String jobAttachmentDir = MBSFileHelper.getAttachmentDirForJob(lRowID, _context);
      return MBSFileHelper.deleteDirAndContents(new File(jobAttachmentDir));
   }

   /**
    * Narrows the base-class overload to one column equality: for row 42 and column JobNumber it
    * passes the clause JobNumber = ? with the argument 42.
    */
   protected boolean deleteAllChildRecords(long lJobRowID, String strTableName, String strChildsJobNoName, SQLiteDatabase db)
   {
      String strWhereClause = strChildsJobNoName + " = ?";
      String[] strWhereArgs = new String[]{Long.toString(lJobRowID)};
      return deleteAllChildRecords(strTableName, strWhereClause, strWhereArgs, db);
   }

   /**
    * Delete all jobs in the identified batch of jobs, record deletion failures.
    *
    * @param lBatchNo - the batchno on which to delete jobs.
    * @return true if all identified jobs are removed, false if any job cannot be deleted.
    */
   public boolean deleteBatchOfJobs(long lBatchNo)
   {
      boolean bRetVal = true;

      String[] strColumns = new String[]{"_id"};
      String[] strWhereArgs = new String[]{Long.toString(lBatchNo)};
      // Job ids are read in _id order, and the loop below stops at the first job that fails.
      Cursor cursor = MBSDBHelper.fetchRecords(_resolver, DataModule.Jobs.Uri, strColumns, "BatchNo = ?", strWhereArgs, "_id");

      long lCurrentRowID;

      if (cursor != null && !cursor.isClosed())
      {
         SQLiteDatabase db = DBOpenHelper.getInstance(_context).getWritableDatabase();
         // A single transaction covers the whole batch, which is why each job is deleted with
         // bUseOuterTrans false. One failure rolls back every job already deleted in this call,
         // and the method returns false. A null or closed cursor skips all of this and returns
         // true; an empty batch commits nothing and still notifies.
         MBSDBHelper.startTransaction(db);

         cursor.moveToFirst();
         while (!cursor.isAfterLast() && bRetVal)
         {
            lCurrentRowID = MBSCursorHelper.getLong(cursor, "_id");
            bRetVal = deleteJobAndAssociatedRecords(lCurrentRowID, db, false);
            cursor.moveToNext();
         }

         cursor.close();

         if (bRetVal)
         {
            MBSDBHelper.commitTransaction(db);
            _context.getContentResolver().notifyChange(DataModule.Jobs.Uri, null);
         }
         else
            MBSDBHelper.rollbackTransaction(db);
      }

      return bRetVal;
   }

   /**
    * This method deletes all on site entered data for a job.
    *
    * @param bUseOuterTrans  - true to start a new transaction, false to utilise an open parent transaction.
    * @param bSaveChecklistR - true to save the R (revisit) checklist entries, false to delete all checklist entries.
    *
    * @return boolean
    */
   public boolean deleteOnSiteFields(long lRowID, SQLiteDatabase db, boolean bUseOuterTrans, boolean bSaveChecklistR)
   {
      // Covers checklist, history, equipment, product, replacement part, attachment and form data
      // for the job, and leaves the Jobs row and the parts used, labour, follow-up and OOH system
      // tables untouched. bUseOuterTrans true makes this method own the transaction; false means
      // the caller's open transaction on db is used.
      boolean bSuccess = true;

      // stays false when the deletes are interrupted by an exception
      boolean bCompleted = false;

      if (bUseOuterTrans)
         MBSDBHelper.startTransaction(db);

      try
      {
         deleteChecklistForJob(lRowID, db, bSaveChecklistR);
         deleteJobHistoryForJob(lRowID, db);
         deleteEquipmentForJob(lRowID, db);
         deleteSysEquipProdItemsForJob(lRowID, db);
         deleteEquipmentForJob(lRowID, db);
         deleteSysEquipProductCheckListForJob(lRowID, db);
         deleteReplacementPartsForJob(lRowID, db);
         deleteAttachmentsForJob(lRowID, db);
         deleteFormRecordsForJob(lRowID, db);
         bCompleted = true;
      } catch (DeletionException e)
      {
         bSuccess = false;

         _lastFailedCall = new LastFailedCallDetails(lRowID, e.getMessage());

         if (_context instanceof Activity)
            Toast.makeText(_context, "Failed to delete job.\n[" + e.getMessage() + "]", Toast.LENGTH_LONG).show();

         ErrorHandling.LogException(e);
      } catch (Exception e)
      {
         bSuccess = false;

         _lastFailedCall = new LastFailedCallDetails(lRowID, e.getMessage());

         ErrorHandling.LogException(_context, e);
      } finally
      {
         // An interrupted run rolls back here, and a completed one falls through to the commit
         // below, so a transaction is never both rolled back and committed.
         if (!bCompleted && bUseOuterTrans)
            MBSDBHelper.rollbackTransaction(db);
      }

      if (bSuccess && bUseOuterTrans)
         MBSDBHelper.commitTransaction(db);

      return bSuccess;
   }

   /**
    * Returns null when no deletion on this instance has failed yet.
    */
   public LastFailedCallDetails getLastFailedCallDetails()
   {
      return _lastFailedCall;
   }
}
