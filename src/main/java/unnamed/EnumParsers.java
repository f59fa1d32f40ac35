package unnamed;

import java.util.Locale;

/** Reads the stored and reported names of RouteChoice and NetworkKind: the constant name in lower case. */
public final class EnumParsers {
    private EnumParsers() {}

    /** Null for null or an unknown name. */
    public static RouteChoice parseChoice(String text) {
        if (text != null) {
            String name = text.trim().toLowerCase(Locale.ROOT);
            for (RouteChoice choice : RouteChoice.values()) {
                if (choice.name().toLowerCase(Locale.ROOT).equals(name)) {
                    return choice;
                }
            }
        }
        return null;
    }

    /** Null for null or an unknown name. */
    public static NetworkKind parseNet(String text) {
        if (text != null) {
            String name = text.trim().toLowerCase(Locale.ROOT);
            for (NetworkKind kind : NetworkKind.values()) {
                if (kind.name().toLowerCase(Locale.ROOT).equals(name)) {
                    return kind;
                }
            }
        }
        return null;
    }
}
