/*
 * Base screen for one job attachment: it loads the attachment row by _id, shows the file name,
 * description and send-back flag, and lets the user edit the last two, save them, delete the
 * attachment, or open the file in another app. Subclasses provide the layout through
 * setContentView(), which onCreate calls before looking up the shared controls, and they may
 * extend fillData, which sets _strFilePath for them. fillData also records a DataSnapshot of the
 * loaded values, and saveRequired compares a fresh snapshot of the controls against it to decide
 * whether there are unsaved changes.
 */
package com.evtator.oncall.tabs.attachments;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.evtator.mbsactivities.AbstractDataSnapshot;
import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobDeletionsUnit;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.helperclasses.MBSFileHelper;
import com.evtator.oncall.helperclasses.MBSUriHelper;

import java.io.File;

public abstract class AttachmentDetails_Static extends MBSFragmentActivity {
    public enum MimeType {
        mtUnknown,
        mtImage,
        mtText
    }
    /**
     * Maps a file name to a coarse category from the top-level part of its MIME type: the
     * extension is lowercased, its first character is dropped, and the rest is looked up in the
     * platform MIME map. For example, a lookup giving "image/jpeg" yields mtImage, "text/plain"
     * yields mtText, and "application/pdf" or an unknown extension yields mtUnknown.
     */
    public static MimeType  getSimpleMimeType(String strFileName){
        MimeType mType = MimeType.mtUnknown;
        MimeTypeMap theMap = MimeTypeMap.getSingleton();
        String strExt = MBSFileHelper.getFileExt(strFileName).toLowerCase().substring(1);
        String strMIME = theMap.getMimeTypeFromExtension(strExt);
        //Set Mime Type
        if(strMIME != null){
            int iSlash = strMIME.indexOf("/");
            String simpleMime = strMIME.substring(0, iSlash);
            if(simpleMime.equalsIgnoreCase("image")) mType = MimeType.mtImage;
            else if(simpleMime.equalsIgnoreCase("text")) mType = MimeType.mtText;
        }
        return mType;
    }

    //Fields
    private final String [] _lstCols = new String [] {"_id", "FileName", "Description", "SendBackToOffice"};
    protected static final int LOADER_ATT_DETAILS = 10;
    private final Uri _uri = DataModule.JobAttachments.Uri;
    private final String _strFilter = "_id = ?";
    private TextView _txtFileName, _txtFileDesc;
    private CheckBox _chkSendToOffice;
    protected String _strFilePath;
    private File _theFile;
    private DataSnapshot _initialValues;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        _bIsJob = false;

        super.onCreate(savedInstanceState);

        // The subclass layout must be in place before the findViewById calls below, so it has to
        // contain edtFileName, edtFileDesc and chkSendToOffice.
        setContentView();

        //Setup the menu
        setMenu(R.menu.save_undo_delete);


        //Find the controls
        _txtFileName = (TextView) findViewById(R.id.edtFileName);
        _txtFileDesc= (TextView) findViewById(R.id.edtFileDesc);
        _chkSendToOffice = (CheckBox) findViewById(R.id.chkSendToOffice);

        //Initialise the loader
        String[] lArgs = new String [] {Long.toString(_lRowID)};
        // Loads the single attachment row whose _id matches _lRowID; results arrive in fillData
        // under LOADER_ATT_DETAILS.
        initLoader(LOADER_ATT_DETAILS, _uri, _lstCols, _strFilter, lArgs, null);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean bResult = super.onCreateOptionsMenu(menu);
        try{
            MenuItem mni = menu.findItem(R.id.mniDelete);
            MenuItemCompat.setShowAsAction(mni, MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        catch(java.lang.NoSuchMethodError er){
            //Version is too low to set the show as action feature - do nothing
        }
        return bResult;
    }

    public abstract void setContentView();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The base class gets the item first; delete is handled here only when the base reports
        // the item as not handled, and on success the screen closes.
        boolean bResult = super.onOptionsItemSelected(item);
        if(!bResult){
            if(item.getItemId() == R.id.mniDelete){
                JobDeletionsUnit deleteUnit = new JobDeletionsUnit(this);
                if(deleteUnit.deleteAttachmentAndRecord(_lRowID))
                    this.finish();
                else
                    Toast.makeText(this,"Failed to delete attachment", Toast.LENGTH_SHORT).show();
            }
        }
        return bResult;
    }

