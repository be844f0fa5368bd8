// Stand-in for Minecraft's block-state particle (class_2388).
package net.minecraft;

public class class_2388 implements class_2394 {
    private final class_2396<class_2388> type;

    public class_2388(class_2396<class_2388> type, class_2680 state) {
        // The state is dropped; the game's effect keeps it.
        this.type = type;
    }

    @Override
    public String particleId() {
        return type.toString();
    }
}
