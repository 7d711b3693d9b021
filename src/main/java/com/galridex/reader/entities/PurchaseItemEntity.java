/*
 * Holds one bought item as getter/setter pairs with no logic. The quantity, price and MRP are
 * text, while the discount is a primitive double that reads 0.0 until it is set. pubProductId and
 * eid are further identifiers stored next to id.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * One item of an order in the purchase history: its type, id, title, quantity, price, discount
 * and MRP.
 */
public class PurchaseItemEntity implements Serializable {
    private String type;
    private String id;
    private String title;
    /**
     * The quantity is a String, so callers parse it before doing arithmetic. A null or non-numeric
     * value fails at the caller's parse, not here.
     */
    private String quantity;
    private String price;
    private double discount;
    private String mrp;
    private String pubProductId;
    private String eid;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    /**
     * This returns 0.0 when no discount was ever set, which is indistinguishable from an explicit
     * zero discount.
     */
    public double getDiscount() { return discount; }
    public void setDiscount(double discount) { this.discount = discount; }
    public String getMrp() { return mrp; }
    public void setMrp(String mrp) { this.mrp = mrp; }
    public String getPubProductId() { return pubProductId; }
    public void setPubProductId(String pubProductId) { this.pubProductId = pubProductId; }
    public String getEid() { return eid; }
    public void setEid(String eid) { this.eid = eid; }
}
