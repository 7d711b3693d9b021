package com.galridex.reader.fragments;

import com.galridex.reader.entities.ShoppingCartOrderEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The learner's cart for checkout v1: one list of items kept for the whole process, taken from the stored
 * cart (SessionUtility's "cart") when it changes and when the process starts. Billing details and payment
 * details read it; logging out or switching organisation empties it with reset().
 */
public class CartSheet {

    private static CartSheet instance;

    private final ArrayList<ShoppingCartOrderEntity> cartItems = new ArrayList<>();

    private CartSheet() {
    }

    public static synchronized CartSheet getInstance() {
        if (instance == null) {
            instance = new CartSheet();
        }
        return instance;
    }

    /** The items in the cart, in the order they were added; the list itself, not a copy. */
    public ArrayList<ShoppingCartOrderEntity> getCartItems() {
        return cartItems;
    }

    /** Takes the stored cart (a JSON array of the items a course page adds) as this one. */
    public void restore(String stored) {
        cartItems.clear();
        try {
            JSONArray items = new JSONArray(stored.isEmpty() ? "[]" : stored);
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                ShoppingCartOrderEntity item = new ShoppingCartOrderEntity();
                item.setItemJsonObject(it.optString("itemJson"));
                item.setItemId(it.optString("itemId"));
                item.setItemName(it.optString("itemName"));
                item.setTitle(it.optString("itemName"));
                item.setItemType(it.optString("itemType"));
                item.setCourseType(it.optString("courseType"));
                item.setThumbnailUrl(it.optString("imageSrc"));
                item.setSubTotal(it.optString("subTotal"));
                item.setMrp(it.optString("mrp"));
                cartItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Empties the cart. */
    public void reset() {
        cartItems.clear();
    }
}
