package com.evtator.oncall.tabs.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.oncall.R;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsContentProvider;
import com.evtator.oncall.helperclasses.MBSFileHelper;
import com.evtator.oncall.helperclasses.MBSImageHelper;
import com.evtator.oncall.helperclasses.MBSUriHelper;
import com.evtator.oncall.logging.ErrorHandling;

import java.io.File;

/**
 * Photo field whose data is the image file path. It is written to the database as soon as the
 * camera returns, not through saveRecord.
 */
public class FormsRowFragmentPhoto extends FormsRowFragmentAbstract {
	private class SavedStateFields {
		final static String CURRENT_PHOTO_PATH = "CURRENT_PHOTO_PATH";
	}
	/**
	 * Identifies the camera result in onActivityResult.
	 */
	private final static int CAMERA_PIC_REQUEST = 10011;
	private final static String ARG_JOBID = "jobid";
	private final static String ARG_FORMID = "formid";
	
	private TextView _lblCaption;
	private ImageView _image;
	private ImageButton _btnTakePhoto;
	private String _strCurrentPhotoPath;
	private long _lJobID, _lFormID;
	private ImageButton _btnClear;
	private View _photoRow;
	private boolean _bImageLoaded = false;
	/**
	 * Separate from the base class flag. It stays true until the base onCreateView calls
	 * enableFragment.
	 */
	private boolean _bEnabled = true;

