// Stand-in for GeckoLib's animation manager: holds an animatable's controllers by name.
package software.bernie.geckolib.animatable.manager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;

public class AnimatableManager {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    /**
     * A null controller name finds no controller here; GeckoLib tries the animation on every
     * controller instead.
     */
    public void trigger(String controllerName, String animName) {
        AnimationController<?> controller = controllers.get(controllerName);
        if (controller != null) controller.trigger(animName);
    }

    /** Runs every controller for one frame; says what each plays. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String process(GeoAnimatable animatable, boolean moving) {
        StringJoiner out = new StringJoiner(", ");
        for (AnimationController controller : controllers.values()) out.add(controller.process(animatable, moving));
        return out.toString();
    }

    public record ControllerRegistrar(Map<String, AnimationController<?>> controllers) {
        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.put(controller.name, controller);
            return this;
        }
    }
}
