/*
 * Form row with a caption and a text editor whose keyboard type follows the record's field type.
 * The loaded data is kept as the initial value. saveRequired reports a change when the edited text
 * differs from it, so the base saveRecord writes the text exactly as typed.
 */
package com.evtator.oncall.tabs.forms;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.oncall.R;

public class FormsRowFragmentEditText extends FormsRowFragmentAbstract {

	private TextView _lblCaption;
	private String _strInitialVal;
	private EditText _edit;
	public static FormsRowFragmentEditText newInstance(FormRecord record, boolean enabled) {

		FormsRowFragmentEditText f = new FormsRowFragmentEditText();
		
		FormsRowFragmentEditText.putArgs(f, record, enabled);
		return f;
	}

	@Override
	public boolean saveRequired() {
		String strVal = _edit.getText().toString();

		// The comparison is exact, e.g. "abc" edited to "abc " counts as changed.
		if (_strInitialVal.equals(strVal))
			return false;
		
		return true;
	}

	@Override
	public void enableFragment(boolean bEnable) {
		_edit.setEnabled(bEnable);
	}	
	@Override
	protected String getDataAsString() {
		return _edit.getText().toString();
	}
	@Override
	protected void doExtraInitialisation(View view, Bundle savedInstanceState) {
		_strInitialVal = _record.getData();
		
		_lblCaption = (TextView) view.findViewById(R.id.lblCaption);
		_edit = (EditText) view.findViewById(R.id.editText1);
		_lblCaption.setText(_record.getCaption());
		_edit.setText(_strInitialVal);

		//Set the input type based on the field type.
		switch (_record.getType()) {
			case FormRecord.RecordType.rtDate:
				_edit.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
				break;

			case FormRecord.RecordType.rtTime:
				_edit.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
				break;

			case FormRecord.RecordType.rtNumber:
				_edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				break;

			default:
				_edit.setInputType(InputType.TYPE_CLASS_TEXT |
		                           InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
						           InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				break;
		}
	}
	@Override
	protected int getViewLayoutID() {
		return R.layout.forms_row_fragment_edit_text;
	}
}
