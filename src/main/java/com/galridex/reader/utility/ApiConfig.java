package com.galridex.reader.utility;

/**
 * The app's endpoints, with their default values (the backend on this machine).
 */
public enum ApiConfig {
    BASE_URL("https://localhost:8443/readerapi/");

    private final String defaultUrl;

    ApiConfig(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }
}
