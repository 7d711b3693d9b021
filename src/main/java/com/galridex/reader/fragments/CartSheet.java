package com.galridex.reader.fragments;

import com.galridex.reader.entities.ShoppingCartOrderEntity;

import java.util.ArrayList;

/**
 * The learner's cart for checkout v1: one list of items kept for the whole process. Billing details
 * and payment details read it; logging out or switching organisation empties it with reset().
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

    /** Empties the cart. */
    public void reset() {
        cartItems.clear();
    }
}
