// Stand-in for Minecraft's server boss bar (class_3213): the players who see it; shown, renamed and
// hidden bars are printed as "[bossbar] <player>: <name> <progress>%".
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.loader.impl.game.GameHost;

public class class_3213 extends class_1259 {
    private static final Set<class_3213> SHOWN = new LinkedHashSet<>();
    private final Set<class_3222> players = new LinkedHashSet<>();

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(name, color, style);
    }

    @Override
    public void method_5413(class_2561 name) {
        boolean changed = !name.getString().equals(this.name.getString());
        super.method_5413(name);
        if (changed) players.forEach(this::show);
    }

    public void method_14088(class_3222 player) {
        if (!players.add(player)) return;
        SHOWN.add(this);
        show(player);
    }

    public void method_14089(class_3222 player) {
        if (!players.remove(player)) return;
        if (players.isEmpty()) SHOWN.remove(this);
        GameHost.print("[bossbar] " + player.method_5477().getString() + ": hidden");
    }

    /** The bars a player sees, as "<name> <progress>%" (for the console's look). */
    public static List<String> shownTo(class_3222 player) {
        List<String> out = new ArrayList<>();
        for (class_3213 bar : SHOWN) if (bar.players.contains(player)) out.add(bar.text());
        return out;
    }

    public void method_14094() {
        for (class_3222 player : List.copyOf(players)) method_14089(player);
    }

    private String text() {
        return class_2561.plain(name.getString()) + " " + Math.round(percent * 100) + "%";
    }

    private void show(class_3222 player) {
        GameHost.print("[bossbar] " + player.method_5477().getString() + ": " + text());
    }
}
