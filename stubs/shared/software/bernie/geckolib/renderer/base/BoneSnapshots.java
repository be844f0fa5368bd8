// Stand-in for GeckoLib's bone snapshots: the model's bones, adjustable before a render pass.
package software.bernie.geckolib.renderer.base;

import java.util.function.Consumer;

import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.cache.model.GeoBone;

public record BoneSnapshots(BakedGeoModel model) {
    public void ifPresent(String boneName, Consumer<GeoBone> action) {
        model.getBone(boneName).ifPresent(action);
    }
}
