// Stand-in for GeckoLib's per-bone render callback.
package software.bernie.geckolib.renderer.base;

import net.minecraft.class_11659;
import software.bernie.geckolib.cache.model.GeoBone;

@FunctionalInterface
public interface PerBoneRender<R extends GeoRenderState> {
    void render(RenderPassInfo<R> pass, GeoBone bone, class_11659 commands);
}
