// Stand-in for Minecraft's vanilla damage-type tags (class_8103): tags over damage type ids.
package net.minecraft;

import java.util.Set;

public class class_8103 {
    public static final class_6862<class_2960> field_42242 = of("bypasses_invulnerability", "generic_kill", "out_of_world");
    public static final class_6862<class_2960> field_42250 = of("is_fall", "fall");
    public static final class_6862<class_2960> field_42246 = of("is_fire", "in_fire", "on_fire", "lava");
    public static final class_6862<class_2960> field_42252 = of("is_freezing", "freeze");

    /**
     * Tag members are fixed here, unlike Minecraft, where a tag's members come from data packs.
     */
    private static class_6862<class_2960> of(String id, String... types) {
        Set<String> members = Set.of(types);
        return new class_6862<>(class_2960.method_60656(id), t -> t.method_12836().equals("minecraft") && members.contains(t.method_12832()));
    }
}
