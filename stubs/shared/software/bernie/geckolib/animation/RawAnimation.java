// Stand-in for GeckoLib's raw animation: a list of named stages, looped or played once.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animation) {
        stages.add(animation + " (loop)");
        return this;
    }

    public RawAnimation thenPlay(String animation) {
        stages.add(animation);
        return this;
    }

    @Override
    public String toString() {
        return String.join(" then ", stages);
    }
}
