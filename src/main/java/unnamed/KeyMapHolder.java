package unnamed;

import java.io.File;

/** Lookups of the installed rule-set files. */
public final class KeyMapHolder {
    private KeyMapHolder() {}

    /** The file in dir, or null when it is missing or empty. */
    public static RuleSetInfo findRuleSet(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        return new RuleSetInfo(file.getAbsolutePath(), file.length());
    }
}
