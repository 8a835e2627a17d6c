package app.http;

/** The status and body of a request LauncherUtils.sendHttpRequest made. */
public class HttpResponse {
    public final int statusCode;
    public final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
