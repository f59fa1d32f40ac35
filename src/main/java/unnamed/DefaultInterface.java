package unnamed;

/** The default interface reported to libbox. */
public final class DefaultInterface {
    public final int index;
    public final String name;

    public DefaultInterface(int index, String name) {
        this.index = index;
        this.name = name;
    }
}
