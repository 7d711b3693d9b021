/*
 * Fallback support email address; static but not final, so code may reassign it.
 */
package com.galridex.reader.utility;

public abstract class SupportContacts {
    public static  String supportEmail = "care@support.example";
}
