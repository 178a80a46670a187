// Stand-in for the Bukkit API of a Minecraft server: only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/** Runs tasks on simulated ticks (20 a second); a task that throws is logged and a timer goes on. */
public class BukkitScheduler {

    private final Logger logger;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitScheduler(Logger logger) { this.logger = logger; }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, delay, period); }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        // As on a server, a task never runs in the tick that schedules it.
        BukkitTask task = new BukkitTask(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** One tick: runs the due tasks in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.isCancelled() || task.nextRun > currentTick) continue;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "A scheduled task generated an exception", e);
            }
            if (task.period > 0) task.nextRun += task.period; else task.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
