/*
 * Rewrites chat messages before they are broadcast. A configurable cooldown is checked first: a
 * non-op sender whose name is in the plugin's spamList has the message cancelled, while an
 * accepted message starts a new entry that Timer counts down. Placeholders are then replaced in a
 * fixed order: date, time, day, month, year and location tokens; repeated [UUID(...)] and
 * [RANDOM(...)] tokens through the two helpers; % style tokens and %color(...) names; and finally
 * &-codes. A message left with no visible text is cancelled.
 */
package plugin.SDS.ChatTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Events implements Listener {

	private Main plugin;
	private FileConfiguration config;

	public Events(Main main) {
		this.plugin = main;
		this.config = main.getConfig();
	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {

		boolean spamenabled = config.getBoolean("Settings.Spam system.enabled");

		if (spamenabled) {

			// Ops bypass spam protection
			if (!e.getPlayer().isOp()) {

				// An existing entry means the cooldown has not run out, so the reply shows the
				// seconds still left and the message is dropped.
				if (plugin.spamList.containsKey(e.getPlayer().getName())) {
					e.setCancelled(true);
					e.getPlayer().sendMessage(ChatColor.RED
							+ "Please wait "
							+ plugin.spamList.get(e.getPlayer().getName())
							+ " seconds until you chat again.");
					return;

				}

				int spamDelay = config.getInt("Settings.Spam system.delay");
				// Only a message that got through starts a new cooldown, so blocked attempts do
				// not extend the wait.
				plugin.spamList.put(e.getPlayer().getName(), spamDelay);

			}

		}

		String message = e.getMessage();

		// A single Date is used so that every time token in the message comes from the same
		// instant.
		Date time = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

		// ==========FORMATS==========
		if (message.contains("[DATE]")) {
			message = message.replace("[DATE]", dateFormat.format(time));
		}

		if (message.contains("[TIME]")) {

			message = message.replace("[TIME]", timeFormat.format(time));

		}

		if (message.contains("[DAY]")) {

			// Date.getDay counts from 0 for Sunday to 6 for Saturday, and the cases below map
			// these to names.
			int dayInt = time.getDay();
			String day = "";
			switch (dayInt) {

			case 0:
				day = "Sunday";
				break;

			case 1:
				day = "Monday";
				break;

			case 2:
				day = "Tuesday";
				break;

			case 3:
				day = "Wednesday";
				break;

			case 4:
				day = "Thursday";
				break;

			case 5:
				day = "Friday";
				break;

			case 6:
				day = "Saturday";
				break;

			default:
				day = "Null";
				break;

			}

			message = message.replace("[DAY]", day);

		}

		if (message.contains("[MONTH]")) {

			// Date.getMonth is zero-based, so 0 maps to January and 11 to December.
			int monthInt = time.getMonth();
			String month = "";
			switch (monthInt) {

			case 0:
				month = "January";
				break;

			case 1:
				month = "February";
				break;

			case 2:
				month = "March";
				break;

			case 3:
				month = "April";
				break;

			case 4:
				month = "May";
				break;

			case 5:
				month = "June";
				break;

			case 6:
				month = "July";
				break;

			case 7:
				month = "August";
				break;

			case 8:
				month = "September";
				break;

			case 9:
				month = "October";
				break;

			case 10:
				month = "November";
				break;

			case 11:
				month = "December";
				break;

			default:
				month = "Null";
				break;

			}

			message = message.replace("[MONTH]", month);

		}

		if (message.contains("[YEAR]")) {

			message = message.replace("[YEAR]", yearFormat.format(time));

		}

		if (message.contains("[LOCATION]")) {

			Player player = e.getPlayer();
			Location loc = player.getLocation();
			// Block coordinates are the floored position, so x = -2.7 becomes -3, and the token
			// turns into something like "12 / 64 / -3".
			int x = loc.getBlockX();
			int y = loc.getBlockY();
			int z = loc.getBlockZ();

			message = message.replace("[LOCATION]", x + " / " + y + " / " + z);

		}
		// ====================

		while (message.contains("[UUID(")) {

			// Each call either replaces the token at the first "[UUID(" or strips every opener
			// when no closing exists.
			message = replaceUUID(message, e.getPlayer());

		}

		while (message.contains("[RANDOM(")) {

			// Each call handles the first "[RANDOM(": it replaces that token, removes it, or
			// strips every opener and closing.
			message = replaceRandom(message, e.getPlayer());

		}

		// ====================
		if (message.contains("%italic")) {

			// Concatenating with "" turns the ChatColor constant into its formatting code as text.
			message = message.replace("%italic", ChatColor.ITALIC + "");

		}

		if (message.contains("%bold")) {

			message = message.replace("%bold", ChatColor.BOLD + "");

		}

		if (message.contains("%underlined")) {

			message = message.replace("%underlined", ChatColor.UNDERLINE + "");

		}

		if (message.contains("%strike")) {

			message = message.replace("%strike", ChatColor.STRIKETHROUGH + "");

		}

		if (message.contains("%obfuscated")) {

			message = message.replace("%obfuscated", ChatColor.MAGIC + "");

		}

		if (message.contains("%reset")) {

			message = message.replace("%reset", ChatColor.RESET + "");

		}
		// ====================

		// %color(dark_red) - Example
		if (message.contains("%color")) {

			// Replace colors with their actual colors
			message = message.replace("%color(dark_red)", ChatColor.DARK_RED
					+ "");
			message = message.replace("%color(red)", ChatColor.RED + "");
			message = message.replace("%color(gold)", ChatColor.GOLD + "");
			message = message.replace("%color(yellow)", ChatColor.YELLOW + "");
			message = message
					.replace("%color(dark_green)", ChatColor.DARK_GREEN + "");
			message = message.replace("%color(green)", ChatColor.GREEN + "");
			message = message.replace("%color(aqua)", ChatColor.AQUA + "");
			message = message
					.replace("%color(dark_aqua)", ChatColor.DARK_AQUA + "");
			message = message
					.replace("%color(dark_blue)", ChatColor.DARK_BLUE + "");
			message = message.replace("%color(blue)", ChatColor.BLUE + "");
			message = message.replace("%color(light_purple)",
					ChatColor.LIGHT_PURPLE + "");
			message = message.replace("%color(dark_purple)",
					ChatColor.DARK_PURPLE + "");
			message = message.replace("%color(white)", ChatColor.WHITE + "");
			message = message.replace("%color(gray)", ChatColor.GRAY + "");
			message = message.replace("%color(dark_gray)", ChatColor.DARK_GRAY
					+ "");
			message = message.replace("%color(black)", ChatColor.BLACK + "");

			// An "%color" left after all sixteen names were replaced means an unknown name or bad
			// syntax. The sender is warned, but the message still goes out with that text in it.
			if (message.contains("%color")) {

				e.getPlayer().sendMessage(
						ChatColor.RED
								+ "Invalid use or color doesn't exist! Please use %color(dark_red) etc.");

			}

		}

		// And now that that craziness is out of the way, time for colorcodes!
		message = ChatColor.translateAlternateColorCodes('&', message);

		// Runs after & translation. For example, a message of just "&c" strips to an empty string,
		// so a message made only of codes is cancelled instead of being sent blank.
		if (ChatColor.stripColor(message).equals("")) {

			e.setCancelled(true);

		}

		e.setMessage(message);

	}

	/**
	 * Handles the first "[UUID(": the name runs up to the first ")]" anywhere in the message, and
	 * every identical token is replaced with the UUID that getOfflinePlayer returns for that name.
	 * With no ")]" at all, the sender is warned and every opener is removed.
	 */
	private String replaceUUID(String message, Player sender) {

		if (message.contains("[UUID(")) {

			int charIndexBegin = message.indexOf("[UUID(") + 6;
			int charIndexEnd = message.indexOf(")]");

			if (charIndexEnd <= -1) {

				sender.sendMessage(ChatColor.RED
						+ "Invalid use! Use [UUID(<NAME>)] to specify a name!");
				message = message.replace("[UUID(", "");

			} else {

				// charIndexBegin - 6 is the opener's own index. In "ok)] [UUID(Bob)]", the ")]"
				// before the opener is masked so that the recursive call reaches the one after
				// Bob, and the mask is then restored.
				if (charIndexEnd < charIndexBegin - 6) {

					message = message.replaceFirst(Pattern.quote(")]"),
							"[CLOSING_BEFORE_UUID]");
					message = replaceUUID(message, sender);
					message = message
							.replace("[CLOSING_BEFORE_UUID]", ")]");
					return message;

				}

				String name = message.substring(charIndexBegin, charIndexEnd);

				message = message.replace("[UUID(" + name + ")]", plugin
						.getServer().getOfflinePlayer(name).getUniqueId()
						+ "");

			}

		}

		return message;

	}

	/**
	 * Parses the first "[RANDOM(": min runs to the first comma, and max runs from there to the
	 * first ")]". A comma or closing found before the opener is masked, the method recurses, and
	 * the mask is restored afterward.
	 */
	private String replaceRandom(String message, Player sender) {

		if (message.contains("[RANDOM(")) {

			// [RANDOM(<MINNUM>,<MAXNUM>)]
			int charIndexBegin = message.indexOf("[RANDOM(") + 8;
			int charIndexEnd1 = message.indexOf(",");

			if (charIndexEnd1 > -1 && charIndexEnd1 < charIndexBegin - 8) {

				message = message.replaceFirst(",", "[COMMA_BEFORE_RANDOM]");
				message = replaceRandom(message, sender);
				message = message.replace("[COMMA_BEFORE_RANDOM]", ",");
				return message;

			}

			int charIndexBegin2 = charIndexEnd1 + 1;
			int charIndexEnd = message.indexOf(")]");

			// The token is usable only when both marks exist and either the closing comes before
			// the opener (handled by masking) or the comma comes before the closing. For example,
			// "[RANDOM(5)] a,b" fails and falls to the warning branch.
			if (charIndexEnd1 > -1
					&& charIndexEnd > -1
					&& (charIndexEnd < charIndexBegin - 8 || charIndexEnd1 < charIndexEnd)) {

				if (charIndexEnd < charIndexBegin - 8) {

					message = message.replaceFirst(Pattern.quote(")]"),
							"[CLOSING_BEFORE_RANDOM]");
					message = replaceRandom(message, sender);
					message = message.replace("[CLOSING_BEFORE_RANDOM]", ")]");
					return message;

				}

				String minNumber = message.substring(charIndexBegin,
						charIndexEnd1);
				String maxNumber = message.substring(charIndexBegin2,
						charIndexEnd);

				int minNumberi = 0;
				int maxNumberi = 0;
				// NumberUtils.isNumber also accepts forms such as "1.5" that parseInt rejects, so
				// the parse below still catches NumberFormatException.
				boolean validNumbers = NumberUtils.isNumber(minNumber)
						&& NumberUtils.isNumber(maxNumber);

				if (validNumbers) {

					try {

						minNumberi = Integer.parseInt(minNumber);
						maxNumberi = Integer.parseInt(maxNumber);
						// The span max - min + 1 is computed as a long because nextInt needs a
						// positive int bound. For example, min = Integer.MIN_VALUE and max = 0
						// give 2147483649, which is rejected.
						validNumbers = minNumberi <= maxNumberi
								&& (long) maxNumberi - minNumberi + 1 <= Integer.MAX_VALUE;

					} catch (NumberFormatException ex) {

						validNumbers = false;

					}

				}

				if (!validNumbers) {

					sender.sendMessage(ChatColor.RED + "Invalid number!");
					// The token is rebuilt from the parsed text, so it matches the original and is
					// removed along with any identical copies.
					message = message.replace("[RANDOM(" + minNumber + ","
							+ maxNumber + ")]", "");

				} else {

					Random random = new Random();
					// For [RANDOM(1,6)] this is nextInt(6) + 1, which gives a uniform value from 1
					// to 6 inclusive.
					int num = random.nextInt(maxNumberi - minNumberi + 1)
							+ minNumberi;

					message = message.replace("[RANDOM(" + minNumber + ","
							+ maxNumber + ")]", num + "");

				}

			} else {

				sender.sendMessage(ChatColor.RED
						+ "Invalid use! Use [RANDOM(<MINNUM>,<MAXNUM>)] to specify a random number!");
				// Strips all openers and closings in the message, not only those of this token.
				message = message.replace("[RANDOM(", "");
				message = message.replace(")]", "");

			}

		}

		return message;

	}

}
