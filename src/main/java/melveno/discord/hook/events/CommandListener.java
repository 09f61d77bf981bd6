/*
 * Mirrors each command a player types to Discord. When command logging is enabled, every text
 * channel in every guild whose name matches the configured channel receives the player name and
 * the raw command line.
 */
package melveno.discord.hook.events;

import melveno.discord.hook.Main;

import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.TextChannel;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener {

	FileConfiguration cfg = Main.getConfiguration();
	
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent e) {
		String command = e.getMessage();
		if(cfg.getBoolean("Discord.Logs.minecraft-commands.enabled")) {
			for(Guild g : Main.jda.getGuilds()) {
				for(TextChannel channel : g.getTextChannels()) {
					if(channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.minecraft-commands.channel"))) {
						// For player Steve typing /home, the message is "**[Steve]**: /home",
						// which Discord shows with the name in bold.
						channel.sendMessage(new StringBuilder("**[")
								.append(e.getPlayer().getName())
								.append("]**: ")
								.append(command)
								.toString()
								).queue();							
					}
				}
			}
		}
	}
}
