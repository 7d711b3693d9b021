// Stand-in for the app's backend (the real one can't be had here): a parsed HTTP request as route handlers see it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class Request {
    /** One part of a multipart/form-data body. */
    public record Part(String name, String filename, String contentType, byte[] bytes) {
        public String text() { return new String(bytes, StandardCharsets.UTF_8); }
    }

    public final String method;
    /** Path without a leading "/readerapi/" or "/", repeated slashes collapsed, no trailing slash. */
    public final String path;
    public final Headers headers;
    public final byte[] body;
    /** Query string + urlencoded body + multipart text fields + top-level JSON body primitives, in that order. */
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    public final List<Part> parts = new ArrayList<>();
    /** Parsed body when it is application/json, else null. */
    public final JsonElement json;
    public Map<String, String> pathParams = Map.of();

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        headers = ex.getRequestHeaders();
        body = ex.getRequestBody().readAllBytes();
        path = normalize(ex.getRequestURI().getRawPath());
        parseForm(ex.getRequestURI().getRawQuery());
        String ct = Objects.requireNonNullElse(headers.getFirst("Content-Type"), "").toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8);
        JsonElement parsed = null;
        if (ct.startsWith("multipart/form-data")) {
            parseMultipart(headerParam(headers.getFirst("Content-Type"), "boundary"));
        } else if (ct.contains("json") || (ct.isEmpty() && text.trim().startsWith("{"))) {
            try { parsed = JsonParser.parseString(text); } catch (RuntimeException e) { parsed = null; }
            if (parsed != null && parsed.isJsonObject())
                parsed.getAsJsonObject().entrySet().forEach(e -> {
                    if (e.getValue().isJsonPrimitive()) add(e.getKey(), e.getValue().getAsString());
                });
        } else if (body.length > 0) { // urlencoded, or no content type at all
            parseForm(text);
        }
        json = parsed;
    }

    static String normalize(String raw) {
        String p = (raw == null ? "" : raw).replaceAll("/+", "/");
        if (p.startsWith("/")) p = p.substring(1);
        if (p.startsWith("readerapi/") || p.equals("readerapi")) p = p.substring(Math.min(p.length(), 10));
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    /** First value of a param, or null. */
    public String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null ? fallback : v;
    }

    /** Param value, "" when absent; trimmed. */
    public String str(String name) { return param(name, "").trim(); }

    public List<String> paramAll(String name) { return params.getOrDefault(name, List.of()); }

    public String pathParam(String name) { return pathParams.get(name); }

    public Part part(String name) {
        return parts.stream().filter(p -> name.equals(p.name())).findFirst().orElse(null);
    }

    public String header(String name) { return headers.getFirst(name); }

    private void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }

    private void parseForm(String s) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** Value of key=value (maybe quoted) among the ';'-separated parts of a header. */
    static String headerParam(String header, String key) {
        if (header == null) return null;
        for (String piece : header.split(";")) {
            String t = piece.trim();
            int eq = t.indexOf('=');
            if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = t.substring(eq + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private void parseMultipart(String boundary) {
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int dataStart = hdrEnd < 0 || hdrEnd > end ? end : hdrEnd + 4;
            String name = null, filename = null, type = null;
            for (String line : new String(body, start, Math.max(0, Math.min(dataStart, end) - start), StandardCharsets.UTF_8).split("\r\n")) {
                int c = line.indexOf(':');
                if (c < 0) continue;
                String h = line.substring(0, c).trim(), v = line.substring(c + 1).trim();
                if (h.equalsIgnoreCase("Content-Disposition")) {
                    name = headerParam(v, "name");
                    filename = headerParam(v, "filename");
                } else if (h.equalsIgnoreCase("Content-Type")) type = v;
            }
            Part part = new Part(name, filename, type, Arrays.copyOfRange(body, Math.min(dataStart, end), end));
            parts.add(part);
            if (filename == null && name != null) add(name, part.text());
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
