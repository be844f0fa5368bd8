// Stand-in for Fabric Loader's transforming class loader (KnotClassLoader): child-first over the classpath
// and the mod, every class passed through Mixin's transformer before it is defined.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class ModClassLoader extends URLClassLoader {
    private static final List<String> PARENT = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "com.llamalad7.", "org.objectweb.", "com.google.",
            "net.fabricmc.loader.impl.launch.");
    final Set<String> invalid = ConcurrentHashMap.newKeySet();
    IMixinTransformer transformer;

    ModClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String p : PARENT) {
            if (name.startsWith(p)) {
                return getParent().loadClass(name);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (invalid.contains(name)) {
                    throw new ClassNotFoundException(name);
                }
                byte[] bytes = bytes(name);
                if (transformer != null) {
                    MixinEnvironment env = MixinEnvironment.getCurrentEnvironment();
                    bytes = bytes == null ? transformer.generateClass(env, name)
                            : transformer.transformClass(env, name, bytes);
                }
                if (bytes == null) {
                    return getParent().loadClass(name); // not on our classpath (e.g. the JDK's org.w3c)
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /** The untransformed bytes of a class from the mod and the classpath, or null. */
    byte[] bytes(String name) {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }
}