    @Override
    protected boolean saveRecord()  {
        ContentValues toUpdate = new ContentValues();
        toUpdate.put("Description", _txtFileDesc.getText().toString());
        toUpdate.put("SendBackToOffice", _chkSendToOffice.isChecked());
        // Only Description and SendBackToOffice are written; the file name is not editable on this
        // screen.
        return MBSDBHelper.updateRecord(getContentResolver(), toUpdate, _uri, _lRowID);
    }

    @Override
    protected boolean saveRequired()  {
        // Until fillData has loaded a row there is nothing to compare against, so no save is
        // reported.
        if(_initialValues == null) return false;
        String strDesc = _txtFileDesc.getText().toString();
        boolean bSendToOffice = _chkSendToOffice.isChecked();
        DataSnapshot ss = new DataSnapshot(strDesc, bSendToOffice);
        return !_initialValues.equals(ss);
    }

    public void LaunchClick(View v){
        launchFile();
    }

    /**
     * Builds a view intent whose MIME type comes from the file extension and whose data URI comes
     * from MBSUriHelper, grants read access on that URI, and starts it. A missing handler shows a
     * toast naming the extension and type, while any other exception, including one raised before
     * a row is loaded, is only printed.
     */
    private void launchFile(){

        try{
            //Initialise the MIME type
            MimeTypeMap theMap = MimeTypeMap.getSingleton();

            //Create the intent
            Intent install = new Intent(Intent.ACTION_VIEW);
            String	filePath0	= _theFile.getAbsolutePath().trim();
            File f = new File(filePath0);
            String strExt = MBSFileHelper.getFileExt(filePath0).toLowerCase();
            String mimeType = theMap.getMimeTypeFromExtension(strExt.substring(1));
            Uri data = MBSUriHelper.getUriForFile(this, f);
            install.setDataAndType(data,mimeType);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MBSUriHelper.grantReadPermission(this, install,  data);

            //launch the file:
            try{
                startActivity(install);
            }
            catch(ActivityNotFoundException e){
                Toast.makeText(this, "No handler for this type of file. [" + strExt + "/" + mimeType + "]", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }




    @Override
    protected void enableForm(boolean bEnabled) {
        _chkSendToOffice.setEnabled(bEnabled);
        _txtFileDesc.setEnabled(bEnabled);
    }

    @Override
    protected void fillData(int iLoaderID, Cursor curData) {
        // Rows from other loaders or an empty result leave the form and the snapshot untouched.
        if(iLoaderID == LOADER_ATT_DETAILS && MBSCursorHelper.hasRecords(curData)){
            curData.moveToFirst();
            _strFilePath = MBSCursorHelper.getString(curData, "FileName");
            _theFile = new File(_strFilePath);
            File attachmentFile = new File(_strFilePath);
            String attachmentName = attachmentFile.getName();

            _txtFileName.setText(attachmentName);
            String strDesc =  MBSCursorHelper.getString(curData, "Description");
            _txtFileDesc.setText(strDesc);
            boolean bSendToOffice = MBSCursorHelper.getBoolean(curData, "SendBackToOffice");
            _chkSendToOffice.setChecked(bSendToOffice);
            // Snapshot of the values as loaded; saveRequired compares the current controls against
            // it.
            _initialValues = new DataSnapshot(strDesc, bSendToOffice);
        }
    }

    @Override
    public boolean checkFormEnabled() {
        return true;
    }

    /**
     * Holds the two editable values, description and send-back flag, so two states can be compared
     * field by field in privateEquals.
     */
    class DataSnapshot extends AbstractDataSnapshot<DataSnapshot>{
        private final String _strDescription;
        private final boolean _bSendToOffice;
        public DataSnapshot(String strDescription, boolean bSendToOffice){
            _strDescription = strDescription;
            _bSendToOffice = bSendToOffice;
        }
        @Override
        public boolean privateEquals(DataSnapshot snapshot) {
            return _strDescription.equals(snapshot._strDescription) && _bSendToOffice == snapshot._bSendToOffice;
        }
    }

}
