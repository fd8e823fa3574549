// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.scheduler;

public final class BukkitTask {
    final Runnable runnable;
    final long period;
    long nextTick;
    boolean cancelled;

    BukkitTask(Runnable runnable, long nextTick, long period) {
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
