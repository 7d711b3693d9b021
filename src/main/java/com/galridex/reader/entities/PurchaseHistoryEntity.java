/*
 * Holds one order as plain getter/setter pairs with no logic. The amount and date are kept as
 * text, so callers parse them. The bought items appear twice: once as the single items string and
 * once as purchasedItemsList of PurchaseItemEntity. Nothing here keeps the two in step.
 */
package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order of the purchase history (a row of users/transactions/get): ids, payment mode, amount
 * with its currency symbol, date (UTC ISO text), promo, tracking and the items bought.
 */
public class PurchaseHistoryEntity implements Serializable {
    private String transactionId;
    private String orderId;
    private String paymentMode;
    private String amount;
    private String date;
    /**
     * This field is a boxed Double that stays null until setPromoDiscount is called. Unboxing the
     * result of getPromoDiscount into a double before that throws NullPointerException.
     */
    private Double promoDiscount;
    private String promoCode;
    private String pickrrTrackingId;
    /**
     * The tracking entries are null until set, not an empty list, so callers check for null before
     * they iterate.
     */
    private ArrayList<TrackItem> trackItemList;
    /**
     * The items as one string, held separately from the structured list below.
     */
    private String items;
    private ArrayList<PurchaseItemEntity> purchasedItemsList;
    private String thumbnailUrl;

    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getPaymentMode() { return paymentMode; }
    public void setPaymentMode(String paymentMode) { this.paymentMode = paymentMode; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public Double getPromoDiscount() { return promoDiscount; }
    /**
     * The setter takes a primitive double, so once a discount is set it can never be put back to
     * null through this method.
     */
    public void setPromoDiscount(double promoDiscount) { this.promoDiscount = promoDiscount; }
    public String getPromoCode() { return promoCode; }
    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }
    public String getPickrrTrackingId() { return pickrrTrackingId; }
    public void setPickrrTrackingId(String pickrrTrackingId) { this.pickrrTrackingId = pickrrTrackingId; }
    public ArrayList<TrackItem> getTrackItemList() { return trackItemList; }
    public void setTrackItemList(ArrayList<TrackItem> trackItemList) { this.trackItemList = trackItemList; }
    public String getItems() { return items; }
    public void setItems(String items) { this.items = items; }
    public ArrayList<PurchaseItemEntity> getPurchasedItemsList() { return purchasedItemsList; }
    public void setPurchasedItemsList(ArrayList<PurchaseItemEntity> list) { this.purchasedItemsList = list; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
}
