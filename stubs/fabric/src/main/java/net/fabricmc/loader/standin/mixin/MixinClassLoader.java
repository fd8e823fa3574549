// Stand-in for the Fabric Loader's class loading: loads the stand-in game's and the mod's classes
// itself, child-first, so that the Mixin library transforms them before they are defined.
package net.fabricmc.loader.standin.mixin;

import java.io.*;
import java.net.*;
import java.nio.file.Path;
import java.util.*;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinClassLoader extends URLClassLoader {
	private static final String[] GAME = {"net.minecraft.", "com.mojang.", "net.fabricmc.api.",
			"net.fabricmc.fabric.", "net.fabricmc.loader.api.", "net.fabricmc.loader.standin."};
	// Mixin is JVM-global: one environment and one transformer serve every loader, and the
	// service reads bytes and resources through the newest loader.
	static volatile MixinClassLoader current;
	private static IMixinTransformer transformer;
	private static final Set<String> CONFIGS = new HashSet<>();

	private MixinClassLoader(URL mod, ClassLoader parent) { super(new URL[] {mod}, parent); }

	public static synchronized ClassLoader create(Path modJarOrDir, List<String> mixinConfigs, ClassLoader parent) {
		try {
			current = new MixinClassLoader(modJarOrDir.toUri().toURL(), parent);
		} catch (MalformedURLException e) {
			throw new UncheckedIOException(e);
		}
		if (transformer == null) MixinBootstrap.init();
		for (String config : mixinConfigs)
			if (CONFIGS.add(config)) Mixins.addConfiguration(config);
		if (transformer == null) transformer = StandInMixinService.start();
		return current;
	}

	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c != null) return c;
			String path = name.replace('.', '/') + ".class";
			byte[] b = findResource(path) != null || isGame(name) ? bytes(path) : null;
			if (b == null) return super.loadClass(name, resolve);
			b = transformer.transformClassBytes(name, name, b);
			return defineClass(name, b, 0, b.length);
		}
	}

	// This package and the launcher stay with the parent, which started them.
	private static boolean isGame(String name) {
		if (name.startsWith("net.fabricmc.loader.standin.mixin.") || name.startsWith("net.fabricmc.loader.standin.Launcher"))
			return false;
		for (String prefix : GAME)
			if (name.startsWith(prefix)) return true;
		return false;
	}

	byte[] bytes(String path) {
		try (InputStream in = getResourceAsStream(path)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// The mod's own files (fabric.mod.json, mixin config, classes) come before the parent's.
	public URL getResource(String name) {
		URL url = findResource(name);
		return url != null ? url : super.getResource(name);
	}
}
