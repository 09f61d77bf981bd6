// Stand-in for the Bukkit API's static entry point; the host behind it is the stand-in Server.
package org.bukkit;

import java.util.Arrays;
import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	private static Server server;

	static void setServer(Server newServer) {
		server = newServer;
	}

	public static Server getServer() {
		return server;
	}

	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}

	public static BukkitScheduler getScheduler() {
		return server.scheduler;
	}

	/** The online player whose name starts with the given one, ignoring case; the shortest such name wins. */
	public static Player getPlayer(String name) {
		Player found = null;
		for (Player player : server.players.values()) {
			if (player.getName().toLowerCase().startsWith(name.toLowerCase())
					&& (found == null || player.getName().length() < found.getName().length())) {
				found = player;
			}
		}
		return found;
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.players.values();
	}

	/** Runs a command line without its slash: the server's own "op", or a command of the plug-in. */
	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		String label = words[0].toLowerCase();
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (label.equals("op") && args.length == 1) {
			if (!server.players.containsKey(args[0])) {
				sender.sendMessage("No player " + args[0] + " is online");
				return false;
			}
			server.players.get(args[0]).setOp(true);
			server.log.info("Made " + args[0] + " a server operator");
			return true;
		}
		PluginCommand command = server.plugin.getCommand(label);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		return command.execute(sender, label, args);
	}

	/** Sends the message to the console and to every online player holding the permission. */
	public static int broadcast(String message, String permission) {
		server.console.sendMessage(message);
		int count = 0;
		for (Player player : server.players.values()) {
			if (player.hasPermission(permission)) {
				player.sendMessage(message);
				count++;
			}
		}
		return count;
	}
}
