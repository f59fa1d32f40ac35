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

/**
 * Builds an update offer from JSON text. Any missing or out-of-range field gives null rather than
 * an exception.
 */
public abstract class UpdateInfoParser {
    public static final Json PARSER = JsonKt.Json(Json.Default, new LineFormatter((byte) 24));
    public static final Regex SHA256_PATTERN = new Regex("^[0-9a-fA-F]{64}$");

    /**
     * Returns the trimmed primitive content. A missing key, a non-primitive value, a thrown
     * failure or an all-whitespace value gives null.
     */
    public static String stringField(JsonObject jsonObject, String str) {
        Object result;
        try {
            JsonElement jsonElement = jsonObject.get(str);
            if (jsonElement != null) {
                result = JsonElementKt.getJsonPrimitive(jsonElement).getContent();
            } else {
                result = null;
            }
        } catch (Throwable th) {
            result = new Result.Failure(th);
        }
        String str2 = (String) (result instanceof Result.Failure ? null : result);
        if (str2 != null) {
            String obj = StringsKt.trim((CharSequence) str2).toString();
            if (obj == null || obj.length() <= 0) {
                return null;
            }
            return obj;
        }
        return null;
    }

    public static boolean isValidUrl(String str) {
        String obj = StringsKt.trim((CharSequence) str).toString();
        // The URL must start with the fixed downloads prefix and be at most 240 chars. It may
        // contain no "..", backslash, '@', '?' or '#'.
        if (StringsKt.startsWith(obj, "https://updates.example/downloads/", false) && obj.length() <= 240 && !StringsKt.contains(obj, "..", false) && !StringsKt.contains(obj, '\\', false) && !StringsKt.contains(obj, '@', false) && !StringsKt.contains(obj, '?', false) && !StringsKt.contains(obj, '#', false)) {
            // Any control or whitespace char anywhere rejects the URL. After that, it must end in
            // ".apk".
            for (int i = 0; i < obj.length(); i++) {
                char charAt = obj.charAt(i);
                if (Character.isISOControl(charAt) || CharsKt.isWhitespace(charAt)) {
                    return false;
                }
            }
            return obj.endsWith(".apk");
        }
        return false;
    }

    public static final UpdateOffer parse(String str) {
        str.getClass();
        // Text longer than 16384 chars is rejected before the JSON parser sees it.
        if (str.length() <= 16384) {
            Object parsed;
            try {
                parsed = PARSER.parseToJsonElement(str);
            } catch (Throwable th) {
                parsed = new Result.Failure(th);
            }
            if (parsed instanceof Result.Failure) {
                parsed = null;
            }
            if (parsed instanceof JsonObject) {
                JsonObject jsonObject = (JsonObject) parsed;
                String stringField = stringField(jsonObject, "versionName");
                // versionName must be 1 to 32 chars long, with no spaces or control chars.
                if (stringField != null && 1 <= stringField.length() && stringField.length() < 33) {
                    for (int i3 = 0; i3 < stringField.length(); i3++) {
                        char charAt2 = stringField.charAt(i3);
                        if (Character.isISOControl(charAt2) || charAt2 == ' ') {
                            return null;
                        }
                    }
                    Object versionCode;
                    try {
                        // Non-numeric or int-overflowing text ends up as null through the caught
                        // failure. The accepted range is 1 to 999999.
                        JsonElement jsonElement = jsonObject.get("versionCode");
                        if (jsonElement != null) {
                            String content = JsonElementKt.getJsonPrimitive(jsonElement).getContent();
                            if (content != null) {
                                versionCode = Integer.valueOf(Integer.parseInt(content));
                            } else {
                                versionCode = null;
                            }
                        } else {
                            versionCode = null;
                        }
                    } catch (Throwable th2) {
                        versionCode = new Result.Failure(th2);
                    }
                    Integer num2 = (Integer) (versionCode instanceof Result.Failure ? null : versionCode);
                    if (num2 != null) {
                        int intValue = num2.intValue();
                        if (intValue >= 1 && intValue < 1000000) {
                            String stringField2 = stringField(jsonObject, "url");
                            if (stringField2 != null && isValidUrl(stringField2)) {
                                String stringField3 = stringField(jsonObject, "sha256");
                                if (stringField3 == null) {
                                    return null;
                                }
                                String obj = StringsKt.trim((CharSequence) stringField3).toString();
                                Regex sHA256Pattern = SHA256_PATTERN;
                                // The hash is lowercased before matching, so mixed-case input
                                // passes and is stored lowercase. Locale.ROOT keeps this
                                // independent of the device locale.
                                String lowerCase = obj.toLowerCase(Locale.ROOT);
                                if (!sHA256Pattern.matches(lowerCase)) {
                                    return null;
                                }
                                String stringField4 = stringField(jsonObject, "changelog");
                                // A missing changelog becomes empty. Control chars, newlines
                                // included, are dropped; the result is then trimmed and truncated
                                // with a limit of 240.
                                String normalize = Normalizer.normalize(stringField4 == null ? "" : stringField4, Normalizer.Form.NFC);
                                StringBuilder sb = new StringBuilder();
                                for (int i5 = 0; i5 < normalize.length(); i5++) {
                                    char charAt = normalize.charAt(i5);
                                    if (!Character.isISOControl(charAt)) {
                                        sb.append(charAt);
                                    }
                                }
                                String sb2 = sb.toString();
                                return new UpdateOffer(stringField, intValue, stringField2, lowerCase, StringsKt.take(StringsKt.trim((CharSequence) sb2).toString(), 240));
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
