/*
 * A membership plan that can pass between Android components as a Parcel. writeToParcel writes the
 * five fields in a fixed order, and CREATOR hands the parcel to the protected constructor, which
 * reads them back in that same order. The public no-argument constructor leaves every field null,
 * and there are no setters.
 */
package com.galridex.reader.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plan of the membership: its period ("monthly", "quarterly", "yearly"), whether it is offered,
 * its amount, and its discount and discounted amount.
 */
public class Subscription implements Parcelable {

    /**
     * The boxed types can hold null, unlike primitives, which is why they are written with
     * writeValue rather than writeDouble or writeInt.
     */
    private String subscriptionRecurPeriod;
    private Boolean enabled;
    private Double subscriptionAmount;
    private Double subscriptionDiscount;
    private Double subscriptionDiscountedAmount;

    public Subscription() {
    }

    /**
     * The reads must follow exactly the order used in writeToParcel. If a field is added in one
     * place but not at the same position in the other, every later value shifts into the wrong
     * field.
     */
    protected Subscription(Parcel in) {
        subscriptionRecurPeriod = in.readString();
        // readValue gives back null when null was written, so a missing flag survives the round
        // trip as null instead of false.
        enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        subscriptionAmount = (Double) in.readValue(Double.class.getClassLoader());
        subscriptionDiscount = (Double) in.readValue(Double.class.getClassLoader());
        subscriptionDiscountedAmount = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };

    public String getSubscriptionRecurPeriod() {
        return subscriptionRecurPeriod;
    }

    /**
     * This may return null. Using the result directly in an if statement unboxes it and throws
     * NullPointerException.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public Double getSubscriptionAmount() {
        return subscriptionAmount;
    }

    public Double getSubscriptionDiscount() {
        return subscriptionDiscount;
    }

    public Double getSubscriptionDiscountedAmount() {
        return subscriptionDiscountedAmount;
    }

    /**
     * writeValue records a type tag before each value, which lets readValue restore both null and
     * the boxed type on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subscriptionRecurPeriod);
        dest.writeValue(enabled);
        dest.writeValue(subscriptionAmount);
        dest.writeValue(subscriptionDiscount);
        dest.writeValue(subscriptionDiscountedAmount);
    }

    @Override
    public int describeContents() {
        // This returns 0 because the parcel carries only strings and boxed numbers, with no file
        // descriptors.
        return 0;
    }
}
