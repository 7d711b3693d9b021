package com.galridex.reader.utility;

/**
 * Holds the string keys used to put values into bundles and intents and read them back. The writer
 * and the reader must use the same key, so changing a value here breaks any value still passed
 * under the old one.
 */
public final class BundleKeys {
    /**
     * The single shared instance. The getters are instance methods, so callers go through this
     * object.
     */
    public static final BundleKeys instance = new BundleKeys();

    private static final String storeOffersItemKey = "store_offers_item";
    private static final String storeHomeEntityKey = "store_home_entity";

    private  static final String packageViewAllKey = "package_view_all";

    private static final String eventsObjectKey = "events_object";

    private static  final String storeCategoryEntityKey = "store_category_entity";

    private static final String subscriptionDetailsKey = "subscription_details";

    /**
     * This key, like courseId and packageId, is camelCase rather than snake_case. Keep the exact
     * spelling, because lookups are case-sensitive.
     */
    private static final String recurPeriodKey = "recurPeriod";

    private static final String currencyCodeKey = "currency_code";

    private static final String membershipIdKey = "membership_id";

    private static final String isMembershipKey = "is_membership";

    private static final String sourceKey = "source";

    private static final String variantsKey = "variants";
    private static final String showCaptionKey = "show_caption";

    private static final String showQualityKey = "show_quality";
    private static final String membershipNotificationKey = "is_membership_notification";

    private static final String courseIdKey = "courseId";

    private static final String packageIdKey = "packageId";

    private static final String itemPurchasedTypeKey = "item_purchased_type";

    private static final String finalPriceKey = "final_price";

    private static final String amountSavedKey = "amount_saved";

    private static final String walletCoinsAppliedKey = "wallet_coins_applied";

    private static final String promoCodeAppliedKey = "promo_code_applied";

    private static final String planTypeKey = "plan_type";

    private static final String testimonialItemKey = "testimonial_item";

    private static final String hostItemKey = "host_item";

    private static final String filtersListKey = "filters_list";

    /**
     * These three are public and upper-case, and callers read them directly rather than through a
     * getter.
     */
    public static final String searchQueryKey = "SEARCH_QUERY";
    public static final String isFromSearchKey = "IS_FROM_SEARCH";
    public static final String positionKey = "POSITION";
    

    /**
     * The constructor is private so that instance stays the only object of this class.
     */
    private BundleKeys() {
    }

    public final String getStoreOffersItemKey() {
        return storeOffersItemKey;
    }

    public final String getStoreHomeEntityKey() {
        return storeHomeEntityKey;
    }

    public final String getPackageViewAllKey() {
        return packageViewAllKey;
    }

    public final String getEventsObjectKey() {
        return eventsObjectKey;
    }

    public final String getStoreCategoryEntityKey() {
        return storeCategoryEntityKey;
    }

    public final String getSubscriptionDetailsKey() {
        return subscriptionDetailsKey;
    }

    public final String getRecurPeriodKey() {
        return recurPeriodKey;
    }

    public final String getCurrencyCodeKey() {
        return currencyCodeKey;
    }

    public final String getMembershipIdKey() {
        return membershipIdKey;
    }

    public final String getIsMembershipKey() {
        return isMembershipKey;
    }

    public final String getSourceKey() {
        return sourceKey;
    }

    public final String getShowCaptionKey() {
        return showCaptionKey;
    }

    public final String getShowQualityKey() {
        return showQualityKey;
    }

    public final String getMembershipNotificationKey() {
        return membershipNotificationKey;
    }

    public final String getCourseIdKey() {
        return courseIdKey;
    }

    public final String getPackageIdKey() {
        return packageIdKey;
    }

    public final String getItemPurchasedTypeKey() {
        return itemPurchasedTypeKey;
    }

    public final String getFinalPriceKey() {
        return finalPriceKey;
    }

    public final String getAmountSavedKey() {
        return amountSavedKey;
    }

    public final String getWalletCoinsAppliedKey() {
        return walletCoinsAppliedKey;
    }

    public final String getPromoCodeAppliedKey() {
        return promoCodeAppliedKey;
    }

    public final String getPlanTypeKey() {
        return planTypeKey;
    }

    public final String getTestimonialItemKey() {
        return testimonialItemKey;
    }

    public final String getHostItemKey() {
        return hostItemKey;
    }

    public final String getFiltersListKey() {
        return filtersListKey;
    }
}
