// Stand-in for Minecraft's vanilla sound events (class_3417).
package net.minecraft;

/**
 * Each sound here is built on the spot and never registered, and each holder field is a direct
 * entry with no registry key; Minecraft registers every one in the sound event registry.
 */
public final class class_3417 {
    public static final class_3414 field_14649 = of("entity.player.attack.strong");
    public static final class_3414 field_14706 = of("entity.player.attack.sweep");
    public static final class_6880<class_3414> field_14622 = class_6880.of(of("block.anvil.land"));
    public static final class_6880<class_3414> field_14862 = class_6880.of(of("item.armor.equip_iron"));

    // ---- 1.21.11 (002)
    public static final class_3414 field_14703 = of("block.beacon.activate");
    public static final class_3414 field_14733 = of("entity.ravager.roar");
    public static final class_3414 field_14879 = of("entity.enderman.teleport");
    public static final class_3414 field_14945 = of("entity.ravager.attack");
    public static final class_3414 field_14981 = of("ui.toast.challenge_complete");
    public static final class_3414 field_15013 = of("item.firecharge.use");
    public static final class_3414 field_15016 = of("entity.arrow.shoot");
    public static final class_3414 field_15078 = of("entity.polar_bear.ambient");
    public static final class_3414 field_15081 = of("entity.player.hurt_freeze");
    public static final class_3414 field_17265 = of("block.bell.use");
    public static final class_6880<class_3414> field_15150 = class_6880.of(of("item.trident.thunder"));
    public static final class_6880<class_3414> field_15152 = class_6880.of(of("entity.vex.ambient"));
    public static final class_6880<class_3414> field_49044 = class_6880.of(of("entity.breeze.wind_burst"));

    private class_3417() {
    }

    private static class_3414 of(String id) {
        return new class_3414(class_2960.method_60656(id));
    }
}
