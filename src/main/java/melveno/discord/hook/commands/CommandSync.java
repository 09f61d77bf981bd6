/*
 * Lets Discord administrators run server console commands by posting in the channel named for the
 * console log. Each such message's full text is dispatched as a command from the console sender.
 */
package melveno.discord.hook.commands;

import melveno.discord.hook.Main;

import net.dv8tion.jda.core.Permission;
import net.dv8tion.jda.core.entities.ChannelType;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.events.message.MessageReceivedEvent;
import net.dv8tion.jda.core.hooks.ListenerAdapter;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

public class CommandSync extends ListenerAdapter {
	
	FileConfiguration cfg = Main.getConfiguration();

	public void onMessageReceived(final MessageReceivedEvent e) {
		// Skipping bots and webhooks keeps the bot's own forwarded console lines from being run as
		// commands.
		if(e.getAuthor().isBot() || e.isWebhookMessage()) {
			return;
		}
		if(!e.isFromType(ChannelType.PRIVATE) && e.getTextChannel().getName().equalsIgnoreCase(cfg.getString("Discord.Logs.minecraft-console.channel"))
				&& e.getGuild().getMember(e.getAuthor()).hasPermission(Permission.ADMINISTRATOR)) {
			final Message message = e.getMessage();
			final String command = message.getContentRaw();
			// The whole raw message is the command, so "say hi" runs "say hi" as the console.
			Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), command);
		}
	}
}
