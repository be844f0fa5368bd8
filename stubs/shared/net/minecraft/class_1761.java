// Stand-in for Minecraft's creative item group (class_1761) and its entries (class_7704).
package net.minecraft;

public class class_1761 {
    public interface class_7704 {
        void method_45421(class_1792 item);
    }
}
