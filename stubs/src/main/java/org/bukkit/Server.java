/*
 * Stand-in for the Minecraft server that hosts the plug-in, not a real one: it loads the plug-in that
 * the plugin.yml on its classpath names, enables it, and reads the console lines of the README from
 * standard input until "stop", with the clock at 20 ticks a second.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.core.JDA;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	final CommandSender console = message -> System.out.println(message);
	final PluginManager pluginManager = new PluginManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	final Map<String, Player> players = new LinkedHashMap<>();
	final Logger log = LogManager.getRootLogger();
	JavaPlugin plugin;

	public Server() {
		Bukkit.setServer(this);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/** Loads the plug-in as the host does and enables it. */
	public void start() throws ReflectiveOperationException {
		plugin = JavaPlugin.load();
		plugin.onEnable();
	}

	/** Runs one console line; false once it was "stop". */
	public boolean line(String line) {
		String[] words = line.split(" ", 2);
		Player player = players.get(words[0].replaceFirst(":$", ""));
		try {
			if (line.equals("stop")) {
				plugin.onDisable();
				return false;
			} else if (line.startsWith("@")) {
				JDA.console(line);
			} else if (words[0].equals("join") && words.length == 2) {
				player = new Player(words[1]);
				players.put(words[1], player);
				log.info(words[1] + " joined the game");
				pluginManager.callEvent(new PlayerJoinEvent(player));
			} else if (words[0].equals("quit") && words.length == 2 && players.containsKey(words[1])) {
				pluginManager.callEvent(new PlayerQuitEvent(players.remove(words[1])));
				log.info(words[1] + " left the game");
			} else if (words[0].endsWith(":") && player != null && words.length == 2) {
				if (words[1].startsWith("/")) {
					pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, words[1]));
					log.info(player.getName() + " issued server command: " + words[1]);
					Bukkit.dispatchCommand(player, words[1].substring(1));
				} else {
					pluginManager.callEvent(new AsyncPlayerChatEvent(player, words[1]));
					log.info("<" + player.getName() + "> " + words[1]);
				}
			} else {
				Bukkit.dispatchCommand(console, line);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
		mainThread.submit(() -> {
			server.start();
			return null;
		}).get();
		mainThread.scheduleAtFixedRate(() -> server.scheduler.tick(1), 50, 50, TimeUnit.MILLISECONDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		boolean running = true;
		while (running) {
			String line = in.readLine();
			running = mainThread.submit(() -> server.line(line == null ? "stop" : line)).get();
		}
		mainThread.shutdownNow();
	}
}
