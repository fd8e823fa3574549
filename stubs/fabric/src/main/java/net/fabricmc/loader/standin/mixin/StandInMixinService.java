// Stand-in for the Fabric Loader's Mixin service: gives the Mixin library class bytes, classes and
// resources from the newest MixinClassLoader, keeps its global properties and logs plainly.
package net.fabricmc.loader.standin.mixin;

import java.io.InputStream;
import java.net.URL;
import java.util.*;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.*;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.logging.*;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

/**
 * Unlike Fabric Loader's Mixin service, which reports the side the game was launched on, this one
 * always names the server through Agent, and its logger drops every message below WARN instead of
 * passing it to a loader log.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public final class StandInMixinService extends MixinServiceAbstract
		implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {
	private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();
	private IConsumer<Phase> phases;

	record Key(String name) implements IPropertyKey {}

	// Called once the configs are added: enter the DEFAULT phase and make the one transformer.
	static IMixinTransformer start() {
		StandInMixinService service = (StandInMixinService) MixinService.getService();
		service.phases.accept(Phase.DEFAULT);
		return service.getInternal(IMixinTransformerFactory.class).createTransformer();
	}

	public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
		super.wire(phase, phaseConsumer);
		phases = phaseConsumer;
	}

	public String getName() { return "Stand-in Fabric Loader"; }
	public boolean isValid() { return true; }
	public IClassProvider getClassProvider() { return this; }
	public IClassBytecodeProvider getBytecodeProvider() { return this; }
	public ITransformerProvider getTransformerProvider() { return null; }
	public IClassTracker getClassTracker() { return null; }
	public IMixinAuditTrail getAuditTrail() { return null; }
	public Collection<String> getPlatformAgents() { return List.of(Agent.class.getName()); }
	public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
	public InputStream getResourceAsStream(String name) { return MixinClassLoader.current.getResourceAsStream(name); }
	protected ILogger createLogger(String name) { return new Log(name); }

	public URL[] getClassPath() { return MixinClassLoader.current.getURLs(); }
	public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
	public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, MixinClassLoader.current);
	}
	public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, StandInMixinService.class.getClassLoader());
	}

	public ClassNode getClassNode(String name) throws ClassNotFoundException { return getClassNode(name, true, 0); }
	public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
		return getClassNode(name, runTransformers, 0);
	}
	// Mixin reads targets and mixins as bytes; mixin classes are never defined as classes.
	public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
		byte[] b = MixinClassLoader.current.bytes(name.replace('.', '/') + ".class");
		if (b == null) throw new ClassNotFoundException(name);
		ClassNode node = new ClassNode();
		new ClassReader(b).accept(node, readerFlags);
		return node;
	}

	public IPropertyKey resolveKey(String name) { return new Key(name); }
	public <T> T getProperty(IPropertyKey key) { return (T) PROPERTIES.get(key); }
	public void setProperty(IPropertyKey key, Object value) { PROPERTIES.put(key, value); }
	public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) PROPERTIES.getOrDefault(key, defaultValue); }
	public String getPropertyString(IPropertyKey key, String defaultValue) {
		Object value = PROPERTIES.get(key);
		return value != null ? value.toString() : defaultValue;
	}

	// Tells Mixin its side, as the real loader does; without it Mixin warns at every start.
	public static final class Agent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
		public void init() {}
		public String getSideName() { return "SERVER"; }
		public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
	}

	// Only warnings and errors reach the console, one plain line each.
	static final class Log extends LoggerAdapterAbstract {
		Log(String id) { super(id); }

		public String getType() { return "stand-in console"; }
		public void catching(Level level, Throwable t) { log(level, "Catching", t); }
		public <T extends Throwable> T throwing(T t) {
			log(Level.WARN, "Throwing", t);
			return t;
		}
		public void log(Level level, String message, Throwable t) { log(level, message, new Object[] {t}); }
		public void log(Level level, String message, Object... params) {
			// Mixin's Level order runs FATAL, ERROR, WARN, INFO, DEBUG, TRACE, so a positive
			// compareTo here means INFO or finer.
			if (level.compareTo(Level.WARN) > 0) return;
			FormattedMessage m = new FormattedMessage(message, params);
			System.err.println("[" + getId() + "/" + level + "] " + m.getMessage() + (m.hasThrowable() ? ": " + m.getThrowable() : ""));
		}
	}
}
