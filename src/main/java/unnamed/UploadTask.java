package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Sends one UploadBatch through RouteLearner.uploadSamples, then releases its keys in
 * RouteLearner.uploadDedup, so the same items can be queued again later (rows the upload marked
 * synced are no longer offered).
 */
public final class UploadTask implements Runnable {
    public final Context context;
    public final UploadBatch batch;
    public final SessionDigest digest;
    public final byte kind;

    public UploadTask(Context context, UploadBatch batch, SessionDigest digest, byte kind) {
        this.context = context;
        this.batch = batch;
        this.digest = digest;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            RouteLearner.uploadSamples(this.context, this.batch.samples, this.digest, this.batch.rows);
        } catch (Throwable e) {
            Log.w("siag", "route upload failed", e);
        } finally {
            for (Object key : this.batch.keys) {
                RouteLearner.uploadDedup.release((String) key);
            }
        }
    }
}
