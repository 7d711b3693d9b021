/*
 * Holds the string names under which screens put and read values in intents and bundles, so a
 * sender and its receiver agree on each name. Every key is a static final constant, the private
 * constructor leaves instance as the only object, and each static getter returns one constant
 * unchanged. What is stored is a key's value, not its field name, so renaming a field changes
 * nothing at runtime, while changing a string breaks any reader still using the old one.
 */
package com.galridex.reader.utility;

public final class BundleKeys {
    /**
     * The single shared instance. The keys and their getters are static, so callers read them
     * from the class or through this object.
     */
    public static final BundleKeys instance = new BundleKeys();

    /**
     * All values in this class are distinct strings; two keys sharing a value would overwrite each
     * other in one bundle, so a new key needs a value not used here.
     */
    public static final String storeOffersItemKey = "store_offers_item";
    public static final String storeHomeEntityKey = "store_home_entity";

    public static final String packageViewAllKey = "package_view_all";

    public static final String eventsObjectKey = "events_object";

    public static final String storeCategoryEntityKey = "store_category_entity";

    public static final String subscriptionDetailsKey = "subscription_details";

    /**
     * Unlike most keys here this value is camelCase, and lookups match the string character for
     * character, so the spelling must stay exactly as written.
     */
    public static final String recurPeriodKey = "recurPeriod";

    public static final String currencyCodeKey = "currency_code";

    public static final String membershipIdKey = "membership_id";

    public static final String isMembershipKey = "is_membership";

    public static final String sourceKey = "source";

    /**
     * The only key in this group with no getter below, so it is read only through the constant.
     */
    public static final String variantsKey = "variants";
    public static final String showCaptionKey = "show_caption";

    public static final String showQualityKey = "show_quality";
    /**
     * The value has an is_ prefix that the field name drops, so search for the string, not the
     * field, when tracing who reads it.
     */
    public static final String membershipNotificationKey = "is_membership_notification";

    /**
     * Along with recurPeriodKey and packageIdKey, one of the three camelCase values here; the rest
     * are snake_case or upper case.
     */
    public static final String courseIdKey = "courseId";

    public static final String packageIdKey = "packageId";

    public static final String itemPurchasedTypeKey = "item_purchased_type";

    public static final String finalPriceKey = "final_price";

    public static final String amountSavedKey = "amount_saved";

    public static final String walletCoinsAppliedKey = "wallet_coins_applied";

    public static final String promoCodeAppliedKey = "promo_code_applied";

    public static final String planTypeKey = "plan_type";

    public static final String testimonialItemKey = "testimonial_item";

    public static final String hostItemKey = "host_item";

    public static final String filtersListKey = "filters_list";

    /**
     * These three are upper-case, and callers read them directly rather than through a getter.
     */
    public static final String searchQueryKey = "SEARCH_QUERY";
    public static final String isFromSearchKey = "IS_FROM_SEARCH";
    public static final String positionKey = "POSITION";
    /** A search screen's tab to open (int) and the flag that a list shows search results. */
    public static final String tabPositionKey = "TAB_POSITION";
    public static final String isSearchResultKey = "IS_SEARCH_RESULT";

    /**
     * What a checkout hands on to its post-payment screen.
     * Checkout analytics passed from the order screen to a payment screen and on to the success
     * screen, which reports the purchase with them.
     */
    public static final String itemIdKey = "item_id";
    public static final String courseTypeKey = "course_type";
    public static final String amountPayKey = "amount_pay";
    public static final String walletsUsedKey = "wallets_used";
    public static final String walletsUsedValueKey = "wallets_used_value";
    public static final String couponsUsedKey = "coupons_used";
    public static final String paymentTypeKey = "payment_type";
    public static final String discountIdKey = "discount_id";
    public static final String discountCodeKey = "discount_code";
    public static final String offerIdKey = "offer_id";
    public static final String discountAmountKey = "discount_amount";
    public static final String discountPercentageKey = "discount_percentage";
    /**
     * Two separate flags, one for gifting the purchase and one for using a gift code, whose text
     * travels under giftCodeKey.
     */
    public static final String isGiftEnabledKey = "is_gift_enabled";
    public static final String isGiftCodeEnabledKey = "is_gift_code_enabled";
    public static final String giftCodeKey = "gift_code";
    

    /**
     * Private, so no object can be made besides instance.
     */
    private BundleKeys() {
    }

    /**
     * Getters cover the keys from storeOffersItemKey through filtersListKey, except variantsKey;
     * the search and checkout keys further up are read only as constants.
     */
    public static String getStoreOffersItemKey() {
        return storeOffersItemKey;
    }

    public static String getStoreHomeEntityKey() {
        return storeHomeEntityKey;
    }

    public static String getPackageViewAllKey() {
        return packageViewAllKey;
    }

    public static String getEventsObjectKey() {
        return eventsObjectKey;
    }

    public static String getStoreCategoryEntityKey() {
        return storeCategoryEntityKey;
    }

    public static String getSubscriptionDetailsKey() {
        return subscriptionDetailsKey;
    }

    public static String getRecurPeriodKey() {
        return recurPeriodKey;
    }

    public static String getCurrencyCodeKey() {
        return currencyCodeKey;
    }

    public static String getMembershipIdKey() {
        return membershipIdKey;
    }

    public static String getIsMembershipKey() {
        return isMembershipKey;
    }

    public static String getSourceKey() {
        return sourceKey;
    }

    public static String getShowCaptionKey() {
        return showCaptionKey;
    }

    public static String getShowQualityKey() {
        return showQualityKey;
    }

    public static String getMembershipNotificationKey() {
        return membershipNotificationKey;
    }

    public static String getCourseIdKey() {
        return courseIdKey;
    }

    public static String getPackageIdKey() {
        return packageIdKey;
    }

    public static String getItemPurchasedTypeKey() {
        return itemPurchasedTypeKey;
    }

    public static String getFinalPriceKey() {
        return finalPriceKey;
    }

    public static String getAmountSavedKey() {
        return amountSavedKey;
    }

    public static String getWalletCoinsAppliedKey() {
        return walletCoinsAppliedKey;
    }

    public static String getPromoCodeAppliedKey() {
        return promoCodeAppliedKey;
    }

    public static String getPlanTypeKey() {
        return planTypeKey;
    }

    public static String getTestimonialItemKey() {
        return testimonialItemKey;
    }

    public static String getHostItemKey() {
        return hostItemKey;
    }

    public static String getFiltersListKey() {
        return filtersListKey;
    }
}
