package unnamed;

/**
 * A fetched subscription response as ProxyHelper.evaluateFetch reads it; the constructor takes
 * what the view model passes. url is where the body came from (blank only for a file, and read
 * unguarded), so it is the final URL. The fetcher follows redirects itself and refuses any that
 * leave HTTPS, so the response is never a pending redirect (requestUrl is the final URL too), and
 * it carries no content encoding or checksum.
 */
public final class ProfileRequest {
    public final String url;
    public final String body;
    public final int code;
    public final boolean redirected;
    public final String requestUrl;
    public final String finalUrl;
    public final boolean redirectAccepted;
    public final String contentEncoding;
    public final String checksum;

    public ProfileRequest(String oldBody, int statusCode, String contentType, String etag, String userInfoHeader,
            boolean userInitiated, String body, String finalUrl, long receivedAt) {
        this.url = finalUrl;
        this.body = body;
        this.code = statusCode;
        this.redirected = false;
        this.requestUrl = finalUrl;
        this.finalUrl = finalUrl;
        this.redirectAccepted = false;
        this.contentEncoding = null;
        this.checksum = null;
    }
}
