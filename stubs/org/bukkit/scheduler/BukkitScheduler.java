// Stand-in for the Bukkit server API: runs repeating tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	// Each task with the ticks left until its next run and its period
	private final Map<Runnable, long[]> tasks = new LinkedHashMap<Runnable, long[]>();

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(task, new long[] { delay, period });
		return tasks.size();
	}

	public void tick() {
		for (Map.Entry<Runnable, long[]> task : tasks.entrySet()) {
			long[] ticks = task.getValue();
			if (ticks[0]-- <= 0) {
				ticks[0] = ticks[1] - 1;
				task.getKey().run();
			}
		}
	}

}
