// Stand-in for Minecraft's NBT compound (class_2487): named values in a map.
package net.minecraft;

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
}
