/*
 * Adapts an ErrorData array to list rows, each showing an icon and the job key followed by the
 * description. Rows are reused through a tag holder, so each layout is inflated and searched only
 * once.
 */
package com.evtator.oncall.tabs.errors_sig_terms;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.oncall.R;

public class ErrorRowAdapter extends ArrayAdapter<ErrorData>
{
	Context _context;
	int _layoutResourceId;
	ErrorData _data[] = null;

	public ErrorRowAdapter(Context context, int layoutResourceId, ErrorData[] data)
	{
		super(context, layoutResourceId, data);
		_layoutResourceId = layoutResourceId;
		_context = context;
		_data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ErrorHolder holder = null;

		// A new row is inflated only when there is no recycled view; a recycled view already
		// carries its holder in its tag.
		if (row == null)
		{
			// The context must be an Activity, because the cast is needed to get its layout
			// inflater.
			LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
			row = inflater.inflate(_layoutResourceId, parent, false);

			holder = new ErrorHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
			holder.txtDesc = (TextView) row.findViewById(R.id.lblErrorText);

			row.setTag(holder);	
		}

		else
		{
			holder = (ErrorHolder) row.getTag();
		}

		ErrorData error = _data[position];
		// The row text is the job key, a space, then the description.
		holder.txtDesc.setText(error.getJobKey() + " " + error.getDesc());
		
		// ERROR gets the error icon; any other type gets the warning icon.
		int iImageResID = error.getErrorType() == ErrorData.ErrorType.ERROR ? R.drawable.error : R.drawable.warning;
		
		holder.imgIcon.setImageResource(iImageResID);

		return row;
	}

	static class ErrorHolder
	{
		ImageView imgIcon;
		TextView txtDesc;
		ImageButton btnShowMe;
	}
}
