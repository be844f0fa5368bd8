// Stand-in for Minecraft's particle effect (class_2394): what a world spawns; recorded by its id.
package net.minecraft;

public interface class_2394 {
    String particleId();
}
