/*
 * Bukkit plugin entry point that links a Minecraft server to a Discord bot. Enabling reads
 * config.yml, connects MySQL and creates its database, then builds the bot with its Discord
 * listeners, then registers the Minecraft commands and listeners, and last attaches a log4j
 * appender. The appender forwards console log lines to a Discord channel. The static jda, cs and
 * instance fields are shared state for the other classes. Because the bot is built before anything
 * is registered, a failed login ends enabling early and leaves the commands, listeners and
 * appender unregistered.
 */
package melveno.discord.hook;

import melveno.discord.hook.commands.Ban;
import melveno.discord.hook.commands.Clear;
import melveno.discord.hook.commands.CommandSync;
import melveno.discord.hook.commands.Kick;
import melveno.discord.hook.commands.Kiss;
import melveno.discord.hook.commands.Minecraft;
import melveno.discord.hook.commands.Mute;
import melveno.discord.hook.commands.Report;
import melveno.discord.hook.commands.Unmute;
import melveno.discord.hook.commands.Warn;
import melveno.discord.hook.events.CommandListener;
import melveno.discord.hook.events.DiscordChatSync;
import melveno.discord.hook.events.JoinLeave;
import melveno.discord.hook.events.MinecraftChatSync;
import melveno.discord.hook.events.Verify;
import melveno.discord.hook.util.MySQL;

import java.io.File;
import java.io.IOException;

import javax.security.auth.login.LoginException;

