/*
 * Describes one field of a form section: its caption, position, data type, stored data and whether
 * it is mandatory. The cursor constructor reads one row, and insertToDB writes the same columns,
 * apart from the id, back through the form-fields content provider. The no-argument constructor
 * leaves every value at its default, so the type has to be set before inserting.
 */
package com.evtator.oncall.database.cursoritems;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsContentProvider;
import com.evtator.oncall.database.tables.TableOnCallFormFields.FieldTypes;

public class OnCallFormFieldItem extends MBSCursorItem {
	
	/**
	 * Read from the same "_id" column as the base class ID, so after cursor construction both hold
	 * the row id; setId changes only this copy.
	 */
	private int _id = 0;
	private int _SectionID = 0;
	private int _Sequence = 0;
	private String _Caption = null;
	/**
	 * Left null by the no-argument constructor until setDataType is called.
	 */
	private FieldTypes _FieldType;
	private String _Data = null;
	private boolean _Mandatory = false;
	
	public OnCallFormFieldItem() {
		
	}
	
	public OnCallFormFieldItem(Cursor pCursor) {
		super(pCursor);
		_id = MBSCursorHelper.getInt(pCursor, "_id");
		_SectionID = MBSCursorHelper.getInt(pCursor, "SectionID");
		_Sequence = MBSCursorHelper.getInt(pCursor, "Sequence");
		_Caption = MBSCursorHelper.getString(pCursor, "Caption");
		// The stored DataType string is converted to a FieldTypes value, with Text supplied as the
		// default.
		_FieldType = FieldTypes.getDataType(MBSCursorHelper.getString(pCursor, "DataType"), FieldTypes.Text);
		_Data = MBSCursorHelper.getString(pCursor, "Data");
		_Mandatory = MBSCursorHelper.getBoolean(pCursor, "Mandatory");
	}

	public int getId() {
		return _id;
	}

	public void setId(int _id) {
		this._id = _id;
	}

	public int getSectionID() {
		return _SectionID;
	}

	public void setSectionID(int pSectionID) {
		this._SectionID = pSectionID;
	}

	public int getSequence() {
		return _Sequence;
	}

	public void setSequence(int pSequence) {
		this._Sequence = pSequence;
	}

	public String getCaption() {
		return _Caption;
	}

	public void setCaption(String _Caption) {
		this._Caption = _Caption;
	}

	public FieldTypes getFieldType() {
		return _FieldType;
	}

	public void setDataType(FieldTypes pDataType) {
		this._FieldType = pDataType;
	}

	public String getData() {
		return _Data;
	}

	public void setData(String pData) {
		this._Data = pData;
	}

	public boolean isMandatory() {
		return _Mandatory;
	}

	public void setMandatory(boolean _Mandatory) {
		this._Mandatory = _Mandatory;
	}

	@Override
	public Uri insertToDB(Context pContext) {
		ContentValues cv = new ContentValues();
		cv.put("SectionID", getSectionID());
		cv.put("Sequence", getSequence());
		cv.put("Caption", getCaption());
		// getFieldType() must not be null here, so an item built with the no-argument constructor
		// needs setDataType first.
		cv.put("DataType", getFieldType().getDBVal());
		cv.put("Data", getData());
		cv.put("Mandatory", isMandatory());
		// Neither ID nor _id is put into the values, so the stored row's id is not taken from this
		// object.
		Uri uri = pContext.getContentResolver().insert(OnCallFormFieldsContentProvider.URIS.CONTENT_URI, cv);
		return uri;
	}
}
