/*
 * Contract for building an object from an Android Context and exposing a raw list of entries.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface ContextAwareProvider {
    Object create(Context context);

    List getEntries();
}
