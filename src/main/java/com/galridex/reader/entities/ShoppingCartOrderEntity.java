/*
 * Holds one order line as getter/setter pairs, with no method doing any calculation. The prices
 * (subTotal, mrp, discount, priceWithoutTax, setupFee) are held as text, so callers parse them and
 * must handle null or non-numeric values. totalPayments and trialDays are primitive ints that
 * default to 0, and every boolean defaults to false until it is set. itemJsonObject keeps the
 * whole item as JSON text next to the separate fields. Nothing keeps the text and the fields in
 * step.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * An item of an order: the item as JSON, its id, name, type and title, course type, category,
 * publisher and cover, its price (subtotal, MRP, discount, price without tax, setup fee), its pricing
 * plan (instalments, recurring period, free trial), and whether it ships physical goods.
 */
public class ShoppingCartOrderEntity implements Serializable {

    /**
     * The item as JSON text. It is not checked here, so a caller parsing it must handle null or
     * malformed text.
     */
    private String itemJsonObject;
    private String itemId;
    private String itemName;
    private String itemType;
    private String title;
    private String courseType;
    private String category;
    private String publisher;
    private String thumbnailUrl;
    /**
     * All the money fields start null. No rule links them, so a subtotal is not checked against
     * the MRP minus the discount.
     */
    private String subTotal;
    private String mrp;
    private String discount;
    private String priceWithoutTax;
    /**
     * The plan type and recur period are free text, stored exactly as set. Nothing here checks
     * that they describe a valid combination.
     */
    private String pricingPlanType;
    private String recurPeriod;
    /**
     * This reads 0 until set. A caller that splits an amount into instalments by dividing by it
     * must handle the zero case; for example, an amount of 900 over 3 payments gives 300 each.
     */
    private int totalPayments;
    private String setupFee;
    /**
     * The freeTrial flag and trialDays are independent. trialDays can be non-zero while freeTrial
     * is false, so callers decide which of the two takes precedence.
     */
    private boolean freeTrial;
    private int trialDays;
    /**
     * Both payment-flow flags default to false, which is the behaviour a caller gets when it never
     * sets them.
     */
    private boolean actionPartPayment;
    private boolean recurringCheckoutV2;
    /**
     * This defaults to false, so an order line counts as having no physical goods unless
     * setHasPhysicalGoods(true) is called.
     */
    private boolean hasPhysicalGoods;

    public String getItemJsonObject() {
        return itemJsonObject;
    }

    public void setItemJsonObject(String itemJsonObject) {
        this.itemJsonObject = itemJsonObject;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPriceWithoutTax() {
        return priceWithoutTax;
    }

    public void setPriceWithoutTax(String priceWithoutTax) {
        this.priceWithoutTax = priceWithoutTax;
    }

    public String getPricingPlanType() {
        return pricingPlanType;
    }

    public void setPricingPlanType(String pricingPlanType) {
        this.pricingPlanType = pricingPlanType;
    }

    public String getRecurPeriod() {
        return recurPeriod;
    }

    public void setRecurPeriod(String recurPeriod) {
        this.recurPeriod = recurPeriod;
    }

    public int getTotalPayments() {
        return totalPayments;
    }

    public void setTotalPayments(int totalPayments) {
        this.totalPayments = totalPayments;
    }

    public String getSetupFee() {
        return setupFee;
    }

    public void setSetupFee(String setupFee) {
        this.setupFee = setupFee;
    }

    public boolean isFreeTrial() {
        return freeTrial;
    }

    public void setFreeTrial(boolean freeTrial) {
        this.freeTrial = freeTrial;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    public boolean isActionPartPayment() {
        return actionPartPayment;
    }

    public void setActionPartPayment(boolean actionPartPayment) {
        this.actionPartPayment = actionPartPayment;
    }

    public boolean isRecurringCheckoutV2() {
        return recurringCheckoutV2;
    }

    public void setRecurringCheckoutV2(boolean recurringCheckoutV2) {
        this.recurringCheckoutV2 = recurringCheckoutV2;
    }

    /**
     * Under JavaBeans naming the is prefix on this boolean getter yields the property name
     * "hasPhysicalGoods".
     */
    public boolean isHasPhysicalGoods() {
        return hasPhysicalGoods;
    }

    public void setHasPhysicalGoods(boolean hasPhysicalGoods) {
        this.hasPhysicalGoods = hasPhysicalGoods;
    }
}
