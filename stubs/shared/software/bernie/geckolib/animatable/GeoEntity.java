// Stand-in for GeckoLib's animatable entity: can trigger a controller's triggerable animation.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManager().trigger(controllerName, animName);
    }
}
