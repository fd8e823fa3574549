// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.scores.criteria;

public final class ObjectiveCriteria {
	public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria();

	private ObjectiveCriteria() {
	}

	public enum RenderType {
		INTEGER
	}
}
