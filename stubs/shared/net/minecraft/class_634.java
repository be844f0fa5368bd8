// Stand-in for Minecraft's client play network handler (class_634): what the client sends goes to the
// server player it follows.
package net.minecraft;

public class class_634 {
    private final class_310 client;

    public class_634(class_310 client) {
        this.client = client;
    }

    /** Sends a command (without '/') as the player typed it. */
    public void method_45730(String command) {
        class_3222 player = client.followed();
        if (player != null) player.connection().method_43667(new class_7472(command));
    }
}
