// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Ignores plugin; Bukkit rejects tasks from a disabled plugin.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(task);
        return task;
    }

    // Called by the host once per tick: runs every timer task that is due, in the order added.
    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (!task.cancelled && task.nextTick <= currentTick) {
                task.nextTick += task.period;
                task.runnable.run();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
