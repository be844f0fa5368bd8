// Stand-in for Minecraft's server play network handler (class_3244), one per player: what the
// player's client sends arrives here (typed commands, chat).
package net.minecraft;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;

public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public class_3222 method_32311() {
        return field_14140;
    }

    /** A typed command (without '/'), unsigned: run through method_58590. */
    public void method_43667(class_7472 packet) {
        method_58590(packet.comp_808());
    }

    /** Runs a command string (1.21.11's unsigned path). */
    public void method_58590(String command) {
        field_14140.method_5682().commands.execute(field_14140.getCommandSource(), command);
    }

    /** A signed command (1.21.11's signed path): runs it. */
    public void method_45010(class_9449 packet, class_7635 acknowledged) {
        field_14140.method_5682().commands.execute(field_14140.getCommandSource(), packet.comp_2532());
    }

    /** A chat line: ServerMessageEvents decide, then every player sees "<sender> text". */
    public void onChat(String text) {
        class_7471 message = new class_7471(class_2561.method_43470(text));
        if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, field_14140, null)) return;
        class_2561 line = class_2561.method_43470("<" + field_14140.getName() + "> " + text);
        for (class_3222 p : field_14140.method_5682().method_3760().method_14571()) p.sendChat(line, field_14140);
    }

    // ---- 1.21.11 (002)
    /** Sends a play-sound packet: the player's client hears it (kept with the world's sounds, as the client hears those). */
    public void method_14364(class_2767 packet) {
        if (field_14140.method_5682().method_3760().method_14571().indexOf(field_14140) == 0)
            field_14140.method_37908().sounds.add(new class_1937.Sound(packet.sound().comp_349().toString(),
                    new class_243(packet.x(), packet.y(), packet.z()), packet.volume(), packet.pitch()));
    }
}
