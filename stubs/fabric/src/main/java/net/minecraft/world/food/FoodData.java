// Stand-in for Minecraft: what AllMobsExplode and the host use.
package net.minecraft.world.food;

public final class FoodData {
	private int foodLevel = 20;
	private float saturation = 5;

	public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
	public void setSaturation(float saturation) { this.saturation = saturation; }
}
