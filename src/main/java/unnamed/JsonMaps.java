package unnamed;

import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/** Steps the config renderer repeats while it fills JSON objects. */
public final class JsonMaps {
    private JsonMaps() {}

    public static void putString(String value, Map map, String key) {
        map.put(key, JsonElementKt.JsonPrimitive(value));
    }

    public static void addObject(Map map, List list) {
        list.add(new JsonObject(map));
    }
}
