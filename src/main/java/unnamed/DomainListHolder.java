package unnamed;

import java.util.ArrayList;

/** Domains the route learner treats as listed (a NEITHER probe result routes them via proxy); none are built in. */
public final class DomainListHolder {
    public static final ArrayList domains = new ArrayList();

    private DomainListHolder() {}

    /** The domain itself or any of its subdomains. */
    public static boolean isListed(String domain) {
        for (Object item : domains) {
            String listed = (String) item;
            if (domain.equals(listed) || domain.endsWith("." + listed)) {
                return true;
            }
        }
        return false;
    }
}
