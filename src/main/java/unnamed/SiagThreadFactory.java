/*
 * Creates threads whose name and daemon status depend on the kind byte given to the constructor,
 * so one class can serve several executors. Kinds 0 to 3 produce daemon threads named for
 * proof-hit and for the learn, learn-reload and learn-upload work. Any other kind gives a
 * non-daemon "siag-vpn" thread.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class SiagThreadFactory implements ThreadFactory {
    public final byte kind;

    public SiagThreadFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (this.kind) {
            case 1:
                Thread thread = new Thread(r);
                thread.setName("siag-learn");
                thread.setDaemon(true);
                return thread;

            case 2:
                Thread thread2 = new Thread(r);
                thread2.setName("siag-learn-reload");
                thread2.setDaemon(true);
                return thread2;

            case 3:
                Thread thread3 = new Thread(r);
                thread3.setName("siag-learn-upload");
                thread3.setDaemon(true);
                return thread3;

            case 0:
                Thread thread4 = new Thread(r);
                thread4.setName("siag-proof-hit");
                thread4.setDaemon(true);
                return thread4;

            // Not marked as daemon, so a thread from this branch keeps the JVM running while it is
            // alive.
            default:
                Thread thread5 = new Thread(r);
                thread5.setName("siag-vpn");
                return thread5;
        }
    }
}
