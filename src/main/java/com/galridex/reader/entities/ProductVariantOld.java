package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One pricing plan of a course (as the course's "productVariants" list holds it): its title, price,
 * MRP and validity, and whether the learner picked it in the plan picker.
 */
public class ProductVariantOld implements Serializable {
    private String id;
    private String title;
    private String price;
    private String mrp;
    private String validity;
    private boolean isSelected;
    private ArrayList<ValidityVariantOld> validityVariants = new ArrayList<>();

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getPrice() { return price; }
    public String getMrp() { return mrp; }
    public String getValidity() { return validity; }
    public boolean isSelected() { return isSelected; }
    public ArrayList<ValidityVariantOld> getValidityVariants() { return validityVariants; }
    public void setSelected(boolean selected) { isSelected = selected; }
}
