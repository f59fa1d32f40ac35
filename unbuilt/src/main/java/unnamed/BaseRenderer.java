/*
 * Abstract subclass of Lists that declares no members of its own.
 */
package unnamed;

public abstract class BaseRenderer extends Lists {
}
