/*
 * Runs /ctsudo, which lets an op make an online player send a chat message. When Settings.Spam
 * system.ctsudo-spam-system-bypass is true, the player's entry in the plugin's shared spamList is
 * lifted around the forced chat and then restored.
 */
package plugin.SDS.ChatTools;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

	private Main plugin;
	private FileConfiguration config;

	public Commands(Main main) {
		this.plugin = main;
		this.config = main.getConfig();
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		if (cmd.getName().equalsIgnoreCase(Main.CMD_SUDO)) {

			if (sender.isOp()) {

				// An empty argument list and a player name with no message both get the usage
				// reply, so at least two arguments are needed.
				if (args.length == 0) {

					sender.sendMessage(ChatColor.RED
							+ "Usage: /ctsudo <Player> <Message>");
					return true;

				} else if (args.length == 1) {

					sender.sendMessage(ChatColor.RED
							+ "Usage: /ctsudo <Player> <Message>");
					return true;

				}

				// Join the remaining arguments into the message
				String playername = args[0];
				String message = "";
				// Arguments from index 1 onward are joined with single spaces; for example,
				// [Steve, hi, all] gives "hi all".
				for (int i = 1; i < args.length; i++) {

					message = message + args[i];
					if (i + 1 != args.length) {

						message = message + " ";

					}

				}

				OfflinePlayer oPlayer = Bukkit.getOfflinePlayer(playername);
				if (oPlayer.isOnline()) {

					Player player = (Player) oPlayer;
					boolean spamSystemBypass = config
							.getBoolean("Settings.Spam system.ctsudo-spam-system-bypass");

					if (spamSystemBypass) {

						// Removing the entry lets this chat pass the cooldown check in Events.
						// Putting the saved delay back afterward keeps the player's own remaining
						// wait as it was.
						if (plugin.spamList.containsKey(player.getName())) {

							int delay = plugin.spamList.get(player.getName());
							plugin.spamList.remove(player.getName());
							player.chat(message);
							plugin.spamList.put(player.getName(), delay);

						} else {

							player.chat(message);

						}

					} else {

						player.chat(message);

					}

				} else {

					sender.sendMessage(ChatColor.RED
							+ "That player is not online!");
					return true;

				}

			} else {

				sender.sendMessage(ChatColor.RED + "You do not have enough perms!");
				return true;
				
			}			

		} else {
			
			// Commands with any other name return false, so they are left unhandled.
			return false;
			
		}
		
		return true;
		
	}

}
