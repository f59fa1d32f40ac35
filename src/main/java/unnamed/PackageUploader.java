package unnamed;

/** Adds the package and catalog overlay to a session digest before it is sent; no overlay is kept yet, so the digest is returned as it is. */
public final class PackageUploader {
    private PackageUploader() {}

    public static SessionDigest applyOverlay(SessionDigest digest) {
        return digest;
    }
}
