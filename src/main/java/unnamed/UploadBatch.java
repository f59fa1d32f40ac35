package unnamed;

import java.util.ArrayList;

/** One upload: the samples, their stored rows (same order, may be empty), the dedup keys claimed for it and whether the session digest was claimed. */
public final class UploadBatch {
    public final ArrayList samples;
    public final ArrayList rows;
    public final ArrayList keys;
    public final boolean sessionClaimed;

    public UploadBatch(ArrayList samples, ArrayList rows, ArrayList keys, boolean sessionClaimed) {
        this.samples = samples;
        this.rows = rows;
        this.keys = keys;
        this.sessionClaimed = sessionClaimed;
    }
}
