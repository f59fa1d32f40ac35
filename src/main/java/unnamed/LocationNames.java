/*
 * Turns raw node names into display labels. A name that contains a known city or region key, in
 * English or Chinese, collapses to that key's canonical label. Any other name is stripped of
 * bracketed text, standalone 2–5 digit numbers, tier words and the Chinese plan markers.
 * findLocation and parseSuffixNumber share the sorted locations table and the trailing-number
 * regex, so the table's order decides which key wins when several appear. Blank input, or input
 * that cleans down to nothing, yields the fixed placeholder label.
 */
package unnamed;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class LocationNames {
   /**
    * Key/label pairs, in the order LocationComparator gives them; keys are lowercase or Chinese
    * and are matched as substrings of the lowercased name.
    */
   public static final List locations;
   public static final Regex bracketPattern;
   public static final Regex numberSuffixPattern;
   public static final Regex tierPattern;
   public static final Regex chinesePlanPattern;
   public static final Regex trailingNumberPattern;
   public static final Regex endingNumberPattern;

   static {
      Pair[] rawLocations = new Pair[]{new Pair("silicon valley", "Silicon Valley"), new Pair("los angeles", "Los Angeles"), new Pair("san francisco", "San Francisco"), new Pair("new york", "New York"), new Pair("hong kong", "Hong Kong"), new Pair("sao paulo", "Sao Paulo"), new Pair("singapore", "Singapore"), new Pair("hongkong", "Hong Kong"), new Pair("frankfurt", "Frankfurt"), new Pair("amsterdam", "Amsterdam"), new Pair("ashburn", "Ashburn"), new Pair("virginia", "Virginia"), new Pair("chicago", "Chicago"), new Pair("seattle", "Seattle"), new Pair("fremont", "Fremont"), new Pair("istanbul", "Istanbul"), new Pair("bangalore", "Bangalore"), new Pair("taipei", "Taipei"), new Pair("taiwan", "Taiwan"), new Pair("tokyo", "Tokyo"), new Pair("osaka", "Osaka"), new Pair("seoul", "Seoul"), new Pair("korea", "Korea"), new Pair("japan", "Japan"), new Pair("oregon", "Oregon"), new Pair("london", "London"), new Pair("sydney", "Sydney"), new Pair("mumbai", "Mumbai"), new Pair("paris", "Paris"), new Pair("dallas", "Dallas"), new Pair("miami", "Miami"), new Pair("dubai", "Dubai"), new Pair("toronto", "Toronto"), new Pair("东京", "Tokyo"), new Pair("大阪", "Osaka"), new Pair("首尔", "Seoul"), new Pair("韩国", "Korea"), new Pair("新加坡", "Singapore"), new Pair("日本", "Japan"), new Pair("俄勒冈", "Oregon"), new Pair("香港", "Hong Kong"), new Pair("台湾", "Taiwan"), new Pair("台北", "Taipei")};
      locations = CollectionsKt.sortedWith(ArraysKt.asList(rawLocations), new LocationComparator((byte) 9));
      bracketPattern = new Regex("\\([^)]*\\)|（[^）]*）");
      // The leading alternative consumes the separator before the number, so that separator is
      // replaced by the space as well; single digits and runs of six or more digits are left in
      // place.
      numberSuffixPattern = new Regex("(?i)(?:^|[^A-Za-z0-9])[:\\-_]?[0-9]{2,5}(?=$|[^A-Za-z0-9])");
      tierPattern = new Regex("(?i)(?:^|[^A-Za-z0-9])(?:high|nano|premium|standard|plus|vip|lite|basic|ultra|mega|mini|max|mid|low|tier|gold|silver|bronze|n[0-9]+|s[0-9]+|t[0-9]+)(?=$|[^A-Za-z0-9])");
      chinesePlanPattern = new Regex("低配|高配");
      // Applied to the text right after a key: skips separators and leading zeros, then takes one
      // or two digits not followed by another digit or a decimal part; " 02" gives 2, while " 100"
      // and " 1.5" give no match.
      trailingNumberPattern = new Regex("^[\\s\\-_|/]*0*([1-9][0-9]?)(?![0-9])(?!\\.\\d)");
      endingNumberPattern = new Regex("(?<![0-9])[1-9][0-9]?$");
   }

   /**
    * Yields a label with no number: a location match gives only the canonical label, so "tokyo 03
    * premium" becomes "Tokyo".
    */
   public static String normalizeNodeName(String rawName) {
      rawName.getClass();
      String trimmed = StringsKt.trim((CharSequence) rawName).toString();
      if (trimmed.length() == 0) {
         return "节点";
      } else {
         String lowercase = trimmed.toLowerCase(Locale.ROOT);
         lowercase.getClass();
         Pair location = findLocation(lowercase);
         if (location != null) {
            return (String) location.getSecond();
         } else {
            String cleaned = cleanName(trimmed);
            // cleanName keeps single digits and lone numbers 10–99 only when they are not 2–5
            // digits standing alone, so a final 1–2 digit number is dropped here: "My Node 7"
            // becomes "My Node"; for "7" alone the result is blank and cleaned ("7") is returned.
            String withoutNumber = StringsKt.trim(endingNumberPattern.replace(cleaned, ""), ' ', '-', '_', '|', '/', ',');
            return StringsKt.isBlank(withoutNumber) ? cleaned : withoutNumber;
         }
      }
   }

   /**
    * Unlike normalizeNodeName, keeps the number that follows the location key and appends it with
    * no space, so "hong kong 02" yields "Hong Kong2".
    */
   public static String formatLocationName(String rawName) {
      rawName = StringsKt.trim((CharSequence) rawName).toString();
      if (rawName.length() == 0) {
         return "节点";
      } else {
         String lowercase = rawName.toLowerCase(Locale.ROOT);
         lowercase.getClass();
         Pair location = findLocation(lowercase);
         if (location != null) {
            Integer number = parseSuffixNumber(lowercase, (String) location.getFirst());
            return number != null ? "" + location.getSecond() + number : (String) location.getSecond();
         } else {
            return cleanName(rawName);
         }
      }
   }

   // prefers a location that is followed by a number, else the first one contained
   public static Pair findLocation(String normalized) {
      // The first pass accepts a key only if a number follows it: in "tokyo-osaka 3" tokyo is
      // followed by "-osaka" (no digits), so osaka is returned whatever their order in the table.
      for (Object item : locations) {
         Pair entry = (Pair) item;
         String key = (String) entry.getFirst();
         if (StringsKt.contains(normalized, key, false) && parseSuffixNumber(normalized, key) != null) {
            return entry;
         }
      }

      for (Object item : locations) {
         Pair entry = (Pair) item;
         if (StringsKt.contains(normalized, (String) entry.getFirst(), false)) {
            return entry;
         }
      }

      return null;
   }

   public static Integer parseSuffixNumber(String normalized, String key) {
      // Only the first occurrence of the key is examined; a later occurrence followed by a number
      // is not seen.
      int index = StringsKt.indexOf(normalized, key, 0, false);
      if (index >= 0) {
         String suffix = normalized.substring(key.length() + index);
         MatchResult match = trailingNumberPattern.find(suffix, 0);
         if (match != null) {
            return Integer.parseInt(match.getGroupValues().get(1));
         }
      }

      return null;
   }

   public static String cleanName(String rawName) {
      // Example: "US (backup) premium 0123" loses the bracket, then " 0123", then " premium", and
      // after collapsing and trimming becomes "US".
      String withoutBrackets = bracketPattern.replace(rawName, " ");
      String withoutNumbers = numberSuffixPattern.replace(withoutBrackets, " ");
      String withoutTiers = tierPattern.replace(withoutNumbers, " ");
      String withoutPlans = chinesePlanPattern.replace(withoutTiers, " ");
      Pattern whitespace = Pattern.compile("\\s+");
      whitespace.getClass();
      String collapsed = whitespace.matcher(withoutPlans).replaceAll(" ");
      collapsed.getClass();
      String result = StringsKt.trim(collapsed, ' ', '-', '_', '|', '/', ',');
      return StringsKt.isBlank(result) ? "节点" : result;
   }
}
