/*
 * Models a form as a four-level tree: the form has sections, each section has fields, and each
 * field has answer options. The tree is built from nested JSON arrays and saved to SQLite
 * top-down. Each level inserts its own row first, then gives that row ID to every child as its
 * parent key before inserting the child. Each level opens an InsertHelper on the child table and
 * closes it after the loop. Saving must go through the two-argument addToDBGetRowID overloads,
 * because the one-argument overrides return -1.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtator.oncall.database.tables.TableOnCallFormFields;
import com.evtator.oncall.objects.OnCallItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnCallFormItem extends OnCallItem {

	/**
	 * Holds the JobID column value; it is set by setJobNo, since no setJobID exists.
	 */
	private long _JobID;
	
	private String _formName;
	private long _sequence;
	private ArrayList<OnCallFormSection> _lstSections=new ArrayList<OnCallFormSection>();
	
	
	public long getJobID() { return _JobID; }
	public void setJobNo(long l) { _JobID=l; }

	public String getFormName() { return _formName; }
	public void setFormName(String s) { _formName=s; }

	public long getSequence() { return _sequence; }
	public void setSequence(long s) { _sequence=s; }
	
	public ArrayList<OnCallFormSection> getSections() { return _lstSections; }
	public void setSections(ArrayList<OnCallFormSection> s) { _lstSections=s; }
	


	
	
	@Deprecated
	@Override
	public boolean importJSON(JSONObject jo) {
		Log.d("OnCallForm", "importJSON()");
		// The section list is cleared first, so importing twice replaces the sections rather than
		// adding to them.
		_lstSections.clear();
		
		_formName=toString(jo, "FORMNAME");
		_sequence=toInt(jo, "SEQUENCE");
		
		// optJSONArray gives null when SECTIONS is missing or is not an array, and then the form
		// ends with no sections. Each element goes through optJSONObject, which gives null for a
		// non-object entry, and that null is passed straight to the section's importJSON.
		JSONArray ja=jo.optJSONArray("SECTIONS");
		if (ja!=null) {
			for (int i=0;i<ja.length();i++) {
				JSONObject j=ja.optJSONObject(i);
				OnCallFormSection fff=new OnCallFormSection();
				fff.importJSON(j);
				_lstSections.add(fff);
			}
		}
		
		return true;
	}

	
	@Override
	public ContentValues getContentVals() {
		ContentValues cv=new ContentValues();
		cv.put("JobID", _JobID);
		cv.put("FormName", _formName);
		cv.put("Sequence", _sequence);
		return cv;
	}
	public long addToDBGetRowID(DatabaseUtils.InsertHelper ih, SQLiteDatabase db) {
		Log.d("OnCallForm", "addToDBGetRowID()");
		// This calls the parent's one-argument insert through super, which skips the -1 override
		// below, and the returned ID becomes the FormID of every section. If that insert gives -1,
		// the sections are still written, with FormID -1.
		long lid=super.addToDBGetRowID(ih);
		// A new helper is opened for the section table on the same database and closed after the
		// loop.
		DatabaseUtils.InsertHelper ihSection=new DatabaseUtils.InsertHelper(db,"OnCallFormSections");
		for (OnCallFormSection fFS : _lstSections) {
			fFS.setFormID(lid);
			fFS.addToDBGetRowID(ihSection, db);
		}
		ihSection.close();
		return lid;
	}


	@Deprecated
	@Override
	public long addToDBGetRowID(DatabaseUtils.InsertHelper ih) {
		return -1;
	}
	
	
	/**
	 * An inner (non-static) class, so it is created from inside a form instance, as importJSON
	 * does.
	 */
	public class OnCallFormSection extends OnCallItem {
		
		private long _formID;
		private String _name;
		private long _sequence;
		private ArrayList<OnCallFormField> _lstFields=new ArrayList<OnCallFormItem.OnCallFormField>();
		
		public String getName() { return _name; }
		public void setName(String s) { _name=s; }

		public long getSequence() { return _sequence; }
		public void setSequence(long l) { _sequence=l; }

		public ArrayList<OnCallFormField> getFields() { return _lstFields; }
		public void setFields(ArrayList<OnCallFormField> s) { _lstFields=s; }
		
		public long getFormID() { return _formID; }
		public void setFormID(long l) { _formID=l; }
		
		
		@Override
		public boolean importJSON(JSONObject jo) {
			Log.d("OnCallFormSection", "importJSON()");
			// Clearing first keeps a repeated import from stacking fields on top of the old ones.
			_lstFields.clear();
			
			try {
				_name=toString(jo, "SECTIONNAME");
				_sequence=toInt(jo, "SECTIONSEQUENCE");
				
				JSONArray ja=jo.optJSONArray("FIELDS");
				if (ja!=null) {
					for (int i=0;i < ja.length();i++) {
						JSONObject j=ja.optJSONObject(i);
						OnCallFormField fff=new OnCallFormField();
						fff.importJSON(j);
						_lstFields.add(fff);
					}
				}				
			} catch(Exception ex) {
				_lstFields.clear();
			}
			return true;
		}
		
		@Override
		public ContentValues getContentVals() {
			ContentValues cv=new ContentValues();
			cv.put("FormID", _formID);
			cv.put("Caption", _name);
			cv.put("SectionNo", _sequence);
			return cv;
		}

		@Override
		public boolean addToDB(DatabaseUtils.InsertHelper ih) {
			return super.addToDB(ih);
		}
		
		
		public long addToDBGetRowID(DatabaseUtils.InsertHelper ih, SQLiteDatabase db) {
			Log.d("OnCallFormSection", "addToDBGetRowID()");
			// This row's ID becomes the SectionID of each field before the field and its options
			// are written.
			long id=super.addToDBGetRowID(ih);
			DatabaseUtils.InsertHelper ihFields=new DatabaseUtils.InsertHelper(db,"OnCallFormFields");
			for (OnCallFormField fFSF : _lstFields) {
				fFSF.setSectionID(id);
				fFSF.addToDBGetRowID(ihFields,db);
			}
			ihFields.close();
			return id;
		}
		@Override
		public long addToDBGetRowID(DatabaseUtils.InsertHelper ih) {
			return -1;
		}
	}

	
	
	
	
	/**
	 * Each field has a caption, a type, a sequence, a mandatory flag and a list of answer options;
	 * the type goes to the DataType column through getDBVal.
	 */
	public class OnCallFormField extends OnCallItem {
		
		private long _SectionID;
		private String _Caption;
		private TableOnCallFormFields.FieldTypes _FieldType;
		private long _Sequence;
		private boolean _Mandatory;
		private ArrayList<OnCallFormFieldOption> _lstOptions=                         new ArrayList<OnCallFormItem.OnCallFormFieldOption>();
		
		public long getSequence() { return _Sequence; }
		public void setSequence(long l) { _Sequence=l; }

		public String getCaption() { return _Caption; }
		public void setCaption(String l) { _Caption=l; }

		public TableOnCallFormFields.FieldTypes getFieldType() { return _FieldType; }
		public void setFieldType(TableOnCallFormFields.FieldTypes l) { _FieldType=l; }

		public long getSectionID() { return _SectionID; }
		public void setSectionID(long l) { _SectionID=l; }

		public boolean isMandatory() { return _Mandatory; }
		public void setMandatory(boolean l) { _Mandatory=l; }

		public ArrayList<OnCallFormFieldOption> getOptions() { return _lstOptions; }
		public void setOptions(ArrayList<OnCallFormFieldOption> l) { _lstOptions=l; }
		

		@Override
		public boolean importJSON(JSONObject jo) {
			Log.d("OnCallFormField", "importJSON()");
			_lstOptions.clear();
			try {
				_Sequence=toInt(jo, "FIELDSEQUENCE");
				_Caption=toString(jo, "CAPTION");
				// The FIELDTYPE text is passed to getDataType together with FieldTypes.Text.
				_FieldType=TableOnCallFormFields.FieldTypes.getDataType(toString(jo, "FIELDTYPE"), TableOnCallFormFields.FieldTypes.Text);
				_Mandatory=toBool(jo, "MANDATORY");
				
				JSONArray ja=jo.optJSONArray("ANSWERS");
				if (ja!=null) {
					for (int i=0;i<ja.length();i++) {
						JSONObject j=ja.optJSONObject(i);
						OnCallFormFieldOption oFFFO=new OnCallFormFieldOption();
						oFFFO.importJSON(j);
						_lstOptions.add(oFFFO);
					}
				}				
			} catch (Exception ex) {
				_lstOptions.clear();
			}			
			return true;
		}


		@Override
		public ContentValues getContentVals() {
			ContentValues cv=new ContentValues();
			cv.put("SectionID", _SectionID);
			cv.put("Sequence", _Sequence);
			cv.put("Caption", _Caption);
			cv.put("DataType", _FieldType.getDBVal());
			cv.put("Mandatory", _Mandatory);
			return cv;
		}

		
		@Override
		public long addToDBGetRowID(DatabaseUtils.InsertHelper ih) {
			Log.d("OnCallFormField", "Wrong addToDBGetRowID()]");
			return -1;
		}
		
		public long addToDBGetRowID(DatabaseUtils.InsertHelper ih, SQLiteDatabase db) {
			Log.d("OnCallFormField", "Adding Options to DB [Count: " + _lstOptions.size() + "]");
			// The field row is written first so its ID can be set as OnCallFormFieldID on each
			// option.
			long id=super.addToDBGetRowID(ih);
			DatabaseUtils.InsertHelper ihOptions=new DatabaseUtils.InsertHelper(db,"OnCallFormFieldOptions");
			for (OnCallFormFieldOption fFFFO : _lstOptions) {
				fFFFO.setFormFieldID(id);
				// Options have no children, so the plain addToDB is used, and its boolean result
				// is not checked.
				fFFFO.addToDB(ihOptions);
				Log.d("OnCallFormField", "Added [" + fFFFO._strCaption + "]" );
			}
			ihOptions.close();
			return id;
		}
	}
	
	
	
	
	/**
	 * The leaf of the tree: only a caption and the ID of its parent field, which is set just
	 * before insertion.
	 */
	public class OnCallFormFieldOption extends OnCallItem {
		
		private long _lFormFieldID;
		private String _strCaption;
		
		
		public String getCaption() { return _strCaption; }
		public void setCaption(String s) { _strCaption=s; }
		
		public long getFormFieldID() { return _lFormFieldID; }
		public void setFormFieldID(long l) { _lFormFieldID=l; }

		@Override
		public boolean importJSON(JSONObject jo) {
			Log.d("OnCallFormFieldOption", "importJSON()");
			_strCaption=toString(jo, "CAPTION");
			return true;
		}

		@Override
		public ContentValues getContentVals() {
			Log.d("OnCallFormSection", "getContentVals()");
			ContentValues cv=new ContentValues();
				cv.put("OnCallFormFieldID", _lFormFieldID);
				cv.put("Caption", _strCaption);
			return cv;
		}
		
	}

}
