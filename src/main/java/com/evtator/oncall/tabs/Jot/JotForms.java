/*
 * Lists the jot forms stored for the current job and opens a tapped form's URL in a browser after
 * filling its placeholders from the job record. It also keeps a per-job count of forms filled in.
 * The job is read by _lRowID, which the base activity supplies. The count lives both in
 * job.JotFormCount and in the store: every change writes the new value through
 * JobsStore.updateJotFormCount and then shows it in the counter view. The forms cursor is kept in
 * a field so that onDestroy can close it.
 */
package com.evtator.oncall.tabs.Jot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.JotFormStore;
import com.evtator.oncall.database.MBSCursorHelper;

public class JotForms extends MBSFragmentActivity {

	private static final int _JOB_LOADER = 0;

	JotFormsRowAdapter rowAdapter;
	MBSListView lstForms;
	TextView edtQtyJotFormsFilledIn;

	Button btnLess;
	Button btnMore;

	JobsStore.Job job;

	private String _strInitialJobDesc = "";

	private Cursor _jotFormsCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.jotforms);

		// Declared final so the anonymous listeners below can use it to write count changes.
		final JobsStore jobsStore = new JobsStore(getBaseContext());

		job = jobsStore.getJob(_lRowID);

		lstForms = (MBSListView) findViewById(R.id.lstJotForms);

		edtQtyJotFormsFilledIn = (TextView) findViewById(R.id.QtyJotFormsFilledIn);
		edtQtyJotFormsFilledIn.setText(Integer.toString(job.JotFormCount));

		btnLess = (Button) findViewById(R.id.less);
		btnMore = (Button) findViewById(R.id.more);

		lstForms.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick (AdapterView<?> parent, View view , final int pos, long id )
			{
				long pkId = lstForms.getListView().getItemIdAtPosition(pos);
				Cursor c = (Cursor)lstForms.getListView().getItemAtPosition(pos);

				Intent intent = new Intent(view.getContext(), JotFormsRowAdapter.class);

				String strUrl = MBSCursorHelper.getString(c, "Url");

				// The job is read again before each form opens, so the placeholders take the
				// latest stored details. The new object replaces the field that the More and Less
				// buttons also change, so all three handlers work on one count.
				job = new JobsStore(getBaseContext()).getJob(_lRowID);

				// Fill the URL placeholders with the job details
				strUrl = strUrl.replace("[CALL_NO]", Long.toString(job.CallNo));
				strUrl = strUrl.replace("[CALL_ACTION_NO]", Long.toString(job.CallActionNo));
				// Call numbers go in as plain digits, while text fields pass through Uri.encode so
				// that spaces or ampersands do not split the query. For example, a site name "A &
				// B" becomes "A%20%26%20B".
				strUrl = strUrl.replace("[SITE_NAME]", Uri.encode(job.SiteName));
				strUrl = strUrl.replace("[SITE_ID]", Uri.encode(job.SiteID));
				// The date is today's display date at the moment of the tap, not a field of the
				// job.
				strUrl = strUrl.replace("[DATE]", MBSDateTime.getNow().toDisplayDate());
				strUrl = strUrl.replace("[ADDRESS1]", Uri.encode(job.Address1));
				strUrl = strUrl.replace("[ADDRESS2]", Uri.encode(job.Address2));
				strUrl = strUrl.replace("[ADDRESS3]", Uri.encode(job.Address3));
				strUrl = strUrl.replace("[ADDRESS4]", Uri.encode(job.Address4));
				strUrl = strUrl.replace("[POSTCODE]", Uri.encode(job.Postcode));
                strUrl = strUrl.replace("[ENG_NAME]", Uri.encode(job.EngDesc));

                // Opening a form counts as filling one in, so the count rises before the browser
                // starts, even when no app can open the URL.
                job.JotFormCount= job.JotFormCount+1;
                jobsStore.updateJotFormCount(_lRowID, job.JotFormCount);

                edtQtyJotFormsFilledIn.setText(Integer.toString(job.JotFormCount));

				Intent bIntent;
				try {
					bIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(strUrl));
					startActivity(bIntent);
				} catch (ActivityNotFoundException e) {
					// ActivityNotFoundException means no installed app handles ACTION_VIEW for
					// this URL. The user is told, and the count already raised stays as it is.
					Toast.makeText(getBaseContext(),"No application can handle this request."
							+ " Please install a webbrowser",  Toast.LENGTH_LONG).show();
				}

			}
		});

		btnMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                job.JotFormCount= job.JotFormCount+1;
                jobsStore.updateJotFormCount(_lRowID, job.JotFormCount);

                edtQtyJotFormsFilledIn.setText(Integer.toString(job.JotFormCount));

			}

		});

		btnLess.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The guard keeps the count from going below zero. At zero, Less changes nothing
				// and writes nothing.
				if (job.JotFormCount > 0) {
                    job.JotFormCount= job.JotFormCount-1;
                    jobsStore.updateJotFormCount(_lRowID, job.JotFormCount);

                    edtQtyJotFormsFilledIn.setText(Integer.toString(job.JotFormCount));
                }

			}

		});

		JotFormStore jotFormsStore = new JotFormStore(getBaseContext());

		Cursor c = jotFormsStore.getForJob(_lRowID);
		_jotFormsCursor = c;

		// The cursor is placed on its first row before it goes to the adapter. If the job has no
		// forms, the list is empty.
		c.moveToFirst();

		rowAdapter = new JotFormsRowAdapter(this, c);
		
		lstForms.setAdapter(rowAdapter);
	}

	@Override
	protected void onDestroy() {
		// The adapter reads this cursor for as long as the activity lives, so it is closed only
		// here.
		MBSCursorHelper.closeCursor(_jotFormsCursor);
		super.onDestroy();
	}

	@Override
	protected void fillData(int _lRowID, Cursor c) {
	}

	@Override
	protected void enableForm(boolean blnEnable) {
	}

	@Override
	protected boolean saveRequired() {
		return false;
	}

	@Override
	protected boolean saveRecord() {
		return true;
	}

	@Override
	public boolean checkFormEnabled() {

		// The form counts as enabled only while _jobDB reports that the customer has not signed.
		return (!_jobDB.isCustSigned());

	}

}
