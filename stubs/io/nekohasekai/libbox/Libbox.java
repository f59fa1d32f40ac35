// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;

/** Entry points of the binding. */
public final class Libbox {
    public static final int InterfaceTypeWIFI = 0;
    public static final int InterfaceTypeCellular = 1;
    public static final int InterfaceTypeEthernet = 2;
    public static final int InterfaceTypeOther = 3;

    /** Command numbers: Log=0, Status=1, Group=2, ClashMode=3, Connections=4. */
    public static final int CommandClashMode = 3;

    private static volatile SetupOptions setupOptions;

    private Libbox() {
    }

    /** The core version; the app requires "1.14.4". */
    public static String version() {
        return "1.14.4";
    }

    /** Records the options and creates the base, working and temp directories they name. */
    public static void setup(SetupOptions options) throws Exception {
        if (options == null) throw new Exception("setup: options are null");
        for (String path : new String[]{options.getBasePath(), options.getWorkingPath(), options.getTempPath()}) {
            if (path == null || path.isEmpty()) continue;
            File dir = new File(path);
            if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
                throw new Exception("setup: cannot create directory " + path);
            }
        }
        setupOptions = options;
    }

    /** The options of the last successful setup, or null. */
    public static SetupOptions lastSetupOptions() {
        return setupOptions;
    }

    /** Throws when the config is not a JSON object with non-empty inbounds and outbounds. */
    public static void checkConfig(String config) throws Exception {
        TunOptions.fromConfig(parseConfig(config));
    }

    public static CommandServer newCommandServer(CommandServerHandler handler, PlatformInterface platform) {
        return new CommandServer(handler, platform);
    }

    public static CommandClient newCommandClient(CommandClientHandler handler, CommandClientOptions options) {
        return new CommandClient(handler, options == null ? new CommandClientOptions() : options);
    }

    /** Parses and checks the config; each failure has a readable first line. */
    static JSONObject parseConfig(String config) throws Exception {
        if (config == null) throw new Exception("decode config: config is null");
        if (config.trim().isEmpty()) throw new Exception("decode config: config is empty");
        JSONObject root;
        try {
            JSONTokener tokener = new JSONTokener(config);
            Object value = tokener.nextValue();
            if (!(value instanceof JSONObject)) throw new Exception("decode config: not a JSON object");
            if (tokener.nextClean() != 0) throw new Exception("decode config: extra text after the JSON object");
            root = (JSONObject) value;
        } catch (JSONException e) {
            throw new Exception("decode config: " + firstLine(e.getMessage()), e);
        }
        requireTypedList(root, "inbounds");
        requireTypedList(root, "outbounds");
        return root;
    }

    /** key must be a non-empty array of objects, each with a non-empty "type". */
    private static void requireTypedList(JSONObject root, String key) throws Exception {
        JSONArray list = root.optJSONArray(key);
        if (list == null || list.length() == 0) {
            throw new Exception("check config: missing or empty \"" + key + "\"");
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) throw new Exception("check config: " + key + "[" + i + "] is not an object");
            if (item.optString("type").isEmpty()) {
                throw new Exception("check config: " + key + "[" + i + "] has no type");
            }
        }
    }

    private static String firstLine(String message) {
        if (message == null) return "invalid JSON";
        int nl = message.indexOf('\n');
        return nl < 0 ? message : message.substring(0, nl);
    }
}
