/*
 * Enumerates four connection categories: Wi-Fi, cellular, Ethernet, and anything else.
 */
package unnamed;

public enum NetworkType {
    WIFI,
    CELLULAR,
    ETHERNET,
    OTHER
}
