// Stand-in for the Paper API: runs plugins' tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static final class Task {
		final Plugin plugin;
		final Runnable action;
		final long period;
		long due;

		Task(Plugin plugin, Runnable action, long due, long period) {
			this.plugin = plugin;
			this.action = action;
			this.due = due;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	/** Runs once on the next tick. */
	public void runTask(Plugin plugin, Runnable action) {
		tasks.add(new Task(plugin, action, tick + 1, 0));
	}

	/** Runs after delay ticks, then every period ticks. */
	public void runTaskTimer(Plugin plugin, Runnable action, long delay, long period) {
		tasks.add(new Task(plugin, action, tick + Math.max(1, delay), period));
	}

	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	public void tick() {
		tick++;
		for (Task task : List.copyOf(tasks)) {
			if (task.due > tick || !tasks.contains(task)) {
				continue;
			}
			if (task.period > 0) {
				task.due += task.period;
			} else {
				tasks.remove(task);
			}
			try {
				task.action.run();
			} catch (RuntimeException error) {
				task.plugin.getLogger().severe("Task threw " + error);
			}
		}
	}
}
