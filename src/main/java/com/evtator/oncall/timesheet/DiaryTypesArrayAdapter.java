/*
 * Renders timesheet entry types as rows with an uppercase letter, a description and a tinted
 * colour swatch, both in the closed view and in the drop-down list. getView and getDropDownView
 * reuse convertView when one is given and otherwise inflate their own row layout. Both derive the
 * colour and the letter the same way, but only getView guards against a null item.
 */
package com.evtator.oncall.timesheet;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtator.oncall.R;
import com.evtator.oncall.database.TimeSheetEntryTypesStore;

import java.util.ArrayList;

public class DiaryTypesArrayAdapter extends ArrayAdapter<TimeSheetEntryTypesStore.TimeSheetEntryTypes> {

    /**
     * Resource id 0 is passed because both view methods inflate their own layouts.
     */
    public DiaryTypesArrayAdapter(Context context, ArrayList<TimeSheetEntryTypesStore.TimeSheetEntryTypes> timesheetEntryTypes) {
        super(context, 0, timesheetEntryTypes);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeSheetEntryTypesStore.TimeSheetEntryTypes listItem = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.diary_types_adapter_row, parent, false);
        }

        TextView timeSheetEntryTypeDescription, timeSheetTypeEntryCode;
        ImageView timeSheetEntryTypeColor;

        timeSheetTypeEntryCode = (TextView) convertView.findViewById(R.id.lblTimesheetEntryType);
        timeSheetEntryTypeDescription = (TextView) convertView.findViewById(R.id.lblDescription);

        timeSheetEntryTypeColor = (ImageView) convertView.findViewById(R.id.diaryTypeColor);

        String TimeSheetEntryTypeCode, TimeSheetEntryTypeDescription;

        int timeSheetEntryTypeColorInt = Color.RED;
        // A missing item falls back to the letter "?", the text "Not Found" and the red default
        // swatch.
        if (listItem!=null) {
            int intColor = listItem.Colour;
            // Colour keeps red in the lowest byte, then green, then blue, and shift binds tighter
            // than &; e.g. 0x00FF00FF gives red 255, green 0 and blue 255, a magenta swatch,
            // always fully opaque.
            timeSheetEntryTypeColorInt = Color.argb(255, intColor & 0xFF, intColor >> 8 & 0xFF, intColor >> 16 & 0xFF);
            // The first letter of Code is the default and needs Code to be non-empty; a non-empty
            // Description replaces it, e.g. Code "x" with Description "holiday" shows "H".
            TimeSheetEntryTypeCode = (listItem.Code.substring(0, 1));

            if (listItem.Description.length() > 0) {
                TimeSheetEntryTypeCode = (listItem.Description.substring(0, 1));
            }

            TimeSheetEntryTypeDescription = listItem.Description;
        } else {
            TimeSheetEntryTypeCode = "?";
            TimeSheetEntryTypeDescription = "Not Found";
        }

        // Populate the data into the template view using the data object
        timeSheetEntryTypeDescription.setText(TimeSheetEntryTypeDescription);
        timeSheetTypeEntryCode.setText(TimeSheetEntryTypeCode.toUpperCase());
        timeSheetEntryTypeColor.setColorFilter(timeSheetEntryTypeColorInt); // set the color
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        TimeSheetEntryTypesStore.TimeSheetEntryTypes listItem = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.diary_types_adapter_drop_down_row, parent, false);
        }

        TextView timeSheetEntryTypeDescription, timeSheetTypeEntryCode;
        ImageView timeSheetEntryTypeColor;

        timeSheetEntryTypeDescription = (TextView) convertView.findViewById(R.id.lblDescription);
        timeSheetTypeEntryCode = (TextView) convertView.findViewById(R.id.lblTimesheetEntryType);
        timeSheetEntryTypeColor = (ImageView) convertView.findViewById(R.id.diaryTypeColor);

        // Unlike getView there is no null check here, so every item shown in the drop-down must be
        // non-null.
        int intColor = listItem.Colour;
        int timeSheetEntryTypeColorInt = Color.argb(255, intColor & 0xFF, intColor >> 8 & 0xFF, intColor >> 16 & 0xFF);
        String TimeSheetEntryTypeCode = (listItem.Code.substring(0, 1));

        if (listItem.Description.length() > 0) {
            TimeSheetEntryTypeCode = (listItem.Description.substring(0, 1));
        }

        // Populate the data into the template view using the data object
        timeSheetTypeEntryCode.setText(TimeSheetEntryTypeCode.toUpperCase());
        timeSheetEntryTypeColor.setColorFilter(timeSheetEntryTypeColorInt); // set the color
        timeSheetEntryTypeDescription.setText(listItem.Description);

        // Return the completed view to render on screen
        return convertView;
    }
}
