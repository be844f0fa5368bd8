// Stand-in for GeckoLib's entity renderer: runs the mod's render hooks, animations and layers each frame
// and records what would be drawn as one line of text.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10042;
import net.minecraft.class_11659;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_5617;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.renderer.base.BoneSnapshots;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;
import software.bernie.geckolib.renderer.base.RenderPassInfo;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends class_1297 & GeoAnimatable, R extends class_10042 & GeoRenderState>
        implements GeoRenderer<T, Void, R> {
    private final class_2960 id;
    private final List<GeoRenderLayer<T, Void, R>> layers = new ArrayList<>();
    private float scale = 1;

    public GeoEntityRenderer(class_5617.class_5618 context, class_1299<? extends T> type) {
        id = class_1299.method_5890(type);
    }

    public GeoEntityRenderer<T, R> withScale(float value) {
        scale = value;
        return this;
    }

    public GeoEntityRenderer<T, R> withRenderLayer(GeoRenderLayer<T, Void, R> layer) {
        layers.add(layer);
        return this;
    }

    public void addRenderData(T animatable, Void relatedObject, R renderState, float tickProgress) {
    }

    public void adjustModelBonesForRender(RenderPassInfo<R> pass, BoneSnapshots snapshots) {
    }

    @Override
    public class_2960 getTextureResource(R renderState) {
        return class_2960.method_60655(id.method_12836(), "textures/entity/" + id.method_12832() + ".png");
    }

    /** Draws one entity: render data, animations, bone adjustments, the model and each layer. */
    @SuppressWarnings("unchecked")
    public String render(class_1297 entity) {
        T animatable = (T) entity;
        R state = (R) new State();
        // Render data is gathered with a fixed tick progress of 1 and no related object, where
        // GeckoLib passes the frame's partial tick.
        addRenderData(animatable, null, state, 1);
        class_243 v = entity.method_18798();
        String animations = animatable.getAnimatableInstanceCache().getManager()
                .process(animatable, v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350 > 1.0E-6);
        // The model is reloaded from resources on every call rather than taken from GeckoLib's
        // model cache.
        BakedGeoModel model = BakedGeoModel.load(id.method_12836(), "entity/" + id.method_12832());
        RenderPassInfo<R> pass = new RenderPassInfo<>(model, state);
        adjustModelBonesForRender(pass, new BoneSnapshots(model));
        for (GeoBone bone : model.bones.values()) if (model.bones.values().stream().noneMatch(p -> p.children.contains(bone))) {
            // Root bones get light 0, overlay 0 and color -1 whatever the entity's state; scale is
            // only reported in the text, never applied to the pose.
            bone.render(pass, pass.poseStack(), null, 0, 0, -1);
            bone.renderChildren(pass, pass.poseStack(), null, 0, 0, -1);
        }
        List<String> layerDraws = new ArrayList<>();
        for (GeoRenderLayer<T, Void, R> layer : layers) {
            layer.addPerBoneRender(pass, (bone, perBone) -> {
                RenderPassInfo<R> layerPass = new RenderPassInfo<>(model, state);
                perBone.render(layerPass, bone, new class_11659());
                layerDraws.addAll(layerPass.drawn);
            });
        }
        return id + " scale " + scale + " texture " + getTextureResource(state) + "; animations: " + animations
                + "; bones: " + (pass.drawn.isEmpty() ? "none" : String.join(" ", pass.drawn))
                + "; layer bones: " + (layerDraws.isEmpty() ? "none" : String.join(" ", layerDraws));
    }

    private static final class State extends class_10042 implements GeoRenderState {
        private final Map<DataTicket<?>, Object> data = new HashMap<>();

        @Override
        public Map<DataTicket<?>, Object> getDataMap() {
            return data;
        }
    }
}
