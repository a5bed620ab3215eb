/*
 * Shows one signature field of a form as a caption and an image row, and lets the user capture or
 * clear the signature. A capture starts a signature activity. onActivityResult then decodes the
 * returned bytes and writes them as a PNG file in the job and form attachment directory. It stores
 * that file path in the field's Data column through the form fields content provider and mirrors
 * it into _record. Clearing deletes that file and blanks Data the same way, so saveRecord has
 * nothing left to do. fillData and privateSetEnabled keep the visible row and the button states in
 * step with whether an image loaded.
 */
package com.evtator.oncall.tabs.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.oncall.R;
import com.evtator.oncall.SignatureCaptureForm;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsContentProvider;
import com.evtator.oncall.helperclasses.MBSFileHelper;
import com.evtator.oncall.helperclasses.MBSImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FormsRowFragmentSignature extends FormsRowFragmentAbstract {

	/**
	 * Job and form row IDs, read from the arguments in onCreate; persistImage uses them to find
	 * the attachment directory.
	 */
	private long _lJobID;
	private long _lFormID;
	
	private ImageButton _btnClear;
	private ImageButton _btnTakeSignature;
	
	private TextView _lblCaption;
	private ImageView _image;
	private View _sigRow;
	
	private static final String ARG_JOBID = "jobid";
	private static final String ARG_FORMID = "formid";
	/**
	 * Request code matched in onActivityResult to recognise the signature activity's result.
	 */
	private static final int REQ_GET_SIG = 10;

	/**
	 * _bImageLoaded holds the result of the last fillData load; together with _bEnabled it decides
	 * which buttons are usable.
	 */
	private boolean _bEnabled = true, _bImageLoaded = false;
	
	public FormsRowFragmentSignature() {
		// Required empty public constructor
	}

	public static FormsRowFragmentSignature newInstance(FormRecord record, long lJobID, long lFormID, boolean enabled) {
		
		FormsRowFragmentSignature fragment = new FormsRowFragmentSignature();
		
		putArgs(fragment, record, enabled);
		
        // Adds the job and form IDs to the bundle filled by putArgs, so onCreate can read them
        // back when the fragment is recreated.
        Bundle args = fragment.getArguments();
        args.putLong(ARG_JOBID, lJobID);
        args.putLong(ARG_FORMID, lFormID);
        fragment.setArguments(args);
        
        return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			_lJobID = getArguments().getLong("jobid");
			_lFormID = getArguments().getLong("formid");
        }
	}
	
	private void fillData() {

		_lblCaption.setText(_record.getCaption());
		
        // Whether the image loads, not whether Data is empty, decides if the signature row is
        // shown.
        _bImageLoaded = MBSImageHelper.loadImage(_record.getData(), _image);
        
        if( _bImageLoaded )
        	_sigRow.setVisibility(View.VISIBLE);
        else
        	_sigRow.setVisibility(View.GONE);
        		
        privateSetEnabled();
	}
	
	private void TakeSignature() {

		String strCaption = _record.getCaption();
		Intent intent = SignatureCaptureForm.createIntentForForm(getActivity(), strCaption);
		// The result comes back to onActivityResult under REQ_GET_SIG.
		startActivityForResult(intent, REQ_GET_SIG);
			
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Cancelled captures, other request codes and a missing result intent leave the field
		// unchanged.
		if( requestCode == REQ_GET_SIG && resultCode == Activity.RESULT_OK && intent != null ) {
    	    byte[] bitmap = intent.getByteArrayExtra("IMAGE");
    	    Bitmap bm = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
    		
    		String strImagePath = persistImage(bm, "signature");
    		
    		ContentValues values = new ContentValues();
            values.put("Data", strImagePath);
            
            // Targets the single field row, e.g. record ID 42 gives ID_URI/42.
            Uri uri = OnCallFormFieldsContentProvider.URIS.ID_URI.buildUpon().appendPath(Long.toString(_record.getID())).build();
            
            getActivity().getContentResolver().update( uri, values, null, null );
           
            // Keeps the in-memory record equal to the stored value so fillData loads the new file.
            _record.setData(strImagePath);
            
            fillData();
            
            updateMandatoryIcon();
		}
		
		// Passed on for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, intent);
	}	
	
	private String persistImage(Bitmap bitmap, String filename) {
		
	    String strPath = MBSFileHelper.getFormAttachmentDirForJob(_lJobID, _lFormID, getActivity());
	    String strImagePath = "";
	    File dir = new File(strPath);
	    // The name depends only on the field ID, so recapturing field 42 overwrites
	    // field_42_signature.png rather than adding a file.
	    File imageFile = new File(dir, "field_" + _record.getID() + "_" + filename + ".png");

	    OutputStream os;
	    try {
	        os = new FileOutputStream(imageFile);
	        // PNG is lossless, so the quality value 100 has no effect here.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
	        os.flush();
	        os.close();
	        
	        // Set only after the write succeeds; on any exception the empty string is returned and
	        // stored as the field's Data.
	        strImagePath = imageFile.getPath();
	    } catch (Exception e) {
	        Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
	    }
	 
		return strImagePath;
	}
	
	@Override
	protected int getViewLayoutID(){
		return R.layout.forms_row_fragment_signature;
	}
	
	@Override
	protected void doExtraInitialisation(View view, Bundle savedInstanceState) {
		
		_lblCaption = (TextView)view.findViewById(R.id.lblCaption);
		_image = (ImageView)view.findViewById(R.id.imageView);
		_sigRow = (View)view.findViewById(R.id.SignatureRow);
		
		_btnTakeSignature = (ImageButton) view.findViewById(R.id.btnTakeSignature);
		_btnTakeSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	TakeSignature();
            }
        });
		
		_btnClear = (ImageButton) view.findViewById(R.id.btnClearSignature);
        _btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	// delete the file
        		File file = new File(_record.getData());
        		// The file at the stored path is removed before the database field is blanked.
        		file.delete();
            	// clear the field in the database
        		ContentValues values = new ContentValues();
                values.put("Data", "");
                Uri uri = OnCallFormFieldsContentProvider.URIS.ID_URI.buildUpon().appendPath(Long.toString(_record.getID())).build();
                getActivity().getContentResolver().update( uri, values, null, null );
                
                _record.setData("");
                
                updateMandatoryIcon();
                fillData();
            }
        });
        
        // The first fillData call waits until _image has had a layout pass, by which time every
        // view it touches has been found above.
        _image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        	@Override
        	@SuppressLint("NewApi")
        	public void onGlobalLayout() {
        		fillData();
        		// We don't need the _image to get more layout passes
        		ViewTreeObserver obs = _image.getViewTreeObserver();
        		// removeOnGlobalLayoutListener exists from Jelly Bean on; older platforms only
        		// have removeGlobalOnLayoutListener.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        			obs.removeOnGlobalLayoutListener(this);
        		} else {
        			obs.removeGlobalOnLayoutListener(this);
        		}
        	}
        });
	}
	
	@Override
	public void saveRecord() {
		// nothing to save here
	}
	
	/**
	 * Always false because captures and clears are written to the database as they happen.
	 */
	@Override
	public boolean saveRequired() {
		// nothing to save here
		return false;
	}

	
	@Override
	public void enableFragment(boolean bEnabled) {
		_bEnabled = bEnabled;
		
		privateSetEnabled();
	}
	
	private void privateSetEnabled() {
		
		// A new signature can be taken only while the fragment is enabled and no image is loaded,
		// so an existing one must be cleared first; clearing stays available whenever the fragment
		// is enabled.
		_btnTakeSignature.setEnabled( _bEnabled && !_bImageLoaded );
		_btnClear.setEnabled( _bEnabled );
	}
}
