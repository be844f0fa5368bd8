// Stand-in for Minecraft's server-side player (class_3222): game mode, messages (printed), teleports
// between worlds, saved data, respawn after death, and the actions the console drives.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.impl.game.GameHost;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** Told of every message a player gets (the client listens to its player's). */
    public interface MessageListener {
        void onMessage(class_3222 to, class_2561 text, boolean overlay, class_3222 chatSender);
    }

    public static final List<MessageListener> MESSAGE_LISTENERS = new ArrayList<>();
    public final class_3225 field_13974 = new class_3225();
    private final class_3244 connection = new class_3244(this);

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(world, name);
        setUuid(java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8))); // as an offline server does
    }

    public class_3244 connection() {
        return connection;
    }

    public class_2168 getCommandSource() {
        return new class_2168(method_5682(), this, method_5682().permissionLevel(this));
    }

    // ---- game mode
    public boolean method_7336(class_1934 mode) {
        if (field_13974.mode == mode) return false;
        field_13974.mode = mode;
        method_31549().field_7478 = mode == class_1934.CREATIVE || mode == class_1934.SPECTATOR;
        if (!method_31549().field_7478) method_31549().field_7479 = false;
        return true;
    }

    @Override
    public boolean method_7337() {
        return field_13974.mode == class_1934.CREATIVE;
    }

    @Override
    public boolean method_7325() {
        return field_13974.mode == class_1934.SPECTATOR;
    }

    /** Creative and spectator players take no damage (except from a kill). */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if ((method_7337() || method_7325()) && !source.type().method_12832().equals("generic_kill")) return false;
        return super.method_64397(world, source, amount);
    }

    // ---- messages
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        GameHost.print((overlay ? "[actionbar] " : "[chat] ") + getName() + ": " + class_2561.plain(message.getString()));
        for (MessageListener l : MESSAGE_LISTENERS) l.onMessage(this, message, overlay, null);
    }

    void sendChat(class_2561 line, class_3222 sender) {
        GameHost.print("[chat] " + getName() + ": " + class_2561.plain(line.getString()));
        for (MessageListener l : MESSAGE_LISTENERS) l.onMessage(this, line, false, sender);
    }

    // ---- teleport, death
    public void method_14251(class_3218 to, double x, double y, double z, float yaw, float pitch) {
        method_48105(to, x, y, z, java.util.Set.of(), yaw, pitch);
    }

    /** Every teleport of a player to another world prints "[teleport] <name> -> <world> x y z". */
    @Override
    public boolean method_48105(class_3218 to, double x, double y, double z, java.util.Set<?> flags, float yaw, float pitch) {
        if (to != world) GameHost.print("[teleport] " + getName() + " -> " + to.method_27983().method_29177()
                + String.format(" %.1f %.1f %.1f", x, y, z));
        return super.method_48105(to, x, y, z, flags, yaw, pitch);
    }

    /** A dead player drops its inventory where it lies and stays dead until the server respawns it (next tick). */
    @Override
    protected void onDeath() {
        for (int i = 0; i < method_31548().method_5439(); i++) {
            class_1799 stack = method_31548().method_5438(i);
            if (!stack.method_7960()) world.method_8649(new class_1542(world, method_23317(), method_23318(), method_23321(), stack));
            method_31548().method_5447(i, class_1799.field_8037);
        }
    }

    /** A fresh player object for this dead one's saved data takes its place at the overworld spawn, with full health. */
    public class_3222 respawn() {
        GameHost.print("[respawn] " + getName());
        class_3222 fresh = method_5682().replace(this, reloaded());
        fresh.method_14251(method_5682().method_30002(), 0.5, 64, 0.5, 0, 0);
        fresh.method_6033(fresh.method_6063());
        return fresh;
    }

    // ---- saved data (the inventory is kept as stack copies)
    // The 1.21.11 view overloads come first: a mixin selecting method_5652/method_5749 by name takes the first.
    @Override
    public void method_5652(class_11372 view) {
        super.method_5652(view);
    }

    @Override
    public void method_5749(class_11368 view) {
        super.method_5749(view);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10582("Dimension", world.method_27983().method_29177().toString());
        nbt.method_10549("Health", method_6032());
        nbt.method_10569("GameMode", field_13974.mode.ordinal());
        nbt.method_10569("SelectedSlot", method_31548().field_7545);
        for (int i = 0; i < method_31548().method_5439(); i++) nbt.put("Slot" + i, method_31548().method_5438(i).method_7972());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        field_13974.mode = class_1934.values()[nbt.method_10550("GameMode")];
        method_31548().field_7545 = nbt.method_10550("SelectedSlot");
        for (int i = 0; i < method_31548().method_5439(); i++)
            if (nbt.get("Slot" + i) instanceof class_1799 s) method_31548().method_5447(i, s);
        method_6033((float) nbt.method_10574("Health"));
    }

    /** A fresh player object for this one's saved data (same id and UUID). */
    public class_3222 reloaded() {
        class_2487 nbt = new class_2487();
        writeNbt(nbt);
        class_3222 fresh = new class_3222(method_5682(), (class_3218) world, getName());
        fresh.copyIdentity(this);
        fresh.readNbt(nbt);
        fresh.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
        return fresh;
    }

    // ---- console actions
    /** Uses the held item: UseItemCallback, then the item's own use. */
    public void useItem() {
        class_1269 r = UseItemCallback.fire(this, world, class_1268.field_5808);
        if (r == class_1269.field_5811 && !method_6047().method_7960())
            method_6047().getItem().method_7836(world, this, class_1268.field_5808);
    }

    /** Uses the held item on a block (its top face): UseBlockCallback, then the block's own use, then the item's. */
    public void useOnBlock(class_2338 pos) {
        class_3965 hit = new class_3965(class_243.method_24955(pos.method_10084()), class_2350.UP, pos, false);
        class_1269 r = UseBlockCallback.EVENT.invoker().interact(this, world, class_1268.field_5808, hit);
        if (r == class_1269.field_5811) r = world.method_8320(pos).method_26204().onUse(world.method_8320(pos), world, pos, this, hit);
        if (r == class_1269.field_5811) useItem();
    }

    /** Uses (right-clicks) an entity: UseEntityCallback, else the held item's own use. */
    public void useOnEntity(class_1297 e) {
        class_239 hit = new class_239(e.method_19538());
        class_1269 r = UseEntityCallback.EVENT.invoker().interact(this, world, class_1268.field_5808, e, hit);
        if (r == class_1269.field_5811) useItem();
    }

    /** Attacks an entity: AttackEntityCallback, then damage by the attack damage attribute and the held weapon. */
    public void attack(class_1297 e) {
        class_239 hit = new class_239(e.method_19538());
        if (AttackEntityCallback.EVENT.invoker().interact(this, world, class_1268.field_5808, e, hit) != class_1269.field_5811) return;
        class_1799 held = method_6047();
        double damage = method_5996(class_5134.field_23721).getValue();
        if (!held.method_7960())
            for (class_9285.Entry en : held.getItem().method_7844().entries())
                if (en.attribute() == class_5134.field_23721 && en.slot() == class_9274.MAINHAND) damage += en.modifier().value();
        if (e.method_5643(method_48923().method_48802(this), (float) damage) && e instanceof class_1309 l && !held.method_7960())
            held.getItem().method_7873(held, l, this);
    }

    /** Puts a stack of the item with this id ("shadow_slave:kai_bow") in the selected hotbar slot; false if unknown. */
    public boolean give(String id, int count) {
        class_1792 item = class_7923.field_41178.get(class_2960.parse(id));
        if (item == null) return false;
        method_31548().method_5447(method_31548().field_7545, new class_1799(item, count));
        return true;
    }

    /** An entity of this player's world by number ("5" or "@5") or, else, the nearest whose name contains the text. */
    public class_1297 findEntity(String ref) {
        String r = ref.startsWith("@") ? ref.substring(1) : ref;
        class_1297 best = null;
        for (class_1297 e : world.entities()) {
            if (e.isRemoved() || e == this) continue;
            if (String.valueOf(e.method_5628()).equals(r)) return e;
            if (class_2561.plain(e.method_5477().getString()).toLowerCase().contains(r.toLowerCase())
                    && (best == null || method_5858(e) < method_5858(best))) best = e;
        }
        return best;
    }

    /** The player's state for the console's look: world, position, weather, health, effects, hotbar, entities nearby. */
    public String describe() {
        StringBuilder b = new StringBuilder();
        b.append(String.format("world %s pos %.2f %.2f %.2f yaw %.2f pitch %.2f thundering %s%n", world.method_27983().method_29177(),
                method_23317(), method_23318(), method_23321(), method_36454(), method_36455(), ((class_3218) world).thundering));
        b.append(String.format("health %.1f/%.1f mode %s slot %d flying %s sneaking %s sleeping %s%n", method_6032(), method_6063(),
                field_13974.mode.id(), method_31548().field_7545 + 1, method_31549().field_7479, method_5715(), method_6113()));
        b.append("effects");
        for (class_1293 e : effects().values()) b.append(' ').append(e).append(';');
        b.append("\nhotbar");
        for (int i = 0; i < 9; i++)
            b.append(String.format(" %s%d:%s", i == method_31548().field_7545 ? "*" : "", i + 1, method_31548().method_5438(i).describe()));
        b.append("\narmour");
        for (class_1799 s : method_5661()) b.append(' ').append(s.describe());
        for (String bar : class_3213.shownTo(this)) b.append("\nbossbar ").append(bar);
        b.append("\nnearby");
        for (class_1297 e : world.method_8333(this, method_5829().method_1014(32), e -> true)) {
            b.append(String.format("%n  @%d %s", e.method_5628(), class_2561.plain(e.method_5477().getString())));
            if (e instanceof class_1309 l) b.append(String.format(" %.1f/%.1f", l.method_6032(), l.method_6063()));
            b.append(String.format(" at %.1f %.1f %.1f", e.method_23317(), e.method_23318(), e.method_23321()));
            if (e.method_5851()) b.append(" glowing");
            if (e instanceof class_1309 l) for (class_1293 ef : l.effects().values()) b.append(' ').append(ef).append(';');
        }
        return b.toString();
    }

    // ---- 1.21.11 (002)
    public final class_3244 field_13987 = connection();

    public class_3218 method_51469() {
        return (class_3218) world;
    }
}
