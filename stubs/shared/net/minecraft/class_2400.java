// Stand-in for Minecraft's simple particle type (class_2400): a particle that is its own effect.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400(String id) {
        super(id);
    }

    @Override
    public String particleId() {
        return toString();
    }
}
