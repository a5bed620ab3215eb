/*
 * Opens the app's SQLite database, first copying a prebuilt file from the assets when none exists
 * on disk, and hands out one shared helper per database path through getInstance. Schema upgrades
 * are delegated to MBSDatabaseUpgrade, which reports failures back through setUpgradeError. When
 * an upgrade throws or a downgrade is requested, the old version is kept in _iUpdateVersionNo, and
 * the next getReadableDatabase or getWritableDatabase call writes it back, so the stored version
 * does not advance. onOpen and close adjust a static count of open connections.
 */
package com.evtator.oncall.database;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.evtator.oncall.GlobalApplication;
import com.evtator.oncall.database.databasestructure.MBSDatabaseUpgrade;
import com.evtator.oncall.helperclasses.MBSLogFiles;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBOpenHelper extends SQLiteOpenHelper implements MBSDatabaseUpgrade.IUpgradeError
{
	/**
	 * It is incremented by every onOpen and decremented by every close, across all helper
	 * instances.
	 */
	public static int _iOpenConnections = 0;
    private static DBOpenHelper _instance;
	private final Context _context;
	/**
	 * Raising this number makes the next open call onUpgrade with the stored version and this one.
	 */
	private static final int DB_VERSION = 59;
	
	public static String DB_NAME = "MobileData.DB";

    private String _strDBError = "";
    /**
     * -1 means nothing needs restoring; any other value is the version written back on the next
     * open.
     */
    private int _iUpdateVersionNo = -1;

    /**
     * This is empty because the schema comes from the asset file that copyDatabaseFile writes over
     * the newly created database.
     */
    @Override
    public void onCreate(SQLiteDatabase dbInterface)
    {
    }

    private DBOpenHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
        _context = context;
    }

    protected DBOpenHelper(Context context, int iDBVersion)
    {
        super(context, DB_NAME, null, iDBVersion);
        _context = context;
        copyDatabaseFile();
    }

    protected DBOpenHelper(Context context, boolean bCreateDB)
	{
        this(context);

        if (bCreateDB)
            copyDatabaseFile();

        Log.d("DBOpenHelper", "Creating DBOpenHelper()");
    }

    public static synchronized DBOpenHelper getInstance(Context context)
    {
        // The first caller's Context is kept for the life of the singleton.
        if (_instance == null)
            _instance = new DBOpenHelper(context, true);
        else
        {
            String strInstanceDBPath = _instance.getContext().getDatabasePath(DB_NAME).getPath();
            String strRequestedDBPath = context.getDatabasePath(DB_NAME).getPath();
            if (!strRequestedDBPath.equals(strInstanceDBPath))
            {
                // A different database path, such as one from another Context, gets a new helper
                // that is not stored, so each such call builds another one and copies the asset
                // file if that path has no database yet.
                return new DBOpenHelper(context, true);
            }
        }
        return _instance;
    }

    private Context getContext()
    {
        return _context;
    }

    public static synchronized DBOpenHelper getInstance()
    {
        return getInstance(GlobalApplication.getContext());
    }

	@Override
	public void onUpgrade(SQLiteDatabase dbInterface, int oldVersion, int newVersion)
	{
        MBSDatabaseUpgrade upGrade = new MBSDatabaseUpgrade(_context, dbInterface, this);
        try
        {
            upGrade.doNecessaryDBSchemaUpGrade(dbInterface, oldVersion, newVersion);
        }
        catch (SQLiteException e)
        {
            // Recording oldVersion makes checkSuccessfulUpgrade reset the version on the next
            // open, so that open sees an old version again and onUpgrade runs again.
            _iUpdateVersionNo = oldVersion;
        }
	}

    // Dont allow downgrading, the old version number is restored on the next open
    @Override
    public void onDowngrade(SQLiteDatabase dbInterface, int oldVersion, int newVersion)
    {
        _iUpdateVersionNo = oldVersion;
    }

    protected void copyDatabaseFile()
    {
		InputStream myInput = null;
		OutputStream myOutput = null;
		SQLiteDatabase dbInterface = null;
		
		try
		{
			boolean bDBExists = checkDataBaseExistence();
			
			if(!bDBExists)
			{
				Log.d("DB","*** Creating Database ***");
				MBSLogFiles.writeToLogFile(_context, MBSLogFiles.LogFiles.DB_LOG, "*** Creating Database ***");
				// Opening first lets SQLiteOpenHelper create the database file and its directory,
				// and the asset copy then overwrites that file.
				dbInterface = this.getReadableDatabase();
				myInput = _context.getAssets().open(DB_NAME);
		
				String outFileName = _context.getDatabasePath(DB_NAME).getPath();			
				myOutput = new FileOutputStream(outFileName);
	
				byte[] buffer = new byte[1024];
				int length;
				// The copy runs in 1024-byte chunks until read returns no more bytes.
				while((length = myInput.read(buffer))>0)
				{
					myOutput.write(buffer, 0, length);
				}
				Log.d("DB","*** Database created [" + outFileName + "] ***");
				MBSLogFiles.writeToLogFile(_context, MBSLogFiles.LogFiles.DB_LOG, "*** Database created [" + outFileName + "] ***");

				myOutput.flush();
				myOutput.close();
				myOutput = null;
				myInput.close();
				myInput = null;
			}
		}
		catch(FileNotFoundException ex)
		{
			Log.d("DB","FileNotFoundException [" + ex.getMessage() + "]");
			MBSLogFiles.writeToLogFile(_context, MBSLogFiles.LogFiles.DB_LOG, "Failed to create database [" + ex.toString() + "]");
		}
		catch(IOException ex)
		{
			Log.d("DB", "IOException [" + ex.getMessage() + "]");
			MBSLogFiles.writeToLogFile(_context, MBSLogFiles.LogFiles.DB_LOG, "Failed to create database [" + ex.toString() + "]");
		}
		finally
		{
			// Streams and the database handle are closed here whether or not the copy failed, and
			// errors while closing are ignored.
			try
			{
				if (myOutput != null)
				{
					myOutput.flush();
					myOutput.close();
					myOutput = null;
				}
				
				if (myInput != null)
				{
					myInput.close();
					myInput = null;
				}

				if (dbInterface != null && dbInterface.isOpen())
					dbInterface.close();
			}
            catch (Exception e)
            {
            }
		}
    }
 
    private boolean checkDataBaseExistence()
    {
    	return _context.getDatabasePath(DB_NAME).exists();
   }

   public boolean isDBError()
   {
       return !_strDBError.equals("");
   }

   public String getDBError()
   {
       return _strDBError;
   }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase()
    {
        SQLiteDatabase dbInterface = super.getReadableDatabase();

        // On Android O and later, write-ahead logging is switched off on the returned handle after
        // it is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            dbInterface.disableWriteAheadLogging();
        }

        // This runs after every open so that a pending version rollback from onUpgrade or
        // onDowngrade is applied.
        checkSuccessfulUpgrade(dbInterface);
        return dbInterface;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase()
    {
        SQLiteDatabase dbInterface = super.getWritableDatabase();
        checkSuccessfulUpgrade(dbInterface);
        return dbInterface;
    }

    @SuppressLint("NewApi")
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        _iOpenConnections++;
        super.onOpen(db);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onConfigure(SQLiteDatabase db)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setWriteAheadLoggingEnabled(true);
        super.onConfigure(db);
    }

    private void checkSuccessfulUpgrade(SQLiteDatabase dbInterface)
    {
        if (_iUpdateVersionNo != -1)
        {
            // Example: if an upgrade from 58 to 59 throws, _iUpdateVersionNo is 58, so the version
            // is set back to 58 and the flag returns to -1.
            dbInterface.setVersion(_iUpdateVersionNo);
            _iUpdateVersionNo = -1;
        }
    }

    @Override
    public void setUpgradeError(String strDBError)
    {
        // A non-empty message makes isDBError return true from then on, because nothing here
        // clears it.
        _strDBError = strDBError;
        MBSLogFiles.writeToLogFile(_context, MBSLogFiles.LogFiles.DB_LOG, "Failed to upgrade DB: " + strDBError);
    }

    @Override
    public synchronized void close()
    {
        _iOpenConnections--;
        super.close();
    }
}
