/*
 * Holds an offer banner's image and link and passes it between Android components as a Parcelable;
 * within this class the fields are filled only from a parcel and read through the getters.
 */
package com.galridex.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A banner of the store's offers: its image and the link it opens.
 */
public class StoreOffersItem implements Parcelable {

    private String imageUrl;
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads imageUrl and then url, the order writeToParcel writes them in; swapping either side
     * would exchange the two values.
     */
    protected StoreOffersItem(Parcel in) {
        imageUrl = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoreOffersItem> CREATOR = new Creator<StoreOffersItem>() {
        @Override
        public StoreOffersItem createFromParcel(Parcel in) {
            return new StoreOffersItem(in);
        }

        @Override
        public StoreOffersItem[] newArray(int size) {
            return new StoreOffersItem[size];
        }
    };
}
