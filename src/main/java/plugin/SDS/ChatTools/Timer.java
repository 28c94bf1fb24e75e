/*
 * Counts down the shared spamList once per second. A sync task that runs every 20 ticks lowers
 * each remaining delay by one and drops entries that reach zero, which lets Events accept that
 * player's chat again.
 */
package plugin.SDS.ChatTools;

import java.util.Iterator;

import org.bukkit.scheduler.BukkitScheduler;

public class Timer {

	private Main plugin;

	public Timer(Main main) {
		this.plugin = main;
	}

	public void startTimer() {

		BukkitScheduler scheduler = plugin.getServer().getScheduler();
		scheduler.scheduleSyncRepeatingTask(plugin, new Runnable() {
			@Override
			public void run() {

				// Iterator removal avoids a ConcurrentModificationException
				Iterator<String> iterator = plugin.spamList.keySet().iterator();
				while (iterator.hasNext()) {

					String pname = iterator.next();
					int delay = plugin.spamList.get(pname);
					delay--;
					plugin.spamList.put(pname, delay);

					// With a delay of 3, the entry is removed on the third run, so the actual wait
					// is two to three seconds.
					if (delay <= 0) {

						iterator.remove();

					}

				}

			}
		}, 0L, 20L);

	}

}
