/*
 * An edit box whose context menu offers canned phrases of a chosen kind and inserts the picked
 * phrase into its text. setAutoTextType must run first: it maps the kind to a one-letter key,
 * queries the autotext content provider for that key, and caches the Text column in _lstAutoText.
 * onCreateContextMenu lists the cached phrases and attaches this view to each item's Intent.
 * handleContextItemSelected takes a chosen MenuItem and splices its title into the text.
 */
package com.evtator.mbsobjects;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.AutotextitemsContentProvider;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public class MBSAutoTextEdit 
			 extends MBSEditText
			 implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Item id given to every autotext menu entry, so a menu handler can tell these entries apart
	 * from other context items.
	 */
	public static int AUTOTEXT_ITEM = -10001;
	
	public static final class ExtraFields {
		/**
		 * Intent extra key under which onCreateContextMenu stores this view, so the handler can
		 * find which edit box to change.
		 */
		public final static String MBSAutoTextObject = "AutoTextObject";
	}
	
	public enum AutoTextType {
		COMPLETION,
		RISKASSESSMENT_CHECKLIST,
		SYSTEM_CHECKLIST,
		PRODUCT_CHECKLIST,
		FOLLOWUPS,
		REPLACEMENT_PARTS,
		ADDITIONAL_COMMENTS
	}
	
	//
	// member variables
	//
	private ArrayList<String>  _lstAutoText = null;
	
	public MBSAutoTextEdit(Context context) {
		super(context);
	}

	public MBSAutoTextEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MBSAutoTextEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	//
	// handleContextItemSelected
	//
	public void handleContextItemSelected(MenuItem item) {
		// The chosen title replaces the selection, or is inserted at the cursor when nothing is
		// selected. A negative start makes substring throw.
		String fullText  = getText().toString();
		// The selection ends may come in either order, so min and max sort them. For example, text
		// "abcdef" with a selection from 4 to 2 keeps "ab" and "ef" and puts the title between
		// them.
		int    startPos  = Math.min(getSelectionStart(), getSelectionEnd());
		int    endPos    = Math.max(getSelectionStart(), getSelectionEnd());
		String prevText  = fullText.substring(0, startPos) ;
		String afterText = fullText.substring(endPos); 
		
		setText(prevText + item.getTitle() + afterText);
	}
	
	//
	// setAutoTextType
	//
	public void setAutoTextType(AutoTextType textType) {
	    Cursor  cursor = null;
	    	
	    // clear current autotext items
	    _lstAutoText = null;
	    
	    // determine the autotext type based on type passed in
	    String strAutoTextType = "";
	    // Each enum constant has its own letter, so the default branch is reached only if a
	    // constant is added without a case here.
	    switch (textType) {
	    	case             ADDITIONAL_COMMENTS: strAutoTextType = "N"; break;
	    	case                   REPLACEMENT_PARTS: strAutoTextType = "P"; break;		                     
	    	case                          FOLLOWUPS: strAutoTextType = "F"; break;
	    	case                    PRODUCT_CHECKLIST: strAutoTextType = "E"; break;		                     
	    	case                     SYSTEM_CHECKLIST: strAutoTextType = "L"; break;
	    	case             RISKASSESSMENT_CHECKLIST: strAutoTextType = "R"; break;
	    	case 		                 COMPLETION: strAutoTextType = "C"; break;
	    	default : throw new InvalidParameterException("Unhandled AutoTextType " + textType.toString()
	    		                                        + " in MBSAutoTextEdit.setAutoTextType()");
	    }

	    // validate that the type is known
	    if (strAutoTextType.equals("") == false) {
	    	// Set up the access
	    	String   fields[]  = {"Text"};
	    	// The letter becomes the last URI path segment, and rows are sorted by Text, so the
	    	// menu lists phrases in that order.
	    	Uri      uri       = AutotextitemsContentProvider.AUTOTEXTTYPE_FIELD_CONTENT_URI.buildUpon()
	    					                                                        		   .appendPath(strAutoTextType)
	    		                                                        		 		   .build();
	    	cursor = MBSDBHelper.fetchRecords(getContext().getContentResolver(),
	                                           				  uri,
	                                           				  fields, 
                                                              null,
                                                              null,
                                                              "Text");
	    
		    if (cursor != null) {
		    	_lstAutoText = new ArrayList<String>();
		    	// On an empty cursor, moveToFirst leaves it after the last row, so an empty result
		    	// gives an empty list and the placeholder menu item.
		    	cursor.moveToFirst();
		    	while (cursor.isAfterLast() == false) {
		    		_lstAutoText.add(MBSCursorHelper.getString(cursor, "Text"));
		    		cursor.moveToNext();
		    	}
		    	
		    	cursor.close();
		    }
	    }
	}
	
	//
	// onCreateContextMenu
	//
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
	
		if ((_lstAutoText != null) &&
			(_lstAutoText.size() != 0)) {
			for (int index = 0; index < _lstAutoText.size(); index++) {
				// add the item to the menu
				MenuItem item = menu.add(this.getId(), 
			                             AUTOTEXT_ITEM,
			                             0,
										 _lstAutoText.get(index));
				
				// set up the intent to tell the context menu handler about the EditText control getting AutoText
				Intent itemIntent = new Intent();
				// putExtra receives this view as a Serializable, which the class's Serializable
				// interface allows.
				itemIntent.putExtra(ExtraFields.MBSAutoTextObject, this);
				item.setIntent(itemIntent);
			}
		}
		else {
			// Shown when no phrases are loaded or the query returned none, and disabled so it
			// cannot be picked.
			menu.add("*** No AutoText Items ***").setEnabled(false);
		}
		
	}
	
}
