package plugin.SDS.ChatTools;

import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	private Events events = new Events(this);
	private Commands commands = new Commands(this);
	private Timer timer = new Timer(this);

	private String key = "key=YOUR_API_KEY&resource=";

	public static final String CMD_SUDO = "ctsudo";

	/**
	 * Maps player name to remaining cooldown in seconds. Events sets it, Timer counts it down, and
	 * Commands lifts it briefly for /ctsudo. Chat events come on several threads, so the map is
	 * concurrent.
	 */
	public ConcurrentHashMap<String, Integer> spamList = new ConcurrentHashMap<String, Integer>();

	@Override
	public void onEnable() {

		getServer().getPluginManager().registerEvents(events, this);
		getCommand(CMD_SUDO).setExecutor(commands);
		checkVersion();
		timer.startTimer();
		setupConfig();

	}

	private void checkVersion() {

		try {

			URL url = new URL("https://www.spigotmc.org/api/general.php");
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			// The request body is the key string followed by the resource id 65332, the same id as
			// in the download link.
			con.getOutputStream().write(
					(key + 65332).getBytes("UTF-8"));
			String version = new BufferedReader(new InputStreamReader(
					con.getInputStream())).readLine();
			if (version == null) {
				throw new IOException("Empty reply from the version server");
			}
			// Only the first line of the reply is read. Any value other than "Alpha 1.1" is
			// reported as an update.
			if (version.equals("Alpha 1.1")) {

				getServer().getConsoleSender().sendMessage(
						ChatColor.GREEN
								+ "You have the latest version of ChatTools");

			} else {

				getServer()
						.getConsoleSender()
						.sendMessage(
								ChatColor.RED
										+ "Your version of ChatTools is outdated! You can download the latest version ("
										+ version
										+ ") at https://www.spigotmc.org/resources/chattools.65332/");

			}

		} catch (IOException e) {

			// Network failures and an empty reply are caught here; enabling continues without the
			// check.
			getServer()
					.getConsoleSender()
					.sendMessage(
							ChatColor.RED
									+ "ERROR: Could not make the connection to https://www.spigotmc.org/api/general.php Please check your internet connection!");

		}

	}

	private void setupConfig() {

		File dataFolder = getDataFolder();

		if (!dataFolder.exists()) {
			dataFolder.mkdir();
		}
		// Config Generation
		File config = new File(getDataFolder(), "config.yml");
		try {
			// The bundled res/config.yml is copied only when no config exists, so an edited file
			// is never overwritten.
			if (!config.exists()) {
				getServer()
						.getConsoleSender()
						.sendMessage(
								ChatColor.YELLOW
										+ "[ChatTools] Config file doesn't exist! Making new config file..");
				config.createNewFile();

				try (InputStream in = this.getResource("res/config.yml");
						OutputStream out = new FileOutputStream(config)) {
					ByteStreams.copy(in, out);
				}
				// Events and Commands already hold this configuration, so the new file is loaded into it
				getConfig().load(config);

				getServer().getConsoleSender().sendMessage(
						ChatColor.YELLOW + "[ChatTools] Done making new config");
			}
		} catch (Exception e) {
			// Failures are printed and the plugin stays enabled.
			e.printStackTrace();
		}
	}

}
