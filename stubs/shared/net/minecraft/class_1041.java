// Stand-in for Minecraft's game window (class_1041): holds the raw keys held down.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_1041 {
    /** Key code to the client ticks it stays held. */
    public final Map<Integer, Integer> keysHeld = new HashMap<>();
    /** The keys down during this client tick. */
    public final Set<Integer> keysDown = new HashSet<>();

    public long method_4490() {
        return 1L;
    }
}
