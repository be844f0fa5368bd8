// Stand-in for GeckoLib's renderer interface.
package software.bernie.geckolib.renderer.base;

import net.minecraft.class_2960;

public interface GeoRenderer<T, O, R extends GeoRenderState> {
    /**
     * Gives null in this stub; GeckoLib's renderer asks its model for the texture.
     */
    default class_2960 getTextureResource(R renderState) {
        return null;
    }
}
