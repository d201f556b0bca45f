// Stand-in for the Bukkit API's scheduler: repeating tasks that the stand-in Server runs on each tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final Map<Integer, long[]> times = new LinkedHashMap<Integer, long[]>();
	private final Map<Integer, Runnable> tasks = new LinkedHashMap<Integer, Runnable>();
	private int lastId;
	private long tick;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastId, task);
		times.put(lastId, new long[] { tick + Math.max(1, delay), Math.max(1, period) });
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
		times.remove(id);
	}

	public void tick() {
		tick++;
		for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
			long[] time = times.get(id);
			if (time == null || time[0] != tick)
				continue;
			time[0] += time[1];
			// Only RuntimeExceptions are caught and printed. Bukkit catches any Throwable from a
			// task and logs it.
			try {
				tasks.get(id).run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
