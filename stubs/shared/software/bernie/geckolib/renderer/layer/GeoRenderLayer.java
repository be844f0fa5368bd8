// Stand-in for GeckoLib's render layer: adds per-bone draws to its renderer's pass.
package software.bernie.geckolib.renderer.layer;

import java.util.function.BiConsumer;

import net.minecraft.class_2960;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;
import software.bernie.geckolib.renderer.base.PerBoneRender;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

public class GeoRenderLayer<T, O, R extends GeoRenderState> {
    protected final GeoRenderer<T, O, R> renderer;

    public GeoRenderLayer(GeoRenderer<T, O, R> renderer) {
        this.renderer = renderer;
    }

    public void addPerBoneRender(RenderPassInfo<R> pass, BiConsumer<GeoBone, PerBoneRender<R>> consumer) {
    }

    protected class_2960 getTextureResource(R renderState) {
        return renderer.getTextureResource(renderState);
    }
}
