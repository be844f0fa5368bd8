// Stand-in for Minecraft's item stack (class_1799): an item, a count and components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 implements class_9322 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
        if (item != null) components.putAll(item.components);
    }

    public class_1792 getItem() {
        return method_7960() ? null : item;
    }

    public int getCount() {
        return method_7960() ? 0 : count;
    }

    public void setCount(int n) {
        if (this != field_8037) count = n;
    }

    public void increment(int n) {
        setCount(count + n);
    }

    public int getMaxCount() {
        return item.maxCount;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public void method_7934(int n) {
        setCount(count - n);
    }

    public boolean method_31574(class_1792 item) {
        return !method_7960() && this.item == item;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return !method_7960() && tag.contains(item);
    }

    public class_1799 method_7972() {
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }

    public <T> void method_57379(class_9331<? super T> type, T value) {
        components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(class_9331<T> type) {
        return method_58694(type);
    }

    /** Same item and the same components: the two may share a slot. */
    boolean canStack(class_1799 other) {
        return item == other.item && components.equals(other.components);
    }

    /** "kai_bow x1" style text for the console: the id (or custom name) and the count. */
    public String describe() {
        if (method_7960()) return "empty";
        class_2561 name = get(class_9334.field_49631);
        class_9304 enchantments = method_58694(class_9334.field_49633);
        return (name != null ? class_2561.plain(name.getString()) : itemName()) + " x" + count
                + (enchantments == null || enchantments.method_57543() ? "" : " [" + enchantments + "]");
    }

    /** The item's translated name (item.<ns>.<path>), else its id. */
    private String itemName() {
        String id = String.valueOf(class_7923.field_41178.getId(item));
        String key = "item." + id.replace(':', '.');
        String text = net.fabricmc.loader.impl.game.GameHost.translate(key);
        return text.equals(key) ? id : class_2561.plain(text);
    }

    // ---- 1.21.11 (002)
    /** Its components (read through method_58694, where the mod's enchantment mixin hooks in). */
    @Override
    public class_9323 method_57353() {
        return new class_9323(components);
    }
}
