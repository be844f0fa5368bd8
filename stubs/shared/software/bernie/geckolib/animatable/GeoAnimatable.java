// Stand-in for GeckoLib's animatable: something with animation controllers and an instance cache.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.manager.AnimatableManager;

public interface GeoAnimatable {
    default void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    default AnimatableInstanceCache getAnimatableInstanceCache() {
        return null;
    }
}
