package unnamed;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns node names into display names using a fixed English/Chinese location table, then cleanup
 * patterns when no location matches.
 */
public abstract class LocationNames {
   public static final List locations;
   public static final NamePattern bracketPattern;
   public static final NamePattern numberSuffixPattern;
   public static final NamePattern tierPattern;
   public static final NamePattern chinesePlanPattern;
   public static final NamePattern trailingNumberPattern;
   public static final NamePattern endingNumberPattern;

   static {
      MergeResult[] rawLocations = new MergeResult[]{new MergeResult("silicon valley", "Silicon Valley"), new MergeResult("los angeles", "Los Angeles"), new MergeResult("san francisco", "San Francisco"), new MergeResult("new york", "New York"), new MergeResult("hong kong", "Hong Kong"), new MergeResult("sao paulo", "Sao Paulo"), new MergeResult("singapore", "Singapore"), new MergeResult("hongkong", "Hong Kong"), new MergeResult("frankfurt", "Frankfurt"), new MergeResult("amsterdam", "Amsterdam"), new MergeResult("ashburn", "Ashburn"), new MergeResult("virginia", "Virginia"), new MergeResult("chicago", "Chicago"), new MergeResult("seattle", "Seattle"), new MergeResult("fremont", "Fremont"), new MergeResult("istanbul", "Istanbul"), new MergeResult("bangalore", "Bangalore"), new MergeResult("taipei", "Taipei"), new MergeResult("taiwan", "Taiwan"), new MergeResult("tokyo", "Tokyo"), new MergeResult("osaka", "Osaka"), new MergeResult("seoul", "Seoul"), new MergeResult("korea", "Korea"), new MergeResult("japan", "Japan"), new MergeResult("oregon", "Oregon"), new MergeResult("london", "London"), new MergeResult("sydney", "Sydney"), new MergeResult("mumbai", "Mumbai"), new MergeResult("paris", "Paris"), new MergeResult("dallas", "Dallas"), new MergeResult("miami", "Miami"), new MergeResult("dubai", "Dubai"), new MergeResult("toronto", "Toronto"), new MergeResult("东京", "Tokyo"), new MergeResult("大阪", "Osaka"), new MergeResult("首尔", "Seoul"), new MergeResult("韩国", "Korea"), new MergeResult("新加坡", "Singapore"), new MergeResult("日本", "Japan"), new MergeResult("俄勒冈", "Oregon"), new MergeResult("香港", "Hong Kong"), new MergeResult("台湾", "Taiwan"), new MergeResult("台北", "Taipei")};
      // findLocation returns the first hit in this sorted order, so the comparator decides which
      // key wins when one name contains several.
      locations = CollectionOps.sortedWith(ListFactory.asList(rawLocations), new LocationComparator((byte) 9));
      // Bracketed text is removed in both ASCII and full-width bracket forms.
      bracketPattern = new NamePattern("\\([^)]*\\)|（[^）]*）");
      // Removes standalone runs of 2 to 5 digits, optionally after ':', '-' or '_'. Single digits
      // are kept.
      numberSuffixPattern = new NamePattern("(?i)(?:^|[^A-Za-z0-9])[:\\-_]?[0-9]{2,5}(?=$|[^A-Za-z0-9])");
      tierPattern = new NamePattern("(?i)(?:^|[^A-Za-z0-9])(?:high|nano|premium|standard|plus|vip|lite|basic|ultra|mega|mini|max|mid|low|tier|gold|silver|bronze|n[0-9]+|s[0-9]+|t[0-9]+)(?=$|[^A-Za-z0-9])");
      chinesePlanPattern = new NamePattern("低配|高配");
      // Applied to the text right after a location. It skips separators and leading zeros and
      // takes 1 or 2 digits. "-03" gives 3, while "123" and "1.5" give no match.
      trailingNumberPattern = new NamePattern("^[\\s\\-_|/]*0*([1-9][0-9]?)(?![0-9])(?!\\.\\d)");
      endingNumberPattern = new NamePattern("[1-9][0-9]?$");
   }

