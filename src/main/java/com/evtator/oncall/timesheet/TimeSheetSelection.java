/*
 * Lists the current engineer's timesheets filtered by state and lets the user create, open or
 * delete them. onCreate reads the engineer code from settings and loads the N list. The spinner
 * maps positions 0 to 3 onto the state codes N, R, C and O, which are held in mType, and each
 * reload goes through loadCursor with that code. The options menu opens a full-screen popup for a
 * new timesheet's shift start; it is refused when a new timesheet already exists. Tapping a row
 * opens the entries screen for a result, and the State it returns moves the spinner, which reloads
 * the list. The context menu offers delete, except under the R and C filters.
 */
package com.evtator.oncall.timesheet;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSTimeEdit;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.SettingsStore;
import com.evtator.oncall.database.TimeSheetStore;

public class TimeSheetSelection extends MBSThemedActivity {
    /**
     * Request code for the entries screen; onActivityResult acts only on results that carry it.
     */
    static final int REQ_VIEW_TS = 6;
    protected String EngineerCode;
    private RelativeLayout mRelativeLayout;
    private Button btnAdd;
    private Spinner cbxTimeSheetFilter;
    private MBSListView lstTimeSheets;
    private TimeSheetSelectionRowAdapter adapter;
    private TimeSheetStore mTimeSheetStore;
    /**
     * The cursor behind the current adapter; loadCursor closes it once a replacement adapter is in
     * place.
     */
    private Cursor mCurrentCursor;
    PopupWindow mPopupWindow;
    /**
     * State code of the list on screen, one of N, R, C or O, matching spinner positions 0 to 3.
     */
    protected String mType;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the activity returns to the foreground, so changes made in the entries
        // screen show up. On first start this runs right after the load in onCreate.
        loadCursor(mType, EngineerCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.timesheet_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
      // Back first closes an open new-timesheet popup; it leaves the activity only when no popup
      // was made or the popup is already hidden.
      if(mPopupWindow!=null){
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
      } else {
        super.onBackPressed();
      }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mniAddTimeSheet) {
            // Each engineer may have at most one timesheet in state N at a time. Returning false
            // leaves the menu tap unhandled.
            if(mTimeSheetStore.AnyNewTimeSheets(EngineerCode)){
                Toast.makeText(this, "You Are Only Allowed To Have 1 New TimeSheet", Toast.LENGTH_SHORT).show();
                return false;
            }
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.timesheet_selection_new_timesheet, null);
            // A new full-screen popup is built on each menu tap, and mPopupWindow keeps the latest
            // one for the back key and the OK and Cancel handlers.
            mPopupWindow =
                    new PopupWindow(layout, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPopupWindow.setElevation(5.0f);
            }

