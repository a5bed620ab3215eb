/*
 * Shows a start-up screen while the database is opened and old files are moved, then opens
 * MainForm and closes itself. A background thread waits for the splash time, then waits again
 * until two volatile flags shared with the UI thread clear. _bShowingError is set while a database
 * error dialog is up, and _bMovingFiles is set until the file-move task ends. The move runs in an
 * AsyncTask that shows a non-cancelable progress dialog and relays the helper's progress messages
 * to it.
 */
package com.evtator.oncall;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtator.oncall.MainPage.MainForm;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.helperclasses.MBSUpgradeFilesHelper;

public class SplashScreen extends Activity {
    // Splash screen timer
    protected boolean _active = true;
    protected volatile boolean _bShowingError = false;
    protected volatile boolean _bMovingFiles = false;
    /**
     * Minimum display time in milliseconds, which the SPLASH_TIME extra can override.
     */
    protected int _splashTime = 3000;

    TextView _lblTitle, _lblSubTitle, _lblVersion, _lblPhone, _lblUrl, _lblPrivacy, _lblCopyright, _lblBuilt;

    public static class ExtraFields {
        public static final String SPLASH_TIME = "SplashTime";
    }

    /**
     * Milliseconds counted so far; only SplashThread reads or writes it.
     */
    private int _waited = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the action bar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Try to set status bar to white
        Window window = this.getWindow();
        // This flag is required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.White));

        setContentView(R.layout.splash_screen);

        DBOpenHelper dbOpenHelper = DBOpenHelper.getInstance(this);
        dbOpenHelper.getReadableDatabase(); // This will cause the database to be created if it doesn't exist.

        // The error dialog holds the splash thread until OK clears _bShowingError.
        if (dbOpenHelper.isDBError()) {
            _bShowingError = true;
            AlertDialog.Builder adb = new AlertDialog.Builder( this);
            adb.setTitle("Database Error");
            adb.setMessage(dbOpenHelper.getDBError());
            adb.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _bShowingError = false;
                    }
                });
            adb.show();
        }

        SplashThread splashThread = new SplashThread();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Keeps 3000 ms if the extra is absent.
            _splashTime = bundle.getInt(ExtraFields.SPLASH_TIME, _splashTime);
        }
        // Set before the thread starts so it waits for the file move.
        _bMovingFiles = true;
        splashThread.start();

        MoveFilesThread moveFilesThread = new MoveFilesThread();
        // execute runs onPreExecute on this thread before returning, which shows the progress
        // dialog and sets the flag again.
        moveFilesThread.execute(0);

    }

    private class SplashThread extends Thread {
        @Override
        public void run() {
            try {
                // Counts in 100 ms steps, so 3000 ms takes 30 steps. Clearing _active ends this
                // wait early and stops the count.
                while(_active && _waited < _splashTime)
                {
                    sleep(100);
                    if(_active) {
                        _waited += 100;
                    }
                }
                // The following line will also wait for the "update progress screen" to go away.
                while ((_bShowingError || _bMovingFiles)) {
                    sleep(100);
                }
            } catch(InterruptedException e) {
                // do nothing
            } finally {
                // Placed in finally, so MainForm opens even if the wait is interrupted.
                Intent intent = new Intent(SplashScreen.this, MainForm.class);
                startActivity(intent);

                finish();
            }
            super.run();
        }
    }

    private class MoveFilesThread extends AsyncTask<Integer,String,Boolean> implements MBSUpgradeFilesHelper.IMoveFilesToNewLocationCallback  {
        ProgressDialog _prog;

        private void showUpdateProgScreen() {
            _prog = new ProgressDialog(SplashScreen.this);
            _prog.setTitle("Moving files to new location, please wait.");
            _prog.setMessage("");
            _prog.setCancelable(false);
            _prog.show();
        }

        private void killUpdateProgScreen() {
            if (_prog != null) {
                try {
                    _prog.dismiss();
                } catch (IllegalArgumentException e) {
                }
                _prog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            _bMovingFiles = true;
            showUpdateProgScreen();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The dialog is dismissed before the flag clears, so SplashThread cannot leave the
            // screen while the progress dialog is still up.
            killUpdateProgScreen();
            super.onPostExecute(aBoolean);
            _bMovingFiles = false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String strMesg = values[0];
            // Runs on the UI thread and receives the single message passed to publishProgress by
            // either callback below.
            _prog.setMessage(strMesg);

            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            MBSUpgradeFilesHelper upgradeHelper = new MBSUpgradeFilesHelper(SplashScreen.this);
            // When no old files exist the task ends at once; it returns true either way.
            if (upgradeHelper.oldFilesExist()) {
                upgradeHelper.moveFilesToNewLocation(this);
            }
            return true;
        }

        @Override
        public void copyingFile(String strFilePath) {
            String mesg = "Moving " + strFilePath;
            publishProgress(mesg);
        }

        @Override
        public void updatingDataCallBack(String strMessage) {
             publishProgress(strMessage);
        }
    }

}
