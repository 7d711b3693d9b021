package com.galridex.reader.utility;

/**
 * Resolves the app's endpoints by name. Each is a setting: the system property "reader.NAME"
 * when it is set, else the value that ApiConfig gives it.
 */
public final class AppConfig {

    public interface UrlResolver {
        String resolve(String name);
    }

    public static final UrlResolver apiUrlResolver =
            name -> System.getProperty("reader." + name, ApiConfig.valueOf(name).getDefaultUrl());

    private AppConfig() {
    }

    /** The campaign the app names in the links it opens: the setting "reader.UTM_CAMPAIGN", else the app's id. */
    public static String getUtmCampaign() {
        return System.getProperty("reader.UTM_CAMPAIGN", "com.galridex.reader");
    }
}
