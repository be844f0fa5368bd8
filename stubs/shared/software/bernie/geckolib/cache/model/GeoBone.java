// Stand-in for GeckoLib's model bone: a named bone with children; drawing is recorded as text.
package software.bernie.geckolib.cache.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

public class GeoBone {
    public final String name;
    public final List<GeoBone> children = new ArrayList<>();
    public boolean hidden, childrenHidden;

    public GeoBone(String name) {
        this.name = name;
    }

    public GeoBone skipRender(boolean skip) {
        hidden = skip;
        return this;
    }

    public GeoBone skipChildrenRender(boolean skip) {
        childrenHidden = skip;
        return this;
    }

    public void render(RenderPassInfo<?> pass, class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        // Records the bone name as text instead of drawing; matrices, vertices, overlay and color
        // are ignored, and only a light of 0xF000F0 is noted.
        if (!hidden) pass.drawn.add(name + (light == 0xF000F0 ? " (full light)" : ""));
    }

    public void renderChildren(RenderPassInfo<?> pass, class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        if (childrenHidden) return;
        for (GeoBone child : children) {
            child.render(pass, matrices, vertices, light, overlay, color);
            child.renderChildren(pass, matrices, vertices, light, overlay, color);
        }
    }
}
