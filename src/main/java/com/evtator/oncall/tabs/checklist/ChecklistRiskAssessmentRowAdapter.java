/*
 * Array adapter for risk-assessment rows, each a CheckListItem that pairs a primary job checklist
 * item with same-code items from linked jobs. getView inflates a row and fills it from the primary
 * item and its group. It also attaches listeners that write a tick or an "N/A" remark for the
 * primary item through the checklist content provider. Each change is then copied to every linked
 * item through JobsStore. The in-memory item is updated before each write, so the next getView
 * shows the new value.
 */
package com.evtator.oncall.tabs.checklist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.JobsStore.JobCheckListItem;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.JobchecklistContentProvider;

import java.util.ArrayList;

class ChecklistRiskAssessmentRowAdapter extends ArrayAdapter<ChecklistRiskAssessmentRowAdapter.CheckListItem> {
    /**
     * Holds the views of one row; a new instance is made on each getView call and is used only
     * during setup.
     */
    static class CheckListView {
        public TextView Remarks;
        public CheckBox Checked;
        public TextView CheckText;
        public ImageView TextIsRequired;
        public Button SetNA;
    }

    /**
     * One displayed row. JobCheckItem supplies the row's state and database id, and
     * LinkedJobCheckItems receive copies of its changes.
     */
    static class CheckListItem {
        public JobCheckListItem JobCheckItem;
        public ArrayList<JobCheckListItem> LinkedJobCheckItems;
        private String _CheckListDescription;
        private boolean _ShowNAButton;


        public CheckListItem(JobCheckListItem JobCheckItem) {
            this.JobCheckItem = JobCheckItem;
            LinkedJobCheckItems = new ArrayList<>();
        }


        public String getCheckListCode() {
            return JobCheckItem.getCheckListCode();
        }

        /**
         * Leaves JobCheckItem unset, and the accessors below read it, so it must be assigned
         * before the item is used.
         */
        public CheckListItem() {
            LinkedJobCheckItems = new ArrayList<>();
        }

        public boolean getChecked() {
            return JobCheckItem.isChecked();
        }

        /**
         * True when any item in the group, linked or primary, requires text and has none. Example:
         * the primary item has remarks "ok" but a linked item requires text and has an empty one,
         * so the row still reports text required.
         */
        public boolean getTextRequired() {
            for (JobCheckListItem LinkedJobCheckItem : LinkedJobCheckItems) {
                if ((LinkedJobCheckItem.getTextRequired()) && (LinkedJobCheckItem.getText().isEmpty())) {
                    return true;
                }

            }
            if ((JobCheckItem.getTextRequired()) && (JobCheckItem.getText().isEmpty())) {
                return true;
            } else {
                return false;
            }
        }

        public boolean getShowNAButton() {
            return _ShowNAButton;
        }

        public void setShowNAButton(boolean bNA) {
            _ShowNAButton = bNA;
        }

        public String getCheckListDescription() {
            return _CheckListDescription;
        }

        public void setCheckListDescription(String strDescription) {
            _CheckListDescription = strDescription;
        }

    }

    /**
     * The adapter's own copy of the item references, filled in the constructor. getView reads rows
     * from here, so items added to the passed list later do not appear.
     */
    private ArrayList<CheckListItem> list = new ArrayList<>();

    public ChecklistRiskAssessmentRowAdapter(Context context, int resourceId, ArrayList<CheckListItem> list) {
        super(context, resourceId, list);
        this.list.addAll(list);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckListView holder = new CheckListView();

        // A fresh row is inflated on each call rather than reusing convertView, so no state from
        // another item carries over.
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.checklist_row, parent, false);

        holder.Checked = (CheckBox) rowView.findViewById(R.id.chkChecked);
        holder.CheckText = (TextView) rowView.findViewById(R.id.lblCheckText);
        holder.TextIsRequired = (ImageView) rowView.findViewById(R.id.imgTextRequired);
        holder.Remarks = (TextView) rowView.findViewById(R.id.edtRemarks);
        holder.SetNA = (Button) rowView.findViewById(R.id.btnNA);


