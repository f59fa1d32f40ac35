/*
 * Forwards every content change, delivered on the given Handler, to the listener as a single Unit
 * signal, dropping selfChange and the URI.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class ContentChangeObserver extends ContentObserver {
    public final ContentListener listener;

    public ContentChangeObserver(ContentListener contentListener, Handler handler) {
        super(handler);
        this.listener = contentListener;
    }

    @Override
    public final void onChange(boolean z, Uri uri) {
        this.listener.onContentChanged(UnitResult.INSTANCE);
    }
}
