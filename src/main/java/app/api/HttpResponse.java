package app.api;

/**
 * A reply of the API: its body and its HTTP status.
 */
public class HttpResponse {

    private final String body;
    private final int statusCode;

    public HttpResponse(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
