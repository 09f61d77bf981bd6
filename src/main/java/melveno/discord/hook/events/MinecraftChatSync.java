/*
 * Forwards in-game chat to Discord. When chat sync is enabled, each message is filled into the
 * configured Discord template and sent to every text channel with the matching name in the first
 * guild.
 */
package melveno.discord.hook.events;

import melveno.discord.hook.Main;

import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.managers.GuildController;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class MinecraftChatSync implements Listener {

	FileConfiguration cfg = Main.getConfiguration();
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		String message = e.getMessage();
		if(cfg.getBoolean("Discord.Chat.enabled")) {
			GuildController guild = new GuildController(Main.jda.getGuilds().get(0));
			for(TextChannel channel : guild.getGuild().getTextChannels()) {
				if(channel.getName().equalsIgnoreCase(cfg.getString("Discord.Chat.channel"))) {
					// With template "**%player%**: %message%", player Alex and text hi, this sends
					// "**Alex**: hi". complete() blocks the chat thread until Discord accepts the
					// message.
					channel.sendMessage(cfg.getString("Discord.Chat.discordformat")
								.replace("%player%", p.getName())
								.replace("%message%", message)).complete();
				}
			}
		}
	}
}
