/*
 * Posts to Discord when a player joins or leaves the server. Both handlers check the same enabled
 * flag and take the first guild the bot sees. They send the join or leave template, with %player%
 * replaced by the player name, to each text channel in that guild whose name matches the
 * configured channel, ignoring case.
 */
package melveno.discord.hook.events;

import melveno.discord.hook.Main;

import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.managers.GuildController;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JoinLeave implements Listener {

	FileConfiguration cfg = Main.getConfiguration();
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		if(cfg.getBoolean("Discord.Logs.player-join-leave.enabled")) {
			// Only the first guild in the list is used; if the bot is in no guild, get(0) throws.
			GuildController guild = new GuildController(Main.jda.getGuilds().get(0));
			for(TextChannel channel : guild.getGuild().getTextChannels()) {
				if(channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.player-join-leave.channel"))) {
					// complete() waits for Discord to accept the message, so the join handler does
					// not return until then. For template "%player% joined" and player Alex, it
					// sends "Alex joined".
					channel.sendMessage(cfg.getString("Discord.Logs.player-join-leave.joinmessage")
							.replace("%player%", p.getName())).complete();
				}
			}
		}
	}
	
	@EventHandler
	public void onLeave(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		if(cfg.getBoolean("Discord.Logs.player-join-leave.enabled")) {
			GuildController guild = new GuildController(Main.jda.getGuilds().get(0));
			for(TextChannel channel : guild.getGuild().getTextChannels()) {
				if(channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.player-join-leave.channel"))) {
					channel.sendMessage(cfg.getString("Discord.Logs.player-join-leave.leavemessage")
							.replace("%player%", p.getName())).complete();
				}
			}
		}
	}
}
