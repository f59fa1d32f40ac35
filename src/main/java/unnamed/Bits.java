/*
 * Static helpers for generated data-class and serializer code. builderOf, appendAll and finish
 * build one string by appending pieces in argument order. The mix methods fold a field's hash into
 * a running hash as (hash + fieldHash) * factor. For example, mixBoolean(0, 31, true) gives (0 +
 * 1231) * 31 = 38161.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.PluginExceptionsKt;

/** Small shared steps of the generated data class and serializer code. */
public final class Bits {
    private Bits() {}

    public static StringBuilder builderOf(String a, String b, String c, String d, String e) {
        StringBuilder builder = new StringBuilder(a);
        appendAll(builder, b, c, d, e);
        return builder;
    }

    public static void appendAll(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a).append(b).append(c).append(d);
    }

    public static String finish(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    public static int mixBoolean(int hash, int factor, boolean value) {
        return (hash + Boolean.hashCode(value)) * factor;
    }

    public static int mixLong(int hash, int factor, long value) {
        return (hash + Long.hashCode(value)) * factor;
    }

    /**
     * Unlike mixBoolean and mixLong, this one takes the value first and the running hash second.
     */
    public static int mixInt(int value, int hash, int factor) {
        return (hash + value) * factor;
    }

    public static void throwMissingFields(int seen, int required, SerialDescriptor descriptor) {
        PluginExceptionsKt.throwMissingFieldException(seen, required, descriptor);
    }
}
