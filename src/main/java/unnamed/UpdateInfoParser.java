/*
 * Turns the text of a JSON update manifest into an UpdateOffer, or returns null as soon as any
 * check fails. parse caps the input size, reads it with the shared PARSER, and pulls fields
 * through stringField. It then checks versionName, versionCode, the download url (through
 * isValidUrl) and the sha256 digest (against SHA256_PATTERN), and cleans up the changelog. Each
 * JSON library failure is caught, held as a Result.Failure marker and turned into null, so callers
 * only ever see an offer or null.
 */
package unnamed;

import java.text.Normalizer;
import java.util.Locale;

import kotlin.Result;
import kotlin.text.CharsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonObject;

public abstract class UpdateInfoParser {
    /**
     * Shared reader built from the default Json configuration and adjusted by a LineFormatter;
     * parse reuses it for every call.
     */
    public static final Json PARSER = JsonKt.Json(Json.Default, new LineFormatter((byte) 24));
    /**
     * Anchored at both ends, so the whole string must be exactly 64 hex characters; parse
     * lowercases the digest before matching.
     */
    public static final Regex SHA256_PATTERN = new Regex("^[0-9a-fA-F]{64}$");

    /**
     * Returns the trimmed text of a primitive field, or null when the key is absent, the element
     * is not a primitive (getJsonPrimitive throws and the throwable is caught), or the trimmed
     * text is empty.
     */
    public static String stringField(JsonObject jsonObject, String key) {
        Object result;
        try {
            JsonElement jsonElement = jsonObject.get(key);
            if (jsonElement != null) {
                result = JsonElementKt.getJsonPrimitive(jsonElement).getContent();
            } else {
                result = null;
            }
        } catch (Throwable th) {
            // Any Throwable, not only exceptions, becomes a failure marker, which the next step
            // maps to null.
            result = new Result.Failure(th);
        }
        String content = (String) (result instanceof Result.Failure ? null : result);
        if (content != null) {
            String trimmed = StringsKt.trim((CharSequence) content).toString();
            // A value made only of whitespace counts as missing, e.g. "   " gives null.
            if (trimmed == null || trimmed.length() <= 0) {
                return null;
            }
            return trimmed;
        }
        return null;
    }

    /**
     * Accepts only a trimmed link under the fixed https download prefix (case-sensitive), at most
     * 240 characters, free of "..", backslash, '@', '?' and '#', with no whitespace or control
     * characters inside, and ending in ".apk".
     */
    public static boolean isValidUrl(String url) {
        String trimmed = StringsKt.trim((CharSequence) url).toString();
        if (StringsKt.startsWith(trimmed, "https://updates.example/downloads/", false) && trimmed.length() <= 240 && !StringsKt.contains(trimmed, "..", false) && !StringsKt.contains(trimmed, '\\', false) && !StringsKt.contains(trimmed, '@', false) && !StringsKt.contains(trimmed, '?', false) && !StringsKt.contains(trimmed, '#', false)) {
            // Trimming only cleared the ends, so this loop rejects whitespace or control
            // characters inside the link, e.g. a space in the middle of the path.
            for (int i = 0; i < trimmed.length(); i++) {
                char c = trimmed.charAt(i);
                if (Character.isISOControl(c) || CharsKt.isWhitespace(c)) {
                    return false;
                }
            }
            // The suffix check is case-sensitive, so a name ending in ".APK" is rejected.
            return trimmed.endsWith(".apk");
        }
        return false;
    }

    /**
     * Each check returns null on failure, so the result is either a fully validated offer or null;
     * a null text throws at the getClass call instead of returning.
     */
    public static final UpdateOffer parse(String text) {
        text.getClass();
        // Input longer than 16384 characters is rejected before any JSON parsing is done.
        if (text.length() <= 16384) {
            Object parsed;
            try {
                parsed = PARSER.parseToJsonElement(text);
            } catch (Throwable th) {
                parsed = new Result.Failure(th);
            }
            if (parsed instanceof Result.Failure) {
                parsed = null;
            }
            // Only a top-level object is accepted; arrays, primitives and unparseable text all end
            // in null.
            if (parsed instanceof JsonObject) {
                JsonObject jsonObject = (JsonObject) parsed;
                String versionName = stringField(jsonObject, "versionName");
                // versionName must be 1 to 32 characters after trimming.
                if (versionName != null && 1 <= versionName.length() && versionName.length() < 33) {
                    for (int i = 0; i < versionName.length(); i++) {
                        char c = versionName.charAt(i);
                        // Rejects control characters and the plain space; other non-control
                        // whitespace is not checked here.
                        if (Character.isISOControl(c) || c == ' ') {
                            return null;
                        }
                    }
                    Object versionCode;
                    try {
                        JsonElement jsonElement = jsonObject.get("versionCode");
                        if (jsonElement != null) {
                            // The primitive's content text is parsed, so both 42 and "42" are
                            // accepted, while "4.2" or "1e3" make parseInt throw and end up as
                            // null.
                            String content = JsonElementKt.getJsonPrimitive(jsonElement).getContent();
                            if (content != null) {
                                versionCode = Integer.valueOf(Integer.parseInt(content));
                            } else {
                                versionCode = null;
                            }
                        } else {
                            versionCode = null;
                        }
                    } catch (Throwable th) {
                        versionCode = new Result.Failure(th);
                    }
                    Integer parsedCode = (Integer) (versionCode instanceof Result.Failure ? null : versionCode);
                    if (parsedCode != null) {
                        int code = parsedCode.intValue();
                        // Accepts codes from 1 to 999999 inclusive; zero, negatives and larger
                        // values give null.
                        if (code >= 1 && code < 1000000) {
                            String url = stringField(jsonObject, "url");
                            if (url != null && isValidUrl(url)) {
                                String sha256 = stringField(jsonObject, "sha256");
                                if (sha256 == null) {
                                    return null;
                                }
                                // The digest is lowercased before matching and stored lowercased,
                                // so "ABC…" and "abc…" yield the same offer.
                                String trimmed = StringsKt.trim((CharSequence) sha256).toString();
                                String lowerCase = trimmed.toLowerCase(Locale.ROOT);
                                if (!SHA256_PATTERN.matches(lowerCase)) {
                                    return null;
                                }
                                String changelog = stringField(jsonObject, "changelog");
                                // A missing changelog becomes empty text; it is NFC-normalized and
                                // every control character, including newlines and tabs, is
                                // dropped, so "Fixes\nbugs" becomes "Fixesbugs".
                                String normalize = Normalizer.normalize(changelog == null ? "" : changelog, Normalizer.Form.NFC);
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < normalize.length(); i++) {
                                    char c = normalize.charAt(i);
                                    if (!Character.isISOControl(c)) {
                                        sb.append(c);
                                    }
                                }
                                // The cleaned changelog is trimmed again and cut to its first 240
                                // chars.
                                return new UpdateOffer(versionName, code, url, lowerCase, StringsKt.take(StringsKt.trim((CharSequence) sb.toString()).toString(), 240));
                            }
                            return null;
                        }
                    }
                    return null;
                }
            }
            return null;
        }
        return null;
    }
}
