// Stand-in for Minecraft's client-side world (class_638): the client's view of one server world, with
// its sky, cloud colour and dimension effects.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.rendering.v1.DimensionRenderingRegistry;

public class class_638 extends class_1937 {
    private static final class_5294 OVERWORLD = new class_5294(192, true, class_5294.class_5401.field_25640, false, false);
    public final class_1937 serverWorld;
    private class_2960 effectsId;

    public class_638(class_1937 serverWorld) {
        super(serverWorld.server, serverWorld.method_27983(), true);
        this.serverWorld = serverWorld;
    }

    @Override
    public List<class_1297> entities() {
        return serverWorld.entities();
    }

    public class_243 method_23777(class_243 cameraPos, float tickDelta) {
        // Two fixed colours picked by one flag; the game blends sky colour from biome, time and
        // weather.
        return method_23886() ? new class_243(0.0, 0.0, 0.04) : new class_243(0.47, 0.65, 1.0);
    }

    public class_243 method_23785(float tickDelta) {
        return method_23886() ? new class_243(0.1, 0.1, 0.15) : new class_243(1.0, 1.0, 1.0);
    }

    /** The effects registered for this dimension's type, else the overworld's. */
    public class_5294 dimensionEffects() {
        if (effectsId == null) {
            class_2960 id = method_27983().method_29177();
            // The dimension type is found by pattern-matching resource JSON from the classpath,
            // not read from a loaded registry.
            String type = field(read("data/" + id.method_12836() + "/dimension/" + id.method_12832() + ".json"), "type");
            class_2960 typeId = type == null ? id : class_2960.parse(type);
            String effects = field(read("data/" + typeId.method_12836() + "/dimension_type/" + typeId.method_12832() + ".json"), "effects");
            effectsId = class_2960.parse(effects == null ? "minecraft:overworld" : effects);
        }
        class_5294 effects = DimensionRenderingRegistry.getDimensionEffects(effectsId);
        return effects == null ? OVERWORLD : effects;
    }

    private static String read(String resource) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            return in == null ? "" : new String(in.readAllBytes());
        } catch (IOException e) {
            return "";
        }
    }

    /** The first string value of the key (the top-level one where it comes first). */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
