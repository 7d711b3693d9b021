package com.galridex.reader.models;

import java.util.ArrayList;

/** The ids of the users the logged-in user has blocked. */
public class BlockedUsersList extends ArrayList<String> {
}
