// Stand-in for Minecraft's NBT compound (class_2487): named values in a map; written to the world folder as JSON.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new HashMap<>();

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    private <T> T get(String key, Class<T> type, T fallback) {
        Object v = values.get(key);
        // A value counts only with exactly the asked type, so an int stored and read as a double
        // gives 0.0; the game's compound converts between numeric types.
        return type.isInstance(v) ? type.cast(v) : fallback;
    }

    public void method_10556(String key, boolean v) {
        values.put(key, v);
    }

    public boolean method_10577(String key) {
        return get(key, Boolean.class, false);
    }

    public void method_10569(String key, int v) {
        values.put(key, v);
    }

    public int method_10550(String key) {
        return get(key, Integer.class, 0);
    }

    public void method_10549(String key, double v) {
        values.put(key, v);
    }

    public double method_10574(String key) {
        return get(key, Double.class, 0.0);
    }

    public void method_10582(String key, String v) {
        values.put(key, v);
    }

    public String method_10558(String key) {
        return get(key, String.class, "");
    }

    /** The compound as JSON: each value under its type ({"Integer": 5}), a stack as its item id and count. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        values.forEach((key, value) -> {
            JsonObject typed = new JsonObject();
            if (value instanceof class_1799 stack) {
                typed.addProperty("item", stack.method_7960() ? "" : class_7923.field_41178.getId(stack.getItem()).toString());
                typed.addProperty("count", stack.getCount());
            } else {
                typed.add(value.getClass().getSimpleName(), new Gson().toJsonTree(value)); // codec data: maps, lists, plain values
            }
            json.add(key, typed);
        });
        return json;
    }

    public static class_2487 fromJson(JsonObject json) {
        class_2487 nbt = new class_2487();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonObject typed = e.getValue().getAsJsonObject();
            String type = typed.entrySet().iterator().next().getKey();
            JsonElement v = typed.get(type);
            nbt.put(e.getKey(), switch (type) {
                case "item" -> v.getAsString().isEmpty() ? class_1799.field_8037
                        : new class_1799(class_7923.field_41178.get(class_2960.parse(v.getAsString())), typed.get("count").getAsInt());
                case "Integer" -> v.getAsInt();
                case "Long" -> v.getAsLong();
                case "Double" -> v.getAsDouble();
                default -> new Gson().fromJson(v, Object.class);
            });
        }
        return nbt;
    }
}
