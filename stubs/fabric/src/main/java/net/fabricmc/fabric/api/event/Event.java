// Stand-in for Fabric API: what AllMobsExplode and the host use.
package net.fabricmc.fabric.api.event;

import java.util.*;
import java.util.function.*;

public final class Event<T> {
	private final List<T> listeners = new ArrayList<>();
	private final T invoker;

	// The factory makes one listener that calls all registered ones, in order.
	public Event(Function<List<T>, T> invokerFactory) { invoker = invokerFactory.apply(listeners); }

	public void register(T listener) { listeners.add(listener); }
	public T invoker() { return invoker; }
}
