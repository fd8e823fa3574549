// Stand-in for Fabric Loader's start: reads the mod's fabric.mod.json, makes the Mixin class loader
// for the mod and hands over to Host inside it, so the game the mod sees is the transformed one.
package net.fabricmc.loader.standin;

import java.io.*;
import java.lang.reflect.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import com.google.gson.*;
import net.fabricmc.loader.standin.mixin.*;

public final class Launcher {
	public static void main(String[] args) throws Exception {
		run(Paths.get(""), Paths.get(args[0]), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
	}

	// mod is the mod's jar or classes folder; all output, the log included, goes to out. Each call
	// loads the game afresh.
	public static void run(Path workDir, Path mod, BufferedReader in, PrintStream out) throws Exception {
		JsonObject json;
		try (FileSystem jar = Files.isDirectory(mod) ? null : FileSystems.newFileSystem(mod)) {
			json = JsonParser.parseString(Files.readString((jar == null ? mod : jar.getPath("/")).resolve("fabric.mod.json"))).getAsJsonObject();
		}
		ClassLoader loader = MixinClassLoader.create(mod, strings(json.get("mixins")), Launcher.class.getClassLoader());
		JsonObject entrypoints = json.getAsJsonObject("entrypoints");
		PrintStream stdout = System.out;
		Thread thread = Thread.currentThread();
		ClassLoader context = thread.getContextClassLoader();
		System.setOut(out);
		thread.setContextClassLoader(loader);
		try {
			Class.forName(Launcher.class.getPackageName() + ".Host", true, loader)
					.getMethod("run", Path.class, String.class, List.class, List.class, BufferedReader.class)
					.invoke(null, workDir, json.get("id").getAsString(), strings(entrypoints.get("main")), strings(entrypoints.get("client")), in);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception cause ? cause : e;
		} finally {
			System.setOut(stdout);
			thread.setContextClassLoader(context);
		}
	}

	private static List<String> strings(JsonElement array) {
		List<String> list = new ArrayList<>();
		// Entries written as objects, which Fabric accepts for entrypoints and mixins, throw here.
		if (array != null) array.getAsJsonArray().forEach(element -> list.add(element.getAsString()));
		return list;
	}
}
