/*
 * Collects unrelated static helpers. They cover a composition helper that keeps one
 * ViewStateHolder per View and binds an effect to it, and copy helpers for arrays that keep
 * key/value pairs in adjacent slots. They also cover HTTP Content-Range parsing and status
 * classification, plus a key-holder factory. parseContentRange and resolveFetchResult work as a
 * pair: the parsed range is checked against the requested offset and Content-Length to decide
 * whether a 206 response is accepted as partial content.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NetworkUtils implements NetworkSource {
   /**
    * Gets the View from the composition, then reuses or creates its holder in the shared
    * WeakHashMap under a lock, so each view gets one holder even across threads and the entry can
    * go once the view is unreachable.
    */
   public static ViewStateHolder rememberViewState(ComposerContext composer) {
      CompositionKey viewKey = ViewLocals.viewKey;
      ComposerContextImpl composerImpl = (ComposerContextImpl) composer;
      View view = (View) composerImpl.consume(viewKey);
      WeakHashMap viewStates = ViewStateHolder.viewStates;
      ViewStateHolder holder;
      synchronized (viewStates) {
         Object existing = viewStates.get(view);
         if (existing == null) {
            existing = new ViewStateHolder(view);
            viewStates.put(view, existing);
         }
         holder = (ViewStateHolder) existing;
      }

      // The non-short-circuit | makes both changed() calls run and record their values in the
      // composer; the effect is rebuilt when either input changed or the slot is still empty.
      boolean dirty = composerImpl.changed(holder) | composerImpl.changed(view);
      Object effect = composerImpl.nextSlot();
      if (dirty || effect == SlotMarkers.EMPTY) {
         effect = new Callback(holder, view, (byte) 25);
         composerImpl.updateValue(effect);
      }

      StreamUtils.bind(holder, (EffectBlock) effect, composerImpl);
      return holder;
   }

   // 5-bit segment of the value starting at the given shift
   public static final int extractBits(int value, int shift) {
      // Example: extractBits(864, 5) is 27 and extractBits(864, 0) is 0, since 864 is 27 times 32.
      return value >> shift & 31;
   }

   public static final Object[] insertPair(Object[] array, int index, Object key, Object value) {
      // The new array is two slots longer; key and value land at index and index+1, with the old
      // elements placed around them, so index must lie within 0..array.length.
      Object[] newArray = new Object[array.length + 2];
      ArrayUtils.copyInto(array, newArray, 0, index, 6);
      ArrayUtils.copyRange(array, newArray, index + 2, index, array.length);
      newArray[index] = key;
      newArray[index + 1] = value;
      return newArray;
   }

   public static ContentRange parseContentRange(String header) {
      if (header != null && !StringHelpers.isBlank(header)) {
         String trimmed = StringHelpers.trim(header).toString();
         // "bytes */total" form
         Pattern unsatisfiedPattern = Pattern.compile("(?i)^bytes \\*/(\\d+)$");
         unsatisfiedPattern.getClass();
         trimmed.getClass();
         Matcher unsatisfiedMatcher = unsatisfiedPattern.matcher(trimmed);
         unsatisfiedMatcher.getClass();
         RegexMatch unsatisfiedMatch;
         if (!unsatisfiedMatcher.matches()) {
            unsatisfiedMatch = null;
         } else {
            unsatisfiedMatch = new RegexMatch(unsatisfiedMatcher, trimmed);
         }

         if (unsatisfiedMatch != null) {
            Long total = NumberParsing.toLongOrNull((String) ((GroupValueList) unsatisfiedMatch.getGroups()).get(1));
            if (total != null) {
               long totalValue = total;
               if (totalValue >= 0L) {
                  return new ContentRange(-1L, -1L, totalValue);
               }
            }
         } else {
            // "bytes start-end/total" form, total may be "*"
            Pattern rangePattern = Pattern.compile("(?i)^bytes (\\d+)-(\\d+)/(\\d+|\\*)$");
            rangePattern.getClass();
            Matcher rangeMatcher = rangePattern.matcher(trimmed);
            rangeMatcher.getClass();
            RegexMatch rangeMatch;
            if (!rangeMatcher.matches()) {
               rangeMatch = null;
            } else {
               rangeMatch = new RegexMatch(rangeMatcher, trimmed);
            }

            if (rangeMatch != null) {
               Long start = NumberParsing.toLongOrNull((String) ((GroupValueList) rangeMatch.getGroups()).get(1));
               if (start != null) {
                  long startValue = start;
                  Long end = NumberParsing.toLongOrNull((String) ((GroupValueList) rangeMatch.getGroups()).get(2));
                  if (end != null) {
                     long endValue = end;
                     // A range whose end precedes its start is rejected, and so is one whose end
                     // is not below a known total: "bytes 0-200/200" returns null.
                     if (endValue >= startValue) {
                        String totalText = (String) ((GroupValueList) rangeMatch.getGroups()).get(3);
                        long totalValue;
                        if (Equality.areEqual(totalText, "*")) {
                           totalValue = -1L;
                        } else {
                           Long total = NumberParsing.toLongOrNull(totalText);
                           if (total == null) {
                              return null;
                           }
                           totalValue = total;
                        }

                        if (totalValue < 0L || endValue < totalValue) {
                           return new ContentRange(startValue, endValue, totalValue);
                        }
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Status 200 yields a non-partial success whose length is known only when Content-Length is
    * positive; 206 is checked against the request below and anything failing the checks becomes
    * DropPartial.
    */
   public static ResponseResult resolveFetchResult(int statusCode, long fetchOffset, ContentRange contentRange, long contentLength) {
      long unknown = -1L;
      if (statusCode == 200) {
         long length = contentLength > 0L ? contentLength : unknown;
         return new ResponseSuccess(length, false);
      }

      if (statusCode == 206) {
         // a partial response must start at the requested offset and agree on its length
         if (fetchOffset > 0L && contentRange != null) {
            long start = contentRange.start;
            if (start == fetchOffset) {
               long end = contentRange.end;
               long rangeLength = end - start + 1L;
               if (rangeLength > 0L && (contentLength < 0L || contentLength == rangeLength)) {
                  long total = contentRange.total;
                  // Accepted only if the range runs to the last byte: offset 100, range
                  // 100-499/500 and Content-Length 400 give success with length 500; with total
                  // "*" the length is 100+400; with both unknown it stays -1.
                  if (total < 0L || end + 1L == total) {
                     if (total >= 0L) {
                        unknown = total;
                     } else if (contentLength >= 0L) {
                        unknown = fetchOffset + contentLength;
                     }

                     return new ResponseSuccess(unknown, true);
                  }
               }
            }
         }

         return DropPartial.INSTANCE;
      }

      if (statusCode == 416) {
         return LocalFile.INSTANCE;
      }

      // 408, 429 and every 5xx status yield an error flagged true; all other statuses yield one
      // flagged false.
      if (statusCode != 408 && statusCode != 429) {
         if (500 <= statusCode && statusCode < 600) {
            return new ResponseError(true);
         }

         return new ResponseError(false);
      }

      return new ResponseError(true);
   }

   public static final Object[] removePair(int index, Object[] array) {
      // The result is two slots shorter, with the pair at index and index+1 left out and the later
      // elements moved down by two.
      Object[] newArray = new Object[array.length - 2];
      ArrayUtils.copyInto(array, newArray, 0, index, 6);
      ArrayUtils.copyRange(array, newArray, index, index + 2, array.length);
      return newArray;
   }

   public static final Object[] removeAt(int index, Object[] array) {
      // Same as removePair but drops only the single element at index.
      Object[] newArray = new Object[array.length - 1];
      ArrayUtils.copyInto(array, newArray, 0, index, 6);
      ArrayUtils.copyRange(array, newArray, index, index + 1, array.length);
      return newArray;
   }

   public static CacheKeyHolder createKeyHolder(int scale, String value) {
      return new CacheKeyHolder(new InsetsValues(0, 0, 0, 0), value);
   }
}
