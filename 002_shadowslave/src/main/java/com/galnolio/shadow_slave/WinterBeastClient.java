/*
 * Sets up the Winter Beast on the client by registering its GeckoLib renderer and giving the frost
 * bloom block a render layer. Each frame, the renderer copies the entity's phase into the render
 * state and uses it to hide or show the bloom and chest armor bones. A separate layer draws the
 * bloom bones again at full brightness so they glow.
 */
package com.galnolio.shadow_slave;

import java.util.function.BiConsumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_10042;
import net.minecraft.class_11515;
import net.minecraft.class_12249;
import net.minecraft.class_4587;
import net.minecraft.class_5617;

import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.base.BoneSnapshots;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.PerBoneRender;
import software.bernie.geckolib.renderer.base.RenderPassInfo;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class WinterBeastClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        EntityRendererRegistry.register(WinterBeastContent.WINTER_BEAST, Renderer::new);
        BlockRenderLayerMap.putBlock(WinterBeastContent.FROST_BLOOM, class_11515.field_60925);
    }

    private static final class Renderer<R extends class_10042 & GeoRenderState>
            extends GeoEntityRenderer<WinterBeastEntity, R> {

        /**
         * Carries the phase from addRenderData to adjustModelBonesForRender, because the latter
         * only sees the render state, not the entity.
         */
        private static final DataTicket<Integer> PHASE = DataTicket.create("shadow_slave:winter_phase", Integer.class);

        private Renderer(class_5617.class_5618 context) {
            super(context, WinterBeastContent.WINTER_BEAST);
            withScale(0.85f);
            // The glow layer holds this renderer so it can look up the same texture through
            // getTextureResource.
            withRenderLayer(new FlowerGlowLayer<>(this));
        }

        @Override
        public void addRenderData(WinterBeastEntity entity, Void relatedObject, R state, float tickProgress) {
            state.addGeckolibData(PHASE, entity.phase());
        }

        @Override
        public void adjustModelBonesForRender(RenderPassInfo<R> pass, BoneSnapshots snapshots) {
            // Falls back to 1 when no phase was stored. Phase 1 shows the closed blooms and the
            // armor, phase 2 shows the open blooms and the armor, and phase 3 shows the open
            // blooms and hides the armor.
            int phase = pass.getOrDefaultGeckolibData(PHASE, 1);
            for (String name : new String[]{"bloom_open_east", "bloom_open_west", "bloom_open_core"}) {
                // Skipping children as well keeps sub-bones nested under each bloom hidden along
                // with it.
                snapshots.ifPresent(name, bone -> bone.skipRender(phase == 1).skipChildrenRender(phase == 1));
            }
            for (String name : new String[]{"bloom_closed_east", "bloom_closed_west"}) {
                snapshots.ifPresent(name, bone -> bone.skipRender(phase >= 2).skipChildrenRender(phase >= 2));
            }
            snapshots.ifPresent("chest_armor", bone -> bone.skipRender(phase == 3).skipChildrenRender(phase == 3));
        }
    }

    /**
     * Draws each bloom bone that exists in the model a second time; a bone name that is not
     * present is passed over by ifPresent.
     */
    private static final class FlowerGlowLayer<R extends class_10042 & GeoRenderState>
            extends GeoRenderLayer<WinterBeastEntity, Void, R> {

        private FlowerGlowLayer(Renderer<R> renderer) {
            super(renderer);
        }

        @Override
        public void addPerBoneRender(RenderPassInfo<R> pass, BiConsumer<GeoBone, PerBoneRender<R>> consumer) {
            for (String name : new String[]{"bloom_closed_east", "bloom_closed_west", "bloom_open_east", "bloom_open_west", "bloom_open_core"}) {
                pass.model().getBone(name).ifPresent(bone -> consumer.accept(bone, (info, flower, commands) ->
                        commands.method_73483(info.poseStack(), class_12249.method_75994(getTextureResource(info.renderState())), (pose, vertices) -> {
                            class_4587 matrices = info.poseStack();
                            matrices.method_22903();
                            // Copies the bone's pose onto the stack between method_22903 and
                            // method_22909. These two calls must stay paired so the change does
                            // not reach later draws.
                            matrices.method_23760().method_66521(pose);
                            info.renderPosed(() -> {
                                // 0xF000F0 is the maximum packed light value, so the blooms render
                                // fully lit whatever the surrounding light.
                                flower.render(info, matrices, vertices, 0xF000F0, info.packedOverlay(), info.renderColor());
                                flower.renderChildren(info, matrices, vertices, 0xF000F0, info.packedOverlay(), info.renderColor());
                            });
                            matrices.method_22909();
                        })));
            }
        }
    }
}
