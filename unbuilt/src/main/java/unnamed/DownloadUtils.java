/*
 * Static helpers for downloading an update package, plus small utilities for tracing, float
 * packing, flag indexing, mapping a content URI into memory and moving files. downloadToFile
 * streams a connection's body into a part file, appending when the response is resumable,
 * reporting progress and checking for cancellation and a size cap. Failures become an UpdateStatus
 * through buildDownloadResult, which turns an error class from classifyError or a fixed label into
 * a message and a log line. isTraceEnabled caches its reflected method in the two static fields.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.Trace;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public abstract class DownloadUtils {
   /**
    * Filled together with isTagEnabledMethod on the first reflective call below SDK 29.
    */
   public static long traceTagApp;
   public static Method isTagEnabledMethod;

   // Packs two floats into one long, the first one in the high 32 bits.
   public static final long packFloats(float val1, float val2) {
      // The mask stops the sign extension of the second float's bits from overwriting the high
      // half.
      return (long)Float.floatToRawIntBits(val1) << 32 | (long)Float.floatToRawIntBits(val2) & 4294967295L;
   }

   public static final void beginTraceSection(String sectionName) {
      String truncated = sectionName;
      // The platform Trace rejects section names longer than 127 characters.
      if (sectionName.length() > 127) {
         truncated = sectionName.substring(0, 127);
      }

      Trace.beginSection(truncated);
   }

   /**
    * The argument is treated as a directory, and the result is a failed status with no log text.
    */
   public static final UpdateStatus cancelDownload(File partFile) {
      deleteUpdateFiles(partFile);
      return new UpdateStatus("已取消", null, false);
   }

   /**
    * Delete results are ignored, so missing files are not an error.
    */
   public static final void deleteUpdateFiles(File dir) {
      (new File(dir, "demoapp-update.apk")).delete();
      (new File(dir, "demoapp-update.apk.tmp")).delete();
      (new File(dir, "demoapp-update.meta")).delete();
   }

   public static final long elapsedMillis(long startNs) {
      return (System.nanoTime() - startNs) / 1000000L;
   }

   public static final String classifyError(Exception error) {
      // SocketTimeoutException is an InterruptedIOException, and both map to timeout;
      // SocketException is tested before the wider IOException.
      if (!(error instanceof SocketTimeoutException) && !(error instanceof InterruptedIOException)) {
         return error instanceof SocketException ? "reset" : (error instanceof IOException ? "io" : "error");
      } else {
         return "timeout";
      }
   }

   public static final UpdateStatus buildDownloadResult(UpdateInfo update, String stage, int code, String errClass, long received, long total, long elapsed, boolean usedRange) {
      // Anything other than 1 to 16 lowercase letters becomes error, which keeps the log line
      // bounded.
      String safeErr = Pattern.matches("^[a-z]{1,16}$", errClass) ? errClass : "error";
      String logMessage = "update stage=" + stage + " http=" + code + " err=" + safeErr + " got=" + received + " total=" + total + " ms=" + elapsed + " range=" + (usedRange ? 1 : 0) + " code=" + update.code;
      String message;
      // Each case confirms its label with equals, so a hash collision falls through; package,
      // cert, hash and version share one message, and so do io and reset.
      switch (safeErr.hashCode()) {
         case -1313911455:
            if (safeErr.equals("timeout")) {
               message = "下载失败 读取超时";
               return new UpdateStatus(message, logMessage, false);
            }
            break;
         case -807062458:
            if (safeErr.equals("package")) {
               message = "校验失败";
               return new UpdateStatus(message, logMessage, false);
            }
            break;
         case 3366:
            if (safeErr.equals("io")) {
               message = "下载失败 网络中断";
               return new UpdateStatus(message, logMessage, false);
            }
            break;
         case 3050020:
            if (safeErr.equals("cert")) {
               message = "校验失败";
               return new UpdateStatus(message, logMessage, false);
            }
            break;
         case 3195150:
            if (safeErr.equals("hash")) {
               message = "校验失败";
               return new UpdateStatus(message, logMessage, false);
            }
            break;
         case 3213448:
            // http gets its own message only with a positive status code.
            if (safeErr.equals("http") && code > 0) {
               message = "下载失败 HTTP " + code;
               return new UpdateStatus(message, logMessage, false);
            }
            break;
         case 108280125:
            if (safeErr.equals("range")) {
               message = "下载失败 续传位置不对";
               return new UpdateStatus(message, logMessage, false);
            }
            break;
         case 108404047:
            if (safeErr.equals("reset")) {
               message = "下载失败 网络中断";
               return new UpdateStatus(message, logMessage, false);
            }
            break;
         case 351608024:
            if (safeErr.equals("version")) {
               message = "校验失败";
               return new UpdateStatus(message, logMessage, false);
            }
            break;
         case 530027221:
            if (safeErr.equals("oversize")) {
               message = "下载失败 文件过大";
               return new UpdateStatus(message, logMessage, false);
            }
            break;
         case 1607950270:
            if (safeErr.equals("truncated")) {
               message = "下载失败 未下完";
               return new UpdateStatus(message, logMessage, false);
            }
      }

      // Unlisted labels such as empty, error or http with code 0 end here.
      message = "下载失败";
      return new UpdateStatus(message, logMessage, false);
   }

   public static final String computeSha256(File file) throws IOException, NoSuchAlgorithmException {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");

      try (FileInputStream stream = new FileInputStream(file)) {
         // Reads 64 KiB chunks until end of stream; an empty file yields the digest of empty
         // input.
         byte[] buffer = new byte[65536];

         while(true) {
            int read = stream.read(buffer);
            if (read < 0) {
               break;
            }

            digest.update(buffer, 0, read);
         }
      }

      byte[] bytes = digest.digest();
      return ArrayText.join(bytes, new ByteFormatter((byte) 4));
   }

   /**
    * Maps single-bit flags 1 through 512 to their bit positions: 32 gives 5.
    */
   public static final int flagToIndex(int type) {
      switch (type) {
         case 1:
            return 0;
         case 2:
            return 1;
         case 4:
            return 2;
         case 8:
            return 3;
         case 16:
            return 4;
         case 32:
            return 5;
         case 64:
            return 6;
         case 128:
            return 7;
         case 256:
            return 8;
         case 512:
            return 9;
         // Combined or out-of-range values such as 3 log a warning and give 0, the same index as
         // flag 1.
         default:
            Log2.warn("type needs to be >= FIRST and <= LAST, type=" + type);
            return 0;
      }
   }

   public static final boolean isTraceEnabled() {
      if (Build.VERSION.SDK_INT >= 29) {
         return TraceApi.isEnabled();
      }

      try {
         Method method = isTagEnabledMethod;
         // Looks up the field and method once, then reuses them.
         if (method == null) {
            traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
            method = Trace.class.getMethod("isTagEnabled", long.class);
            isTagEnabledMethod = method;
         }

         return (Boolean) method.invoke(null, traceTagApp);
      } catch (Exception exception) {
         // Errors thrown by isTagEnabled itself are rethrown unchecked; lookup failures are logged
         // and reported as disabled.
         if (exception instanceof InvocationTargetException) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException) {
               throw (RuntimeException) cause;
            } else {
               throw new RuntimeException(cause);
            }
         }

         Log.v("Trace", "Unable to call isTagEnabled via reflection", exception);
         return false;
      }
   }

   public static final MappedByteBuffer mapUriReadOnly(Context context, Uri uri) {
      ContentResolver resolver = context.getContentResolver();
      try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r", null)) {
         // A missing descriptor or an IOException gives null rather than throwing.
         if (descriptor == null) {
            return null;
         }

         try (FileInputStream inputStream = new FileInputStream(descriptor.getFileDescriptor())) {
            FileChannel channel = inputStream.getChannel();
            long length = channel.size();
            // The mapping stays usable after the channel and descriptor are closed.
            return channel.map(FileChannel.MapMode.READ_ONLY, 0L, length);
         }
      } catch (IOException e) {
         return null;
      }
   }

   public static final boolean moveFile(File source, File target) {
      // A target that exists but cannot be deleted makes the move fail before the source is
      // touched.
      if (target.exists() && !target.delete()) {
         return false;
      }

      if (source.renameTo(target)) {
         return true;
      }

      // Renaming failed, fall back to copying and deleting the source.
      try {
         try (FileInputStream input = new FileInputStream(source);
              FileOutputStream output = new FileOutputStream(target)) {
            StreamUtils.copy(input, output);
         }

         // The result of deleting the source is ignored, so the source may remain after a
         // successful copy.
         source.delete();
         return true;
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * The first flag of UpdateOutcome is true only on success, and the second is set for
    * cancellation, empty and oversize results. The connection must already have answered, since
    * response gives the resume choice and total size.
    */
   public static final UpdateOutcome downloadToFile(HttpURLConnection connection, File partFile, ResponseSuccess response, UpdateInfo update, ProgressListener onProgress, NoArgFunction isCancelled, long startNs, boolean usedRange) {
      boolean resuming = response.resumable;
      long total = response.total;
      long received;
      // Resuming counts the bytes already on disk, and the output below appends to them.
      if (resuming && partFile.isFile()) {
         received = partFile.length();
      } else {
         received = 0L;
      }

      if (!resuming && partFile.exists()) {
         partFile.delete();
      }

      // Reports the starting position once before any read, e.g. (4000, 10000) when resuming.
      onProgress.onProgress(received, total);

      try (InputStream stream = connection.getInputStream()) {
         try (FileOutputStream output = new FileOutputStream(partFile, resuming)) {
            byte[] buffer = new byte[65536];

            while(true) {
               // Cancellation is checked before every read and removes the update files from the
               // parent directory.
               if ((Boolean) isCancelled.invoke()) {
                  File parent = partFile.getParentFile();
                  return new UpdateOutcome(false, true, cancelDownload(parent != null ? parent : partFile));
               }

               int read = stream.read(buffer);
               if (read < 0) {
                  // Example: a total of 10000 with 9000 received at end of stream reports
                  // truncated; a total of 0 or less skips this check.
                  if (total > 0L && received < total) {
                     return new UpdateOutcome(false, false, buildDownloadResult(update, "read", connection.getResponseCode(), "truncated", received, response.total, elapsedMillis(startNs), usedRange));
                  }

                  // An empty body removes the part file and reports the empty label.
                  if (received <= 0L) {
                     partFile.delete();
                     return new UpdateOutcome(false, true, buildDownloadResult(update, "read", connection.getResponseCode(), "empty", 0L, response.total, elapsedMillis(startNs), usedRange));
                  }

                  return new UpdateOutcome(true, false, new UpdateStatus("", null, true));
               }

               // The count includes resumed bytes, so the cap covers the whole file, and it is
               // checked before writing, so the chunk that crosses it is never written.
               received += (long)read;
               // Upper bound on the download size in bytes.
               if (received > 120000000L) {
                  partFile.delete();
                  return new UpdateOutcome(false, true, buildDownloadResult(update, "read", connection.getResponseCode(), "oversize", received, response.total, elapsedMillis(startNs), usedRange));
               }

               output.write(buffer, 0, read);
               onProgress.onProgress(received, total);
            }
         }
      } catch (Exception failure) {
         // Checked first so that a read broken off by cancellation is reported as a cancel.
         if ((Boolean) isCancelled.invoke()) {
            File parent = partFile.getParentFile();
            return new UpdateOutcome(false, true, cancelDownload(parent != null ? parent : partFile));
         }

         long partLength = partFile.isFile() ? partFile.length() : 0L;
         // An io failure after part but not all of a known total is on disk counts as truncated:
         // total 1000 with 400 on disk gives truncated.
         String errClass = total > 0L && 1L <= partLength && partLength < total && classifyError(failure).equals("io") ? "truncated" : classifyError(failure);

         int responseCode;
         // The connection may fail again here, so the status code falls back to 0.
         try {
            responseCode = connection.getResponseCode();
         } catch (Throwable t) {
            responseCode = 0;
         }

         UpdateStatus status = buildDownloadResult(update, "read", responseCode, errClass, partLength, response.total, elapsedMillis(startNs), usedRange);
         return new UpdateOutcome(false, false, status);
      }
   }

   public static final void writeMetadata(File meta, UpdateInfo update) {
      File parent = meta.getParentFile();
      if (parent != null) {
         parent.mkdirs();
      }

      // Writes two lines: the update code, then the body.
      TextFiles.writeText(meta, update.code + "\n" + update.body + "\n");
   }
}
