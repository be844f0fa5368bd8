// Stand-in for Minecraft's bed block (class_2244): using it puts the player to sleep.
package net.minecraft;

public class class_2244 extends class_2248 {
    public class_2244(String id) {
        super(id, false);
    }

    @Override
    public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!world.field_9236) player.sleep(pos);
        return class_1269.field_5812;
    }
}
