package com.galridex.reader.utility;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the statement of a SafetyNet attestation result (a JWS: header.payload.signature).
 */
public final class AttestationParser {

    private AttestationParser() {
    }

    /** The statement of jws, null when it is not a well-formed JWS. */
    public static AttestationStatement parse(String jws) {
        if (jws == null) {
            return null;
        }
        String[] parts = jws.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new AttestationStatement(new JSONObject(new String(payload, StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
