// Stand-in for Minecraft's boss bar (class_1259): name, progress, colour and style.
package net.minecraft;

public class class_1259 {
    protected class_2561 name;
    protected float percent = 1.0f;
    protected final class_1260 color;
    protected final class_1261 style;
    protected boolean darkenSky;

    public class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    public void method_5408(float percent) {
        this.percent = percent;
    }

    public class_1259 method_5406(boolean darkenSky) {
        this.darkenSky = darkenSky;
        return this;
    }

    public enum class_1260 {
        field_5780
    }

    public enum class_1261 {
        field_5791
    }
}