   /**
    * Empty input gives "节点". A known location gives its bare name, so "tokyo-03" becomes "Tokyo".
    * Otherwise the cleaned name loses a trailing 1–2 digit number, unless that would leave it
    * blank.
    */
   public static String normalizeNodeName(String rawName) {
      rawName.getClass();
      String trimmed = StringHelpers.trim(rawName).toString();
      if (trimmed.length() == 0) {
         return "节点";
      } else {
         String lowercase = trimmed.toLowerCase(Locale.ROOT);
         lowercase.getClass();
         MergeResult location = findLocation(lowercase);
         if (location != null) {
            return (String) location.value;
         } else {
            String cleaned = cleanName(trimmed);
            String withoutNumber = endingNumberPattern.replace(cleaned, "");
            return StringHelpers.isBlank(withoutNumber) ? cleaned : withoutNumber;
         }
      }
   }

   /**
    * Unlike normalizeNodeName, this keeps the number, so "tokyo-03" becomes "Tokyo3".
    */
   public static String formatLocationName(String rawName) {
      rawName = StringHelpers.trim(rawName).toString();
      if (rawName.length() == 0) {
         return "节点";
      } else {
         String lowercase = rawName.toLowerCase(Locale.ROOT);
         lowercase.getClass();
         MergeResult location = findLocation(lowercase);
         if (location != null) {
            Integer number = parseSuffixNumber(lowercase, (String) location.key);
            return number != null ? "" + location.value + number : (String) location.value;
         } else {
            return cleanName(rawName);
         }
      }
   }

   // prefers a location that is followed by a number, else the first one contained
   public static MergeResult findLocation(String normalized) {
      for (Object item : locations) {
         MergeResult entry = (MergeResult) item;
         String key = (String) entry.key;
         // Case-sensitive on purpose: the input is already lowercased with Locale.ROOT and all
         // keys are lowercase.
         if (StringHelpers.contains(normalized, key, false) && parseSuffixNumber(normalized, key) != null) {
            return entry;
         }
      }

      for (Object item : locations) {
         MergeResult entry = (MergeResult) item;
         if (StringHelpers.contains(normalized, (String) entry.key, false)) {
            return entry;
         }
      }

      return null;
   }

   public static Integer parseSuffixNumber(String normalized, String key) {
      // Only the first occurrence of the key is examined.
      int index = StringHelpers.indexOf(normalized, key, 0, false, 6);
      if (index >= 0) {
         String suffix = normalized.substring(key.length() + index);
         Matcher matcher = ((Pattern) trailingNumberPattern.pattern).matcher(suffix);
         matcher.getClass();
         RegexMatch match = ImageUtils.findMatch(matcher, 0, suffix);
         if (match != null) {
            // Cannot overflow, since the group holds at most two digits.
            return Integer.parseInt((String) ((GroupValueList) match.getGroups()).get(1));
         }
      }

      return null;
   }

   /**
    * Every pattern replaces with a space, not "", so neighbouring words are not joined and later
    * patterns still find their non-alphanumeric boundaries. A blank result falls back to "节点".
    */
   public static String cleanName(String rawName) {
      String withoutBrackets = bracketPattern.replace(rawName, " ");
      String withoutNumbers = numberSuffixPattern.replace(withoutBrackets, " ");
      String withoutTiers = tierPattern.replace(withoutNumbers, " ");
      String withoutPlans = chinesePlanPattern.replace(withoutTiers, " ");
      Pattern whitespace = Pattern.compile("\\s+");
      whitespace.getClass();
      String collapsed = whitespace.matcher(withoutPlans).replaceAll(" ");
      collapsed.getClass();
      String result = StringHelpers.replaceChars(collapsed, ' ', '-', '_', '|', '/', ',');
      return StringHelpers.isBlank(result) ? "节点" : result;
   }
}
