// Stand-in for the Bukkit server API: a player on the server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {

	private final Server server;
	private final Location location;
	private final boolean op;

	public Player(Server server, String name, Location location, boolean op) {
		super(name);
		this.server = server;
		this.location = location;
		this.op = op;
	}

	@Override
	public boolean isOnline() {
		return true;
	}

	public boolean isOp() {
		return op;
	}

	public void sendMessage(String message) {
		// Printed with a "[to name]" prefix instead of being sent to a game client.
		System.out.println("[to " + name + "] " + message);
	}

	public Location getLocation() {
		return location;
	}

	public void chat(String message) {
		server.chat(this, message);
	}

}
