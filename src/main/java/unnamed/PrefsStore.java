package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The app's "siag_pitfall" preferences. */
public final class PrefsStore {
    private final SharedPreferences prefs;

    public PrefsStore(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("siag_pitfall", 0);
    }

    /** The device bucket sent with route reports: 16 hex digits drawn once and kept as "client_id". */
    public String bucket() {
        String id = prefs.getString("client_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }
}
