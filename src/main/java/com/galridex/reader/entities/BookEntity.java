package com.galridex.reader.entities;

import com.galridex.reader.models.CoursePackageItem;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A course, package or book of the store or library: its ids and title, type and category, cover,
 * web page id and validity, its price (price, MRP, discount, price without tax, setup fee, free trial),
 * where it is offered and whether it has expired, the learner's progress, its live classes and tests,
 * its learners and ratings, and for a package its courses.
 */
public class BookEntity implements Serializable {

    private String bookId;
    private String title;
    private String courseType;
    private String category;
    private String publisher;
    private String thumbnailUrl;
    private String webUrlId;
    private String bookType;
    private String videoUrl;
    private String bookIdExist;
    private String validityType;
    private String bookJsonObject;
    private String price;
    private String mrp;
    private String discount;
    private String priceWithoutTax;
    private String priceEndingLabel = "";
    private String setupFee;
    private String recurPeriod;
    private boolean isFreeTrial;
    private int trialDays;
    private boolean isAvailableOnAndroid;
    private boolean isAvailableForMarket;
    private boolean isAvailableForMembership;
    private boolean isExpired;
    private boolean isAllowOffLine;
    private boolean isAllowReview;
    private int courseProgress;
    private int liveClassCount;
    private int liveTestCount;
    private int userCount;
    private int totalRatings;
    private double rating;
    private int coursesCountPackage;
    private ArrayList<CoursePackageItem> coursesPackage;
    private ArrayList<Object> productVariants;
    private String author;
    private String description;
    private String productType;
    private String pricingPlanType;
    private int totalPayments;
    private boolean hasPhysicalGoods;
    private boolean isRecurringCheckoutV2;
    private boolean isActionPartPayment;

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getCourseType() {
        return courseType == null ? "" : courseType;
    }

    public String getCategory() {
        return category;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getWebUrlId() {
        return webUrlId;
    }

    public String getValidityType() {
        return validityType;
    }

    public String getBookJsonObject() {
        return bookJsonObject;
    }

    public String getPrice() {
        return price;
    }

    /** The period of a recurring payment, empty for a one-time one. */
    public String getRecurPeriod() {
        return recurPeriod;
    }

    public String getMrp() {
        return mrp;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPriceWithoutTax() {
        return priceWithoutTax;
    }

    public String getPriceEndingLabel() {
        return priceEndingLabel;
    }

    public String getSetupFee() {
        return setupFee;
    }

    public boolean isFreeTrial() {
        return isFreeTrial;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public boolean isAvailableOnAndroid() {
        return isAvailableOnAndroid;
    }

    public boolean isAvailableForMarket() {
        return isAvailableForMarket;
    }

    public boolean isAvailableForMembership() {
        return isAvailableForMembership;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public boolean isAllowOffLine() {
        return isAllowOffLine;
    }

    public boolean isAllowReview() {
        return isAllowReview;
    }

    public int getCourseProgress() {
        return courseProgress;
    }

    public int getLiveClassCount() {
        return liveClassCount;
    }

    public int getLiveTestCount() {
        return liveTestCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getTotalRatings() {
        return totalRatings;
    }

    public double getRating() {
        return rating;
    }

    public int getCoursesCountPackage() {
        return coursesCountPackage;
    }

    public ArrayList<CoursePackageItem> getCoursesPackage() {
        return coursesPackage;
    }

    public ArrayList<Object> getProductVariants() {
        return productVariants == null ? new ArrayList<>() : productVariants;
    }

    /** How the book is read: "fixed", "pdf" or reflowable. */
    public String getBookType() {
        return bookType;
    }

    /** A library video's media URL. */
    public String getVideoUrl() {
        return videoUrl;
    }

    /** The id of the book's file, when it has one. */
    public String getBookIdExist() {
        return bookIdExist;
    }

    public String getDescription() {
        return description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    // ---- the library's rows: author, download state on this device, validity and instalments

    private String donloadStatus;
    private boolean certificate;
    private String subject;
    private boolean showValidity;
    private long instalmentValidTill;
    private String createdDate;
    private String instalmentPlanId;
    private boolean sample;
    private String sampleSectionJsonArray;
    private String courseTocItemsJsonArray;
    private boolean productVariant;
    private boolean singleClickCheckout;
    private boolean hasPricingPlanV2;
    private boolean hidePackageRibbon;
    private int discussionCount;

    public String getAuthor() {
        return author == null ? "" : author;
    }

    public String getDownloadStatus() {
        return donloadStatus == null ? "Download" : donloadStatus;
    }

    public boolean isCertificate() {
        return certificate;
    }

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public boolean isShowValidity() {
        return showValidity;
    }

    public long getInstalmentValidTill() {
        return instalmentValidTill;
    }

    public String getCreatedDate() {
        return createdDate == null ? "" : createdDate;
    }

    public String getInstalmentPlanId() {
        return instalmentPlanId == null ? "" : instalmentPlanId;
    }

    public boolean isSample() {
        return sample;
    }

    public String getSampleSectionJsonArray() {
        return sampleSectionJsonArray == null ? "" : sampleSectionJsonArray;
    }

    public String getCourseTocItemsJsonArray() {
        return courseTocItemsJsonArray == null ? "" : courseTocItemsJsonArray;
    }

    public boolean isProductVariant() {
        return productVariant;
    }

    public boolean isSingleClickCheckout() {
        return singleClickCheckout;
    }

    public boolean isHasPricingPlanV2() {
        return hasPricingPlanV2;
    }

    public boolean isHidePackageRibbon() {
        return hidePackageRibbon;
    }

    public int getDiscussionCount() {
        return discussionCount;
    }

    /** "Download", "Downloading" or "Remove" (the book is on this device). */
    public void setDownloadStatus(String donloadStatus) {
        this.donloadStatus = donloadStatus;
    }

    /** The item's JSON as the server sent it; checkout sends it back. */
    public void setBookJsonObject(String bookJsonObject) {
        this.bookJsonObject = bookJsonObject;
    }

    /** What the item is sold as (course, package, book ...). */
    public String getProductType() {
        return productType;
    }

    public String getPricingPlanType() {
        return pricingPlanType;
    }

    /** The number of instalments of a recurring plan. */
    public int getTotalPayments() {
        return totalPayments;
    }

    public boolean isHasPhysicalGoods() {
        return hasPhysicalGoods;
    }

    public boolean isRecurringCheckoutV2() {
        return isRecurringCheckoutV2;
    }

    /** Whether buying it pays only a part (an instalment) now. */
    public boolean isActionPartPayment() {
        return isActionPartPayment;
    }
}
