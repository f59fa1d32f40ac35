/*
 * Removes the indent shared by the lines of a string. It measures the leading whitespace of every
 * non-blank line and takes the smallest. Each kept line is passed with that indent to indentLine,
 * and the results are joined into a builder sized to the input.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class TextIndentKt extends ImageUtils {
    /**
     * The indent removed is the smallest leading whitespace among the non-blank lines.
     * For "  a" then "b" the indent is 0.
     */
    public static String trimIndent(String str) {
        int i;
        List<String> lines = TextUtils.lines(str);
        ArrayList arrayList = new ArrayList();
        for (Object obj : lines) {
            if (!TextUtils.isBlank((String) obj)) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(arrayList, 10));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            int length = str2.length();
            int i3 = 0;
            while (true) {
                if (i3 >= length) {
                    i3 = -1;
                    break;
                } else if (!ModelKt.isWhitespace(str2.charAt(i3))) {
                    break;
                } else {
                    i3++;
                }
            }
            if (i3 == -1) {
                i3 = str2.length();
            }
            arrayList2.add(Integer.valueOf(i3));
        }
        // With no non-blank lines at all, the indent is 0.
        Integer num = arrayList2.isEmpty() ? null : (Integer) Collections.min(arrayList2);
        int intValue = num != null ? num.intValue() : 0;
        int length2 = str.length();
        lines.size();
        int lastIndex = lines.size() - 1;
        ArrayList arrayList3 = new ArrayList();
        i = 0;
        for (String str3 : lines) {
            int i4 = i + 1;
            // Guards the running index against int overflow before it is used.
            if (i < 0) {
                Lists.throwIndexOverflow();
                throw null;
            }
            String str4 = null;
            // Only the first and last lines are dropped when blank; blank lines in between are
            // kept. For "", "  a", "  b", "" both ends go and the indent is 2.
            if (i != 0 && i != lastIndex) {
                str4 = TextUtils.indentLine(intValue, str3);
            } else if (!TextUtils.isBlank(str3)) {
                str4 = TextUtils.indentLine(intValue, str3);
            }
            if (str4 != null) {
                arrayList3.add(str4);
            }
            i = i4;
        }
        StringBuilder sb = new StringBuilder(length2);
        ListUtils.joinTo(arrayList3, sb, null, 124);
        return sb.toString();
    }
}
