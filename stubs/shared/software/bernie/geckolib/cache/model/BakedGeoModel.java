// Stand-in for GeckoLib's baked model: the bones read from assets/<ns>/geckolib/models/<path>.geo.json, which
// needs its animation file, assets/<ns>/geckolib/animations/<path>.animation.json.
package software.bernie.geckolib.cache.model;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BakedGeoModel {
    /**
     * Only bone objects whose "name" key comes first, optionally followed directly by "parent",
     * are found; pivots, rotations and cubes are never read, unlike GeckoLib's baked model.
     */
    private static final Pattern BONE = Pattern.compile("\\{\\s*\"name\"\\s*:\\s*\"([^\"]+)\"(?:\\s*,\\s*\"parent\"\\s*:\\s*\"([^\"]+)\")?");
    public final Map<String, GeoBone> bones = new LinkedHashMap<>();

    /** Reads the bones; fails when the model or the animation file is missing. */
    public static BakedGeoModel load(String namespace, String path) {
        BakedGeoModel model = new BakedGeoModel();
        String file = "assets/" + namespace + "/geckolib/models/" + path + ".geo.json";
        String animations = "assets/" + namespace + "/geckolib/animations/" + path + ".animation.json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader.getResource(animations) == null) throw new IllegalStateException("missing GeckoLib animation file " + animations);
        try (InputStream in = loader.getResourceAsStream(file)) {
            if (in == null) throw new IllegalStateException("missing GeckoLib model file " + file);
            Matcher m = BONE.matcher(new String(in.readAllBytes()));
            while (m.find()) {
                GeoBone bone = model.bones.computeIfAbsent(m.group(1), GeoBone::new);
                if (m.group(2) != null) model.bones.computeIfAbsent(m.group(2), GeoBone::new).children.add(bone);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return model;
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bones.get(name));
    }
}
