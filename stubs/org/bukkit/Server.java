// Stand-in for the Bukkit server API: a server with one plug-in, loaded from plugin.yml, and a
// console that ticks it in real time and takes typed lines on the same thread.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

	public final File dataFolder;
	private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean isOp() {
			return true;
		}
	};

	// Loads the plug-in that plugin.yml names, with its data folder in pluginsFolder, and enables it
	public Server(File pluginsFolder) throws ReflectiveOperationException {
		// Bukkit refuses to replace its server once set; here each new Server replaces it, which
		// the tests' restarts rely on.
		Bukkit.server = this;
		Map<?, ?> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		pluginsFolder.mkdirs();
		dataFolder = new File(pluginsFolder, (String) description.get("name"));
		for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put((String) name, new PluginCommand((String) name));
		}
		((JavaPlugin) Class.forName((String) description.get("main")).newInstance()).onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		return players.containsKey(name) ? players.get(name) : new OfflinePlayer(name);
	}

	public void dispatchCommand(CommandSender sender, String commandLine) {
		String[] args = commandLine.split(" ");
		PluginCommand command = commands.get(args[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command: " + args[0]);
		} else {
			command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
		}
	}

	// What typing the line does: a command, or a chat line that listeners may change or cancel
	public void chat(Player player, String message) {
		if (message.startsWith("/")) {
			dispatchCommand(player, message.substring(1));
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
		// Listeners run at once on the calling thread, while Bukkit usually fires this event off
		// the main thread.
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			String line = "<" + player.getName() + "> " + event.getMessage();
			console.sendMessage(line);
			// Every online player gets the line; Bukkit uses the event's recipient set and format,
			// which listeners can change.
			for (Player online : players.values()) {
				online.sendMessage(line);
			}
		}
	}

	// join <name> <x> <y> <z> [op], chat <name> <text>, or a console command
	public void handleLine(String line) {
		String[] words = line.split(" ", 3);
		if (words[0].equals("join")) {
			words = line.split(" ");
			players.put(words[1], new Player(this, words[1], new Location(Double.parseDouble(words[2]),
					Double.parseDouble(words[3]), Double.parseDouble(words[4])), words.length > 5 && words[5].equals("op")));
			console.sendMessage(words[1] + " joined the game");
		} else if (words[0].equals("chat")) {
			players.get(words[1]).chat(words[2]);
		} else {
			dispatchCommand(console, line);
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		final String end = new String();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add(end);
		});
		reader.setDaemon(true);
		reader.start();
		long nextTick = System.currentTimeMillis();
		while (true) {
			String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (line == null) {
				server.scheduler.tick();
				nextTick += 50;
			} else if (line == end) {
				return;
			} else {
				try {
					server.handleLine(line);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