        final CheckListItem RiskAssessmentItem = list.get(position);
        holder.CheckText.setText(RiskAssessmentItem.getCheckListDescription());
        holder.Checked.setChecked(RiskAssessmentItem.getChecked());
        holder.Remarks.setText(RiskAssessmentItem.JobCheckItem.getText());
        // The icon shows when the group needs text, but its image depends only on the primary
        // item's remarks. In the example above, it therefore shows text_taken.
        if (RiskAssessmentItem.getTextRequired()) {
            holder.TextIsRequired.setVisibility(View.VISIBLE);
            if (RiskAssessmentItem.JobCheckItem.getText().equalsIgnoreCase("")) {
                holder.TextIsRequired.setImageResource(R.drawable.text_req);
            } else {
                holder.TextIsRequired.setImageResource(R.drawable.text_taken);
            }
        } else {
            holder.TextIsRequired.setVisibility(View.GONE);
        }
        if (RiskAssessmentItem.getShowNAButton()) {
            holder.SetNA.setVisibility(View.VISIBLE);
        } else {
            holder.SetNA.setVisibility(View.GONE);
        }

        // The tags carry the item to the listeners, which read it back at click time.
        holder.Checked.setTag(RiskAssessmentItem);
        holder.SetNA.setTag(RiskAssessmentItem);

        holder.Checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox chkChecked = (CheckBox) v;
                CheckListItem cli = (CheckListItem) chkChecked.getTag();
                // cli.getChecked reads this same field, so the checks below see the new state.
                cli.JobCheckItem.setChecked(chkChecked.isChecked());

                final Uri uri = JobchecklistContentProvider._ID_FIELD_CONTENT_URI.buildUpon().appendPath(Long.toString(cli.JobCheckItem.get_Id())).build();
                ContentValues values = new ContentValues();
                boolean bDateEmpty = false;


                // When ticking, DateChecked is read first and stamped with the rounded current
                // time only if it is empty, so an earlier check date is kept. Unticking leaves the
                // date as it is.
                if (cli.getChecked()) {
                    final String[] lstCols = {
                            "DateChecked"
                    };
                    Cursor data = MBSDBHelper.fetchRecords(v.getContext().getContentResolver(), uri, lstCols, null, null, null);

                    MBSDateTime checkDate = MBSCursorHelper.getDate(data, "DateChecked");
                    if (checkDate.isEmpty())
                        bDateEmpty = true;
                    data.close();
                }

                if (bDateEmpty) {
                    values.put("DateChecked", MBSDateTime.getNowRounded().toDBStorageVal());
                }

                values.put("Checked", cli.getChecked());


                v.getContext().getContentResolver().update(uri, values, null, null);
                JobsStore CurrentJobStore = new JobsStore(v.getContext());
                // Linked items copy values from the primary item after its update is written, so
                // they receive the new tick and date.
                for (JobCheckListItem LinkedItem : cli.LinkedJobCheckItems) {
                    CurrentJobStore.copyCheckListValuesToLinkedCheckList(cli.JobCheckItem.get_Id(), LinkedItem.get_Id());
                }
            }
        });

        holder.SetNA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btnNA = (Button) v;
                CheckListItem cli = (CheckListItem) btnNA.getTag();
                final Uri uri = JobchecklistContentProvider._ID_FIELD_CONTENT_URI.buildUpon().appendPath(Long.toString(cli.JobCheckItem.get_Id())).build();
                // The text is set in memory and on the visible remarks before the write, so the
                // row shows "N/A" without reloading.
                cli.JobCheckItem.setText("N/A");
                holder.Remarks.setText(cli.JobCheckItem.getText());

                ContentValues values = new ContentValues();
                values.put("Text", cli.JobCheckItem.getText());
                v.getContext().getContentResolver().update(uri, values, null, null);

                JobsStore CurrentJobStore = new JobsStore(v.getContext());
                for (JobCheckListItem LinkedItem : cli.LinkedJobCheckItems) {
                    // Copies remarks only; this button leaves the tick state of linked items
                    // untouched.
                    CurrentJobStore.copyCheckListRemarksToLinkedCheckList(cli.JobCheckItem.get_Id(), LinkedItem.get_Id());
                }
            }
        });


        return rowView;
    }

    public void setEnabled(boolean blnEnabled)
    {
        //TODO: Record if the adapter was enabled to use in bind view
    }

}
