package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads fields of one item of a Clash YAML proxy list. */
public final class TextSupport {
    private TextSupport() {
    }

    /**
     * The value of the first "key: value" line of the block, without surrounding quotes; null when
     * the key is missing or its value is empty (a nested map such as reality-opts:).
     */
    public static String fieldValue(String block, String key) {
        Matcher matcher = Pattern.compile("(?m)^[ \\t]*" + Pattern.quote(key) + "[ \\t]*:[ \\t]*(.*?)[ \\t]*$").matcher(block);
        if (!matcher.find()) {
            return null;
        }
        String value = matcher.group(1);
        int last = value.length() - 1;
        if (last > 0 && (value.charAt(0) == '"' || value.charAt(0) == '\'') && value.charAt(last) == value.charAt(0)) {
            value = value.substring(1, last);
        }
        return value.isEmpty() ? null : value;
    }
}
