/*
 * Holds one library filter whose label sits in a nested Id object under "_id"; parcelling flattens
 * that Id to its single string and adds one byte for selected.
 */
package com.galridex.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One library filter (an entry of GET v1/users/circleData/get): its label under id, and whether
 * the learner has ticked it in the filter sheet.
 */
public class VerticalFilter implements Parcelable {

    /** The filter's key; its label is the filter value. */
    public static class Id {
        /**
         * The JSON key contains dots and a colon, so it must be named here; otherwise Gson would
         * look for a key named after the Java field.
         */
        @SerializedName("galridex:resource.galridex:filter1")
        private String galridexResourceGalridexFilter1;

        public Id(String filter1) {
            galridexResourceGalridexFilter1 = filter1;
        }

        public String getGalridexResourceGalridexFilter1() {
            return galridexResourceGalridexFilter1;
        }
    }

    @SerializedName("_id")
    private Id id;
    private boolean selected;

    public VerticalFilter(String filter1) {
        id = new Id(filter1);
    }

    protected VerticalFilter(Parcel in) {
        String filter1 = in.readString();
        // A null string means no Id was written, so id stays null; an Id whose label was null also
        // comes back as a null id rather than as an empty Id.
        id = filter1 == null ? null : new Id(filter1);
        // selected travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        selected = in.readByte() != 0;
    }

    public Id getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id == null ? null : id.getGalridexResourceGalridexFilter1());
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VerticalFilter> CREATOR = new Creator<VerticalFilter>() {
        @Override
        public VerticalFilter createFromParcel(Parcel in) {
            return new VerticalFilter(in);
        }

        @Override
        public VerticalFilter[] newArray(int size) {
            return new VerticalFilter[size];
        }
    };
}
