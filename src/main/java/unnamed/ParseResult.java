package unnamed;

/**
 * What the fetch check gives back: body is the node text to save, or null with a message for the
 * user; warning is an optional note; needsConfirm asks the user to confirm before updating.
 */
public final class ParseResult {
    public final String body;
    public final String message;
    public final String warning;
    public final boolean needsConfirm;

    public ParseResult(String body, String message, String warning, boolean needsConfirm) {
        this.body = body;
        this.message = message;
        this.warning = warning;
        this.needsConfirm = needsConfirm;
    }
}
