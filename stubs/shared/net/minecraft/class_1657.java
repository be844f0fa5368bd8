// Stand-in for Minecraft's player (class_1657): a name, an inventory with a hotbar, flight abilities,
// item cooldowns, experience (level and bar progress).
package net.minecraft;

public class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661();
    private final class_1656 abilities = new class_1656();
    private final class_1796 cooldowns = new class_1796();
    public float field_7510;

    public class_1657(class_1937 world, String name) {
        super(class_1299.PLAYER, world);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public class_1796 method_7357() {
        return cooldowns;
    }

    public boolean method_7337() {
        return false;
    }

    public boolean method_7325() {
        return false;
    }

    public void method_7355() {
    }

    /** Wakes the player up (out of its bed). */
    public void method_7358(boolean skipSleepTimer, boolean updateSleepingPlayers) {
        wakeUp();
    }

    /** Shows a message to the player (true = action bar). */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    /** Gives a stack: what does not fit in the inventory is dropped at the player's feet. */
    public boolean method_7270(class_1799 stack) {
        inventory.method_7394(stack);
        if (stack.method_7960()) return true;
        world.method_8649(new class_1542(world, method_23317(), method_23318(), method_23321(), stack.method_7972()));
        stack.setCount(0);
        return false;
    }

    private static int slotIndex(class_1304 slot, int selected) {
        return switch (slot) {
            case field_6173 -> selected;
            case field_6171 -> 40;
            case field_6166 -> 36;
            case field_6172 -> 37;
            case field_6174 -> 38;
            case field_6169 -> 39;
        };
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return inventory.method_5438(slotIndex(slot, inventory.field_7545));
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        inventory.method_5447(slotIndex(slot, inventory.field_7545), stack);
    }

    public void setStackInHand(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        cooldowns.tick();
    }

    // ---- 1.21.11 (002)
    public int field_7520;
    private final class_1702 hunger = new class_1702();

    /** Whether it has infinite materials (creative). */
    public boolean method_68878() {
        return method_7337();
    }

    public boolean method_7256(class_1657 other) {
        return true;
    }

    /** Adds experience points (fewer than 0 take them): a level costs 7 + 2 per level below 15, 37 + 5 per level
     *  from 15, 112 + 9 per level from 30; field_7510 is the share of the next level's cost it has. */
    public void method_7255(int points) {
        float have = field_7510 * levelCost(field_7520) + points;
        while (have >= levelCost(field_7520)) have -= levelCost(field_7520++);
        while (have < 0 && field_7520 > 0) have += levelCost(--field_7520);
        field_7510 = Math.max(0, have) / levelCost(field_7520);
    }

    private static int levelCost(int level) {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    public class_1702 method_7344() {
        return hunger;
    }

    public com.mojang.authlib.GameProfile method_7334() {
        return new com.mojang.authlib.GameProfile(method_5667(), getName());
    }

    /** Whether no block is between its eyes and the entity's. */
    public boolean method_6057(class_1297 e) {
        return e.method_37908() == world && world.method_17742(new class_3959(method_33571(), e.method_33571(), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
    }
}
