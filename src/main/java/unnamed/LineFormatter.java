package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.JsonBuilder;

/** Json settings of the app's stores; kind 8 is the source book's. */
public final class LineFormatter implements Function1<JsonBuilder, Unit> {
    public final byte kind;

    public LineFormatter(byte kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(JsonBuilder builder) {
        // A book written by another version may hold keys this one does not know.
        builder.setIgnoreUnknownKeys(true);
        return Unit.INSTANCE;
    }
}
