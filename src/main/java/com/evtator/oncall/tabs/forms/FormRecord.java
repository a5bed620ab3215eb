/*
 * Holds one field of a job form: its id, type, caption, current data, a mandatory flag and, for
 * combo boxes, a list of option captions. RecordType maps the DataType text from the database to
 * the int constants that choose which row fragment shows the field. Records are passed around as
 * Parcelables. Only the scalar fields go into the parcel, in a fixed order that readFromParcel
 * must follow.
 */
package com.evtator.oncall.tabs.forms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FormRecord implements android.os.Parcelable {

    private long _id;
    private int _type;
    private String _caption;
    private String _data;
    private boolean _mandatory;

    private ArrayList<FormFieldOption> _lstOptions;

    /**
     * Form Record Types.
     * <p/>
     * rtSeparator is not used as a DataType value
     */
    public static class RecordType {
        /**
         * rtSeperator marks section headers that are built in code; getRecordType never returns
         * it.
         */
        public static final int rtSeperator = 0;
        public static final int rtEditText = 1;
        public static final int rtCheckbox = 2;
        public static final int rtDate = 3;
        public static final int rtTime = 4;
        public static final int rtNumber = 5;
        public static final int rtPhoto = 6;
        public static final int rtSignature = 7;
        public static final int rtCombobox = 8;

        /**
         * Matches the type name without regard to case; for example, "date" gives 3. Any name not
         * listed falls back to rtEditText. A null name throws a NullPointerException.
         */
        public static int getRecordType(String dataType) {
            if (dataType.equalsIgnoreCase("CHECKBOX")) {
                return rtCheckbox;
            } else if (dataType.equalsIgnoreCase("DATE")) {
                return rtDate;
            } else if (dataType.equalsIgnoreCase("TIME")) {
                return rtTime;
            } else if (dataType.equalsIgnoreCase("NUMBER")) {
                return rtNumber;
            } else if (dataType.equalsIgnoreCase("PHOTO")) {
                return rtPhoto;
            } else if (dataType.equalsIgnoreCase("SIGNATURE")) {
                return rtSignature;
            } else if (dataType.equalsIgnoreCase("COMBOBOX")) {
                return rtCombobox;
            } else {
                return rtEditText;
            }
        }
    }

    /**
     * Starts with an empty option list; options are added afterwards through addOption.
     */
    public FormRecord(long id, int type, String caption, String data, boolean mandatory) {
        _id = id;
        _type = type;
        _caption = caption;
        _data = data;
        _mandatory = mandatory;
        _lstOptions = new ArrayList<FormFieldOption>();
    }

    public FormRecord(Parcel in) {
        readFromParcel(in);
        // readFromParcel fills the scalar fields. The option list starts empty because the parcel
        // carries no options.
        _lstOptions = new ArrayList<FormFieldOption>();
    }

    // ******************************
    // Public Properties
    // ******************************

    public long getID() {
        return _id;
    }

    public int getType() {
        return _type;
    }

    public String getCaption() {
        return _caption;
    }

    // ******************************
    // Public Methods
    // ******************************

    public String getData() {
        return _data;
    }

    public void setData(String data) {
        _data = data;
    }

    public boolean getMandatory() {
        return _mandatory;
    }

    public void addOption(String caption) {
        _lstOptions.add(new FormFieldOption(caption));
    }

    /**
     * Returns the live list, so changes made by the caller affect this record.
     */
    public ArrayList<FormFieldOption> getOptions() {
        return _lstOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // ******************************
    // Parcelable Methods
    // ******************************

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match readFromParcel exactly: long id, int type, caption, data, then
        // the flag as 1 or 0.
        out.writeLong(_id);
        out.writeInt(_type);
        out.writeString(_caption);
        out.writeString(_data);
        if (_mandatory) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
    }

    private void readFromParcel(Parcel in) {
        _id = in.readLong();
        _type = in.readInt();
        _caption = in.readString();
        _data = in.readString();
        // Any value other than 1 reads as not mandatory.
        if (in.readInt() == 1) {
            _mandatory = true;
        } else {
            _mandatory = false;
        }
    }

    /**
     * The creator that Parcelable requires to rebuild single records and arrays from a parcel.
     */
    public static final Parcelable.Creator<FormRecord> CREATOR = new Parcelable.Creator<FormRecord>() {
        @Override
        public FormRecord createFromParcel(Parcel in) {
            return new FormRecord(in);
        }

        @Override
        public FormRecord[] newArray(int size) {
            return new FormRecord[size];
        }
    };

    // ****** FormFieldOption Class ****** //
    public static class FormFieldOption {

        /**
         * Caption of one selectable option of a combo box field.
         */
        private String _caption;

        public FormFieldOption(String caption) {
            _caption = caption;
        }

        public String getCaption() {
            return _caption;
        }

        public void setCaption(String caption) {
            this._caption = caption;
        }
    }
}