            Button btnClosePopup = (Button)layout.findViewById(R.id.btnCancel);
            btnClosePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });

            MBSDateEdit dateEdit = (MBSDateEdit) layout.findViewById(R.id.ShiftStartDate);
            MBSTimeEdit timeEdit = (MBSTimeEdit) layout.findViewById(R.id.ShiftStartTime);
            // The fields start at the current time as rounded by getNowRounded: the date parts go
            // to the date field and the stored time value goes to the time field.
            MBSDateTime dt = MBSDateTime.getNowRounded();
            dateEdit.setDate(dt.year(), dt.month(), dt.monthDay());
            timeEdit.setTime(dt.toDBStorageVal());
            FragmentManager fm = getFragmentManager();
            timeEdit.setFragmentManager(fm);

            ConfigurationStore mConfigurationStore = new ConfigurationStore(getBaseContext());
            // The time field's precision comes from the on-call configuration, which is read fresh
            // each time the popup opens.
            timeEdit.setOnCallTimePrecision(mConfigurationStore.getConfiguration().OnCallTimePrecision);

            Button btnOK = (Button)layout.findViewById(R.id.btnOk);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are looked up again from the root view of the tapped button, so
                    // the values used are those the user set in the popup when OK was pressed.
                    View view = v.getRootView();
                    MBSDateEdit dateEdit = (MBSDateEdit) view.findViewById(R.id.ShiftStartDate);
                    MBSTimeEdit timeEdit = (MBSTimeEdit) view.findViewById(R.id.ShiftStartTime);
                    MBSDateTime dt = new MBSDateTime(dateEdit.year(), dateEdit.month(), dateEdit.monthDay(),
                            timeEdit.hour(), timeEdit.minute());
                    TimeSheetStore TSStore = new TimeSheetStore(v.getContext());
                    TimeSheetStore.TimeSheet record = new TimeSheetStore.TimeSheet();
                    record.State = "N";
                    record.ShiftStart = dt;
                    record.EngineerCode = EngineerCode;
                    // A timesheet that already exists for the same engineer and shift start blocks
                    // the add and keeps the popup open, so the user can change the time.
                    TimeSheetStore.TimeSheet existingTimeSheet = TSStore.getTimeSheet(EngineerCode, dt);
                    if(existingTimeSheet != null){
                        Toast.makeText(v.getContext(), "TimeSheet Already Exists", Toast.LENGTH_SHORT).show();
                    } else {
                        TSStore.add(record);
                        // After an add, the list is shown on the N filter. Moving the spinner
                        // reloads through its listener; when it is already at 0 no selection event
                        // fires, so the reload is called directly.
                        if (cbxTimeSheetFilter.getSelectedItemPosition() != 0) {
                            cbxTimeSheetFilter.setSelection(0); //Triggers OnItemSelected event, which reloads list
                        } else {
                            loadCursor(mType, EngineerCode);
                        }
                        mPopupWindow.dismiss();
                    }
                }
            });

            // The popup is shown centred over the activity's root layout.
            mPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsStore settins = new SettingsStore(this, getResources());
        // If the engineer code is empty, every loadCursor call returns without touching the list.
        EngineerCode = settins.getEngineer();
        mTimeSheetStore = new TimeSheetStore(this);
        setContentView(R.layout.timesheet_selection);
        this.setRootView(R.id.TimeSheet_Selection_Root);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.TimeSheet_Selection_Root);
        cbxTimeSheetFilter = (Spinner)findViewById(R.id.TimeSheet_Selection_Filter);
        cbxTimeSheetFilter.setOnItemSelectedListener(spnOrderByListener);
        lstTimeSheets = (MBSListView) findViewById(R.id.TimeSheet_Selection_TimeSheets);
        lstTimeSheets.registerForContextMenu();

        lstTimeSheets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                long key = lstTimeSheets.getListView().getItemIdAtPosition(position);
                Object item = lstTimeSheets.getListView().getItemAtPosition(position);
                Intent data = new Intent(view.getContext(), TimeSheetEntrySelection.class);
                // The row item is the cursor at the tapped row. Its shift start (as a long),
                // engineer, state and office comments go to the entries screen as extras.
                long shift = MBSCursorHelper.getLong((Cursor)item, "ShiftStart");
                String engineer = MBSCursorHelper.getString((Cursor)item, "EngineerCode");
                String state = MBSCursorHelper.getString((Cursor)item, "State");
                String officeComments = MBSCursorHelper.getString((Cursor)item, "OfficeComments");
                data.putExtra("shift", shift);
                data.putExtra("engineer", engineer);
                data.putExtra("state", state);
                data.putExtra("officecomments", officeComments);
                startActivityForResult(data, REQ_VIEW_TS);
            }
        });
        mType = "N";
        loadCursor(mType, EngineerCode);
    }

    /**
     * Turns the spinner position into mType and reloads the list; any position other than 1 to 3,
     * including 0, keeps the default N.
     */
    private final AdapterView.OnItemSelectedListener spnOrderByListener =
        new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                mType = "N";
                switch (position) {
                    case 1:
                        mType = "R";
                        break;
                    case 2:
                        mType = "C";
                        break;
                    case 3:
                        mType = "O";
                }
                loadCursor(mType, EngineerCode);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

    /**
     * Rebuilds the list from engineerCode's timesheets in state type. The new cursor is moved to
     * its first row and attached before the previous cursor is closed, and then becomes
     * mCurrentCursor, so only the cursor the list is using stays open. An empty engineer code
     * returns at once and leaves the old list in place.
     */
    private void loadCursor(String type, String engineerCode) {
        if (engineerCode.compareTo("") == 0)
        {
            return;
        }
        Cursor mObjectSourceCursor = mTimeSheetStore.getTimeSheets(engineerCode, type);
        mObjectSourceCursor.moveToFirst();
        adapter =
            new TimeSheetSelectionRowAdapter(this, mObjectSourceCursor);
        lstTimeSheets.setAdapter(adapter);
        MBSCursorHelper.closeCursor(mCurrentCursor);
        mCurrentCursor = mObjectSourceCursor;
    }

    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == REQ_VIEW_TS && resultCode == RESULT_OK && data != null) {
            // The returned State picks the spinner position, and any other code maps to position
            // 0. For example, C gives index 2, and the listener then sets mType to C again and
            // reloads.
            mType = data.getStringExtra("State");
            int spnIndex = 0;
            if (mType.compareTo("R") == 0) {
                spnIndex = 1;
            } else if (mType.compareTo("C") == 0) {
                spnIndex = 2;
            } else if (mType.compareTo("O") == 0) {
                spnIndex = 3;
            }
            cbxTimeSheetFilter.setSelection(spnIndex); //Triggers OnItemSelected event, which reloads list
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Delete is offered for N, O and any other code; lists filtered to R or C get no context
        // menu.
        Boolean allowdelete = (mType.compareTo("R") != 0)
                && (mType.compareTo("C") != 0);
        if (allowdelete && v.getId() == lstTimeSheets.getListView().getId()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.delete, menu);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The row id from the context menu info is captured here and used only when Yes is
        // pressed, to look up the timesheet to delete.
        long key = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
        switch (item.getItemId()) {
            case R.id.mniDelete:
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Okay To TimeSheet?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The record is fetched by its id and deleted, then the current
                                // filter is reloaded so the row disappears.
                                TimeSheetStore.TimeSheet tsToDelete = mTimeSheetStore.getTimeSheet(key);
                                mTimeSheetStore.delete(tsToDelete);
                                loadCursor(mType, EngineerCode);
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDialog.show();
                break;
        }
        return true;
    }
}