	public static FormsRowFragmentPhoto newInstance(FormRecord record, 
													long lJobID, 
													long lFormID, 
													boolean bEnabled) {

		FormsRowFragmentPhoto f = new FormsRowFragmentPhoto();
		
		FormsRowFragmentPhoto.putArgs(f, record, bEnabled);
		
		// Adds to the bundle that putArgs just created, so putArgs must run first.
		Bundle b = f.getArguments();
		b.putLong(ARG_JOBID, lJobID);
		b.putLong(ARG_FORMID, lFormID);
		
		f.setArguments(b);
		
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		if (getArguments() != null) {
			_lJobID = getArguments().getLong(ARG_JOBID);
			_lFormID = getArguments().getLong(ARG_FORMID);
		}
        //Were we reactivated?
        if (savedInstance != null)
            _strCurrentPhotoPath = savedInstance.getString(SavedStateFields.CURRENT_PHOTO_PATH);
	}
    /**
     * The path is kept across recreation. The fragment may be rebuilt while the camera is open,
     * and onActivityResult needs the path to record the photo.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(SavedStateFields.CURRENT_PHOTO_PATH, this._strCurrentPhotoPath);
        super.onSaveInstanceState(savedInstanceState);
    }

	@Override
	public void saveRecord() {
		//Do nothing here, handled by onActivityResult instead.
	}
	/**
	 * The photo row is shown only when the image actually loads. This runs after the first layout,
	 * after a camera result and after clearing.
	 */
	private void loadData() {
		_lblCaption.setText(_record.getCaption());

        //Try and load the image.  If successful, continue
		_bImageLoaded = MBSImageHelper.loadImage(_record.getData(), _image);

        //Show the row if an image was loaded in
		if (_bImageLoaded)
			_photoRow.setVisibility(View.VISIBLE);
		else
			_photoRow.setVisibility(View.GONE);

        //Enable / disable the button
		privateSetEnabled();
	}
	/**
	 * Needs mounted external storage; otherwise it shows a toast and does nothing.
	 */
	private void btnTakePhoto_Click(View v) {
		if (!isSDCardPresent())	{
			Toast toast = Toast.makeText(getActivity(), "You need to install an SD card to attach photos!", Toast.LENGTH_LONG);
			toast.show();
			return;
			
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image taken by OnCall");
		
		//Create an image for the camera to write into.
		File dirAttachments = new File(MBSFileHelper.getFormAttachmentDirForJob(_lJobID, _lFormID, getActivity()));

		//Picture name is derived from the formfield ID
		File image = new File(dirAttachments, "field_" + _record.getID() + "photo.jpg");
		// Remembered before launching because the result is read from this path, not from the
		// returned intent. The name is fixed per field, for example field 57 gives
		// "field_57photo.jpg", so a retake overwrites the same file.
		_strCurrentPhotoPath = image.getAbsolutePath();

		//Launch the camera activity.  If it returns data, then we're cool.
		Uri uri = MBSUriHelper.getUriForFile(getContext(), image);

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	cameraIntent.putExtra("return-data", true );
		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1 );
		// The camera writes the full image to this URI, so the file at _strCurrentPhotoPath holds
		// the result.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		//Grant permission to the camera app to save the file in our URI
		MBSUriHelper.grantReadWritePermission(getContext(), cameraIntent, uri);

		// Started from the fragment so the result comes back to this fragment's onActivityResult.
		startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);		
	}


    /**
     * When an image has been returned from the camera...
     * @param requestCode - Our alias into the type of request
     * @param resultCode - The result code from the camera
     * @param i - An intent referencing a file path.
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {

		//requestCode should be CAMERA_PIC_REQUEST, resultCode could be RESULT_OK or RESULT_CANCELLED.
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) {
			//Create a file reference for the new file
			File newFile = new File(_strCurrentPhotoPath);

			//Update the formfield record accordingly
			ContentValues Values = new ContentValues();
			// A cancelled capture leaves the record untouched. On success the path is stored, and
			// _record is updated so the icon and image reflect it.
			Values.put("Data", newFile.getPath());
			Uri uri = OnCallFormFieldsContentProvider.URIS.ID_URI.buildUpon().appendPath(
			Long.toString(_record.getID())).build();
			getActivity().getContentResolver().update(uri, Values, null, null);
			_record.setData(newFile.getPath());
			updateMandatoryIcon();
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, i);
	}

    /**
     * Check for the existence of an SD card.
     */
	private boolean isSDCardPresent()
	{
		String strState = Environment.getExternalStorageState();
		return strState.equals(Environment.MEDIA_MOUNTED);
	}
	@Override
	protected void doExtraInitialisation(View view, Bundle savedInstanceState) {
		_lblCaption 	= view.findViewById(R.id.lblCaption);
		_image 			= view.findViewById(R.id.imageView);
		_photoRow 		= view.findViewById(R.id.PhotoRow);
		
		_btnTakePhoto = view.findViewById(R.id.btnTakePhoto);
		_btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnTakePhoto_Click(v);
			}
		});
		
		
		_btnClear = view.findViewById(R.id.btnClearPhoto);
		_btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //Try to delete the file
                File file = new File(_record.getData());

                // A failed delete is only logged, and the field is cleared anyway. Empty data
                // always ends up here.
                if (!file.delete()) {
                    ErrorHandling.LogError("Failed to delete file [" + file.getAbsolutePath() + "]");
                }

				ContentValues Values = new ContentValues();
				// An empty string rather than NULL, so fieldIsCompleted sees the field as
				// incomplete.
				Values.put("Data", "");
				Uri uri = OnCallFormFieldsContentProvider.URIS.ID_URI.buildUpon().appendPath(
				Long.toString(_record.getID())).build();
				getActivity().getContentResolver().update(uri, Values, null, null);

				_record.setData("");
				updateMandatoryIcon();
				loadData();
			}
		});

		//When the form layout has been resolved
		_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
            @Override
			public void onGlobalLayout() {
				loadData();
				//Then delete this global layout listener...
				ViewTreeObserver ob = _image.getViewTreeObserver();
				// The removal method was renamed in API 16; older devices need the old name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					ob.removeOnGlobalLayoutListener(this);
				} else {
					ob.removeGlobalOnLayoutListener(this);
				}

			}
		});
	}
	@Override
	public void enableFragment(boolean bEnabled) {
		_bEnabled = bEnabled;
		privateSetEnabled();
	}
	private void privateSetEnabled() {
		// Taking a photo is blocked while an image is shown, so the photo must be cleared before a
		// retake. Clear follows only the enabled flag.
		_btnTakePhoto.setEnabled(_bEnabled && !_bImageLoaded);
		_btnClear.setEnabled(_bEnabled);
	}
	@Override
	public boolean saveRequired() {
		// Nothing is left to save, because every change is written immediately.
		return false;
	}
	@Override
	protected int getViewLayoutID() {
		return R.layout.forms_row_fragment_photo;
	}
}
