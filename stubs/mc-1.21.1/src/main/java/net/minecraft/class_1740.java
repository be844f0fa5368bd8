// Stand-in for Minecraft 1.21.1's vanilla armour materials (class_1740): registry entries.
package net.minecraft;

import java.util.List;
import java.util.Map;

public final class class_1740 {
    public static final class_6880<class_1741> field_7892 = class_2378.method_47985(class_7923.field_48976,
            class_2960.method_60656("iron"), new class_1741(Map.of(), 9, class_3417.field_14862,
                    () -> class_1856.method_8091(class_1802.field_8620), List.of(), 0, 0));

    private class_1740() {
    }
}
