package unnamed;

import android.app.Application;

/** The start-up work that SiagApp hands to the siag-domestic thread; kind 5 is the domestic part. */
public final class StartupTask implements Runnable {
    public final Application app;
    public final byte kind;

    public StartupTask(Application app, byte kind) {
        this.app = app;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The domestic work is the catalog refresh; a failed refresh must not end the process.
        try {
            CommonUtils.refreshCatalog(app);
        } catch (Throwable ignored) {
        }
    }
}
