package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * One validity option of a pricing plan (as a plan's "validityVariants" list holds it): its pricing plan type
 * ("RECURRING" for a subscription, else a one-time price).
 */
public class ValidityVariantOld implements Serializable {
    private String pricingPlanType;

    public String getPricingPlanType() { return pricingPlanType == null ? "" : pricingPlanType; }
}
