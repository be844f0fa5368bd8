// Stand-in for GeckoLib's render pass: model, render state and pose stack of one draw; drawn bones recorded.
package software.bernie.geckolib.renderer.base;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_4587;
import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public class RenderPassInfo<R extends GeoRenderState> {
    private final BakedGeoModel model;
    private final R renderState;
    private final class_4587 poseStack = new class_4587();
    public final List<String> drawn = new ArrayList<>();

    public RenderPassInfo(BakedGeoModel model, R renderState) {
        this.model = model;
        this.renderState = renderState;
    }

    public BakedGeoModel model() {
        return model;
    }

    public R renderState() {
        return renderState;
    }

    public class_4587 poseStack() {
        return poseStack;
    }

    public <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D fallback) {
        return renderState.getOrDefaultGeckolibData(ticket, fallback);
    }

    public void renderPosed(Runnable draw) {
        poseStack.method_22903();
        draw.run();
        poseStack.method_22909();
    }

    /**
     * Overlay and color are fixed values in this stub; GeckoLib's render pass takes them from the
     * render state.
     */
    public int packedOverlay() {
        return 0;
    }

    public int renderColor() {
        return 0xFFFFFFFF;
    }
}
