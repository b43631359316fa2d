// Stand-in for the Bukkit API: repeating tasks run on the server's tick, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextId = 1;
    private long currentTick;

    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long due;

        private Task(Runnable runnable, long period, long due) {
            this.runnable = runnable;
            this.period = period;
            this.due = due;
        }
    }

    /** First runs after delay ticks (at the soonest on the next tick), then every period ticks. */
    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.put(nextId, new Task(task, Math.max(1, period), currentTick + Math.max(1, delay)));
        return nextId++;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    /** One tick: runs each due task in the order it was scheduled. A task may cancel itself or another. */
    public void tick() {
        currentTick++;
        List<Map.Entry<Integer, Task>> snapshot = new ArrayList<>(tasks.entrySet());
        for (Map.Entry<Integer, Task> entry : snapshot) {
            Task task = entry.getValue();
            if (tasks.get(entry.getKey()) != task || task.due > currentTick) {
                continue;
            }
            task.due += task.period;
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Logger.getLogger("Server").log(Level.WARNING, "Task #" + entry.getKey() + " threw", e);
            }
        }
    }
}
