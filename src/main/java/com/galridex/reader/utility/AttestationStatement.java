package com.galridex.reader.utility;

import org.json.JSONObject;

/**
 * The payload of a SafetyNet attestation (the middle part of its JWS).
 */
public class AttestationStatement {

    private final JSONObject payload;

    public AttestationStatement(JSONObject payload) {
        this.payload = payload;
    }

    public boolean hasBasicIntegrity() {
        return payload.optBoolean("basicIntegrity", false);
    }

    public boolean isCtsProfileMatch() {
        return payload.optBoolean("ctsProfileMatch", false);
    }

    /** The package name of the app that asked for the attestation, null when absent. */
    public String getApkPackageName() {
        return payload.has("apkPackageName") ? payload.optString("apkPackageName") : null;
    }
}
