/*
 * Renders SiteSystemEquipment items for the equipment spinner on the add job screen. The closed
 * spinner shows only the description, inflated from ref_spinner_item, while each drop-down row
 * uses equipment_list_row with description, zone, sequence number and location. Both methods reuse
 * the recycled convertView when one is supplied.
 */
package com.evtator.oncall.OOH;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtator.mbsjson.realtime.RealTimeGetSystemEquipmentListResponse;
import com.evtator.mbsobjects.MBSTextView;
import com.evtator.oncall.R;

import java.util.ArrayList;

public class EquipmentArrayAdapter extends ArrayAdapter<RealTimeGetSystemEquipmentListResponse.SiteSystemEquipment> {
    public EquipmentArrayAdapter(Context context, ArrayList<RealTimeGetSystemEquipmentListResponse.SiteSystemEquipment> users) {
        // Resource id 0 is passed because both view methods inflate their own layouts.
        super(context, 0, users);
    }
    /**
     * Overload for AddOOHJob's list type; the adapter keeps the same list instance that the
     * download task fills.
     */
    public EquipmentArrayAdapter(Context context, AddOOHJob.SiteSystemEquipmentList systemEquipmentList) {
        super(context, 0, systemEquipmentList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RealTimeGetSystemEquipmentListResponse.SiteSystemEquipment equ = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ref_spinner_item, parent, false);
        }

        TextView tv =  convertView.findViewById(R.id.DescriptionData);
        // For a null item the text is left as the recycled view had it.
        if (equ!=null)



            tv.setText( equ.Desc );
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        // Get the data item for this position
        RealTimeGetSystemEquipmentListResponse.SiteSystemEquipment equ = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.equipment_list_row, parent, false);
        }
        // Lookup view for data population
        Button btnViewDetails = (Button) convertView.findViewById(R.id.btnViewDetails);
        MBSTextView tvDesc = (MBSTextView) convertView.findViewById(R.id.DescriptionData);
        MBSTextView tvZone = (MBSTextView) convertView.findViewById(R.id.ZoneData);
        MBSTextView tvSeqNo = (MBSTextView) convertView.findViewById(R.id.SeqNoData);
        MBSTextView tvLocn = (MBSTextView) convertView.findViewById(R.id.LocationData);

        MBSTextView tvDLabel = (MBSTextView) convertView.findViewById(R.id.DescriptionLabel);
        MBSTextView tvZLabel = (MBSTextView) convertView.findViewById(R.id.ZoneLabel);
        MBSTextView tvSLabel = (MBSTextView) convertView.findViewById(R.id.SeqNoLabel);
        MBSTextView tvLLabel = (MBSTextView) convertView.findViewById(R.id.LocationLabel);

        // Populate the data into the template view using the data object
        btnViewDetails.setVisibility(View.GONE);
        tvDesc.setTextColor(Color.BLACK);
        tvZone.setTextColor(Color.BLACK);
        tvSeqNo.setTextColor(Color.BLACK);
        tvLocn.setTextColor(Color.BLACK);

        tvDLabel.setTextColor(Color.BLACK);
        tvZLabel.setTextColor(Color.BLACK);
        tvSLabel.setTextColor(Color.BLACK);
        tvLLabel.setTextColor(Color.BLACK);

        if (equ!=null) {
            tvDesc.setText(equ.Desc);
            tvZone.setText(equ.Zone);
            // MaintSequenceNo is a double, so a value of 3 shows as "3.0".
            tvSeqNo.setText(Double.toString(equ.MaintSequenceNo));
            tvLocn.setText(equ.Location);
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
