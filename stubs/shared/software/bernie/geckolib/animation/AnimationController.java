// Stand-in for GeckoLib's animation controller: runs its handler each frame and records what plays.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    public final String name;
    /**
     * This stub never uses this value, while GeckoLib blends from one animation to the next over
     * this many ticks.
     */
    public final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerable = new HashMap<>();
    private RawAnimation triggered;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerable.put(animName, animation);
        return this;
    }

    public void trigger(String animName) {
        if (triggerable.containsKey(animName)) triggered = triggerable.get(animName);
    }

    /** One frame: a triggered animation plays once, else the handler picks. */
    public String process(T animatable, boolean moving) {
        // A triggered animation lasts for one call here; in GeckoLib it plays through its whole
        // length before the handler picks again.
        if (triggered != null) {
            String played = name + " " + triggered;
            triggered = null;
            return played;
        }
        AnimationTest<T> test = new AnimationTest<>(animatable, moving);
        if (handler.handle(test) == PlayState.STOP || test.animation == null) return name + " stopped";
        return name + " " + test.animation + (test.speed == 1 ? "" : " x" + test.speed);
    }

    @FunctionalInterface
    public interface AnimationStateHandler<T extends GeoAnimatable> {
        PlayState handle(AnimationTest<T> state);
    }

    /** What the handler sees and sets for one frame. */
    public static class AnimationTest<T extends GeoAnimatable> {
        private final T animatable;
        private final boolean moving;
        RawAnimation animation;
        float speed = 1;

        AnimationTest(T animatable, boolean moving) {
            this.animatable = animatable;
            this.moving = moving;
        }

        public boolean isMoving() {
            return moving;
        }

        public void setControllerSpeed(float value) {
            speed = value;
        }

        public PlayState setAndContinue(RawAnimation value) {
            animation = value;
            return PlayState.CONTINUE;
        }
    }
}
