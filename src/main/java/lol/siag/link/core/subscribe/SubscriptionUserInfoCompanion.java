/*
 * Gives access to the SubscriptionUserInfo serializer and builds a SubscriptionUserInfo from
 * semicolon-separated key=value text. parse trims each piece, splits it at its first '=',
 * lowercases and trims the key, and reads the trimmed value as a long. A later valid value for the
 * same key overwrites an earlier one, so the last valid occurrence wins.
 */
package lol.siag.link.core.subscribe;

import java.util.List;
import java.util.Locale;

import kotlinx.serialization.KSerializer;

import kotlin.text.StringsKt;

public final class SubscriptionUserInfoCompanion {
    public final KSerializer serializer() {
        return SubscriptionUserInfo.$serializer.INSTANCE;
    }

    // Parses "key=value" pairs separated by ';' (upload, download, total, expire); unknown keys and bad values are skipped.
    public static SubscriptionUserInfo parse(String header) {
        // Null or blank input yields an instance with all four fields null, never a null result.
        if (header == null || StringsKt.isBlank(header)) {
            return new SubscriptionUserInfo(null, null, null, null);
        }
        Long upload = null;
        Long download = null;
        Long total = null;
        Long expire = null;
        for (String part : StringsKt.split(header, new char[]{';'}, false, 0)) {
            String pair = StringsKt.trim((CharSequence) part).toString();
            int separator;
            // A piece needs an '=' with at least one character before it, so "=5" or a bare
            // "upload" is skipped.
            if (pair.length() != 0 && (separator = StringsKt.indexOf(pair, '=', 0, false)) > 0) {
                String key = StringsKt.trim((CharSequence) pair.substring(0, separator)).toString().toLowerCase(Locale.ROOT);
                // The value is everything after the first '=', so "a=b=c" yields "b=c", which
                // fails to parse as a long.
                String rawValue = pair.substring(separator + 1);
                Long parsed = StringsKt.toLongOrNull(StringsKt.trim((CharSequence) rawValue).toString());
                if (parsed != null) {
                    long longValue = parsed.longValue();
                    // The hash only picks a case, and the equals check confirms the key. When a
                    // check or range test fails, control falls into the following cases, whose
                    // equals checks also fail, so nothing is set. Expire and total must be
                    // positive, while upload and download may be zero or more. For example,
                    // "upload=10; total=0; expire=99" sets upload 10 and expire 99 and leaves
                    // total and download null.
                    switch (key.hashCode()) {
                        case -1289159393:
                            if (key.equals("expire") && longValue > 0) {
                                expire = parsed;
                                break;
                            }
                        case -838595071:
                            if (key.equals("upload") && longValue >= 0) {
                                upload = parsed;
                                break;
                            }
                        case 110549828:
                            if (key.equals("total") && longValue > 0) {
                                total = parsed;
                                break;
                            }
                        case 1427818632:
                            if (key.equals("download") && longValue >= 0) {
                                download = parsed;
                                break;
                            }
                    }
                }
            }
        }
        return new SubscriptionUserInfo(upload, download, total, expire);
    }
}
