// Stand-in for Minecraft's game mode (class_1934).
package net.minecraft;

public enum class_1934 {
    field_9215, CREATIVE, ADVENTURE, SPECTATOR;

    /** The mode named by the console ("survival", "creative", ...), or null. */
    public static class_1934 byName(String name) {
        return switch (name) {
            case "survival" -> field_9215;
            case "creative" -> CREATIVE;
            case "adventure" -> ADVENTURE;
            case "spectator" -> SPECTATOR;
            default -> null;
        };
    }

    public String id() {
        return this == field_9215 ? "survival" : name().toLowerCase();
    }
}
