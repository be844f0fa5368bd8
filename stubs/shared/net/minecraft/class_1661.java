// Stand-in for Minecraft's player inventory (class_1661): 36 main slots (0-8 the hotbar), 4 armour
// (36 feet .. 39 head) and the off hand (40).
package net.minecraft;

public class class_1661 {
    private final class_1799[] slots = new class_1799[41];
    public int field_7545;

    public class_1661() {
        java.util.Arrays.fill(slots, class_1799.field_8037);
    }

    public int method_5439() {
        return slots.length;
    }

    public class_1799 method_5438(int slot) {
        return slots[slot];
    }

    public void method_5447(int slot, class_1799 stack) {
        slots[slot] = stack;
    }

    public int method_67532() {
        return field_7545;
    }

    public void method_61496(int slot) {
        field_7545 = slot;
    }

    /** Moves as much of the stack as fits into the main slots (it shrinks); true if any moved. */
    public boolean method_7394(class_1799 stack) {
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++)
            for (int i = 0; i < 36 && !stack.method_7960(); i++) {
                class_1799 s = slots[i];
                if (pass == 0 && !s.method_7960() && s.canStack(stack)) {
                    int n = Math.min(stack.getCount(), s.getMaxCount() - s.getCount());
                    s.increment(n);
                    stack.method_7934(n);
                } else if (pass == 1 && s.method_7960()) {
                    slots[i] = stack.method_7972();
                    stack.setCount(0);
                }
            }
        return stack.getCount() < before;
    }
}
