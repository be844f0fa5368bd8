// Stand-in for Minecraft's dimension sky/fog effects (class_5294).
package net.minecraft;

public class class_5294 {
    public final float cloudsHeight;
    public final boolean alternateSkyColor;
    public final class_5401 skyType;
    public final boolean brightenLighting;
    public final boolean darkened;

    public class_5294(float cloudsHeight, boolean alternateSkyColor, class_5401 skyType, boolean brightenLighting,
            boolean darkened) {
        this.cloudsHeight = cloudsHeight;
        this.alternateSkyColor = alternateSkyColor;
        this.skyType = skyType;
        this.brightenLighting = brightenLighting;
        this.darkened = darkened;
    }

    /** The fog colour, from the base colour and the sun's height. */
    public class_243 method_28112(class_243 color, float sunHeight) {
        // Ignores the sun's height and returns the colour unchanged, unlike the game's overworld
        // effects, which scale it.
        return color;
    }

    public float[] method_28109(float skyAngle, float tickDelta) {
        // Always null, so no sunrise or sunset colour ever shows.
        return null;
    }

    public boolean method_28110(int camX, int camY) {
        return false;
    }

    /** Sky type. */
    public enum class_5401 {
        field_25639, field_25640, field_25641
    }
}
