package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * One transaction of a transactions list: the buyer (picture, name, phone), the items, the order
 * id and channel, the date, the amount and the status (TXN_SUCCESS, TXN_FAILURE or initiated).
 */
public class TransactionEntity implements Serializable {
    private String profilePicUrl;
    private String userName;
    private String userPhone;
    private String items;
    private String orderId;
    private String channel;
    private String date;
    private String amount;
    private String status;

    public String getProfilePicUrl() { return profilePicUrl; }
    public String getUserName() { return userName; }
    public String getUserPhone() { return userPhone; }
    public String getItems() { return items; }
    public String getOrderId() { return orderId; }
    public String getChannel() { return channel; }
    public String getDate() { return date; }
    public String getAmount() { return amount; }
    public String getStatus() { return status; }
}