import net.dv8tion.jda.core.AccountType;
import net.dv8tion.jda.core.JDA;
import net.dv8tion.jda.core.JDABuilder;
import net.dv8tion.jda.core.entities.Game;
import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.exceptions.RateLimitedException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	/**
	 * Console sender captured once at class initialization and used for status banners and the
	 * appender's debug lines.
	 */
	public static CommandSender cs = Bukkit.getConsoleSender();
	
	/**
	 * Loaded from disk when the plugin object is constructed, so on a first run it is empty until
	 * registerConfig reloads it.
	 */
	FileConfiguration cfg = getConfiguration();
	
	/**
	 * Stays null until startBot logs in, which is why onDisable and onEnable check it before use.
	 */
	public static JDA jda;
	
	public static Main instance; 
	
	@Override
	public void onEnable() {
		instance = this;
	    cs.sendMessage(ChatColor.GREEN + ChatColor.STRIKETHROUGH.toString() + "---------------------------");
	    cs.sendMessage(ChatColor.GREEN + "   Enabling Discord Hook");
	    cs.sendMessage(ChatColor.GREEN + "Plugin Authors: PluginDevOne, PluginDevTwo");
	    cs.sendMessage(ChatColor.GREEN + ChatColor.STRIKETHROUGH.toString()+ "---------------------------");
	    
	    // Must precede startBot, because the bot token and game text are read from cfg.
	    registerConfig();
	    
	    MySQL.connect();
	    MySQL.createDatabase();
	    
		try {
			startBot();
			// startBot catches login failures itself and leaves jda null, so this return is what
			// stops the rest of enabling.
			if(jda == null) {
				return;
			} else {
				Bukkit.getConsoleSender().sendMessage("§2§l[DiscordHook] Bot connection successful");
			}
		} catch (IllegalArgumentException e) {
			Bukkit.getConsoleSender().sendMessage("§4§l[DiscordHook] Bot connection failed");
		}
		
	    registerCommands();
	    registerEvents();
	    
	    try {
			sendConsoleLogs();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDisable() {
	    cs.sendMessage(ChatColor.RED + ChatColor.STRIKETHROUGH.toString() + "---------------------------");
	    cs.sendMessage(ChatColor.RED + "   Disabling Discord Hook");
	    cs.sendMessage(ChatColor.RED + "Plugin Authors: PluginDevOne, PluginDevTwo");
	    cs.sendMessage(ChatColor.RED + ChatColor.STRIKETHROUGH.toString() + "---------------------------");
	    if(jda != null) {
	    	// shutdownNow closes the bot connection without waiting for queued requests.
	    	jda.shutdownNow();
	    }
	}
	
	private void startBot() {
		JDABuilder bot = new JDABuilder(AccountType.BOT);
		bot.setAutoReconnect(true);
		bot.setToken(cfg.getString("Discord.Bot.Token"));
		bot.setGame(Game.of(cfg.getString("Discord.Bot.Game")));
		// Listeners are added before building so they receive events from the first moment the bot
		// is connected.
		bot.addEventListener(new Verify());
		bot.addEventListener(new Mute());
		bot.addEventListener(new Unmute());
		bot.addEventListener(new DiscordChatSync());
		bot.addEventListener(new Clear());
		bot.addEventListener(new Kick());
		bot.addEventListener(new Ban());
		bot.addEventListener(new Kiss());
		bot.addEventListener(new Warn());
		bot.addEventListener(new CommandSync());
		try {
			// buildBlocking holds the server's enabling thread until the bot has fully logged in.
			jda = bot.buildBlocking();
		} catch (LoginException | InterruptedException | RateLimitedException e) {
			Bukkit.getConsoleSender().sendMessage("§4§l[DiscordHook] Invalid discord token");
		} 
	}
	
	private void registerCommands() {
		// getCommand looks these names up among the commands the plugin declares, so each must be
		// declared there.
		getCommand("discord").setExecutor(new Minecraft());
		getCommand("report").setExecutor(new Report());
	}
	
	private void registerEvents() {
		Bukkit.getServer().getPluginManager().registerEvents(new JoinLeave(), this);
		getServer().getPluginManager().registerEvents(new MinecraftChatSync(), this);
		getServer().getPluginManager().registerEvents(new CommandListener(), this);
	}
	
	private void registerConfig() {
	    // Looks for the file at a fixed path relative to the server's working directory; only when
	    // it is missing is the bundled default written and cfg reloaded.
	    File f = new File("plugins/DiscordHook", "config.yml");
	    if(!f.exists()) {
	      saveDefaultConfig();
	      cfg = getConfiguration();
	    }
	 }
	
	/**
	 * Parses the file afresh on each call, so every caller gets its own snapshot and later edits
	 * are seen only by new calls.
	 */
	public static FileConfiguration getConfiguration() {
	    File f = new File("plugins/DiscordHook", "config.yml");
	    return YamlConfiguration.loadConfiguration(f);
	}
	
	public static String format(String msg) {
	    // Turns '&' colour codes into Minecraft codes, so "&aHi" becomes a green "Hi".
	    return ChatColor.translateAlternateColorCodes('&', msg);
	}
	
	public void sendConsoleLogs() throws IOException {
		// The root logger is cast to the log4j core Logger because only that type accepts
		// appenders, so every server log event reaches append.
		Logger log = (Logger) LogManager.getRootLogger();
		log.addAppender(new Log4JAppender());
	}
	
    // Forwards every console log line to the configured Discord channel
    @Plugin(
   		    name = "Log4JAppender",
   		    category = "Core",
   		    elementType = "appender",
   		    printObject = true
   		)
    public class Log4JAppender extends AbstractAppender {

        public Log4JAppender() {
            // The layout would render "[HH:mm:ss LEVEL]: message", but append sends only the
            // event's formatted message text.
            super("Log4JAppender", null, PatternLayout.createLayout("[%d{HH:mm:ss} %level]: %msg", null, null, null, null, false, false, null, null), false);
        }

        @Override
        public boolean isStarted() {
            // Reporting itself as started lets log4j pass events to append even though start() is
            // never called.
            return true;
        }

        @Override
        public void append(LogEvent e) {
        	cs.sendMessage("Debug 1");
    		// The enable flag is read on every log event from the cfg snapshot taken at startup.
    		if (cfg.getBoolean("Discord.Logs.minecraft-console.enabled")) {
            	cs.sendMessage("Debug 2");
            	for(Guild g : jda.getGuilds()) {
            		for(TextChannel channel : g.getTextChannels()) {
            			// Every text channel in every guild whose name matches case-insensitively
            			// receives the line.
            			if(channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.minecraft-console.channel"))) {
                            cs.sendMessage("Debug 3");
            				// complete() blocks the logging thread until Discord accepts the
            				// message.
            				channel.sendMessage(e.getMessage().getFormattedMessage()).complete();
            			}
            		}
            	}
    		}
        }
    }
}
