/*
 * Relays Discord messages into Minecraft chat. A message in the configured channel is filled into
 * the configured template and broadcast only to players holding the configured permission.
 */
package melveno.discord.hook.events;

import melveno.discord.hook.Main;

import net.dv8tion.jda.core.entities.User;
import net.dv8tion.jda.core.events.message.MessageReceivedEvent;
import net.dv8tion.jda.core.hooks.ListenerAdapter;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

public class DiscordChatSync extends ListenerAdapter {
	
	FileConfiguration cfg = Main.getConfiguration();

	public void onMessageReceived(MessageReceivedEvent e) {
		if(e.getChannel().getName().equalsIgnoreCase(cfg.getString("Discord.Chat.channel"))) {
			// Skipping bots keeps this bot's own relayed Minecraft chat from echoing back into the
			// game.
			if(e.getAuthor().isBot())
				return;
			String message = e.getMessage().getContentRaw().replace("&", "§");
			User user = e.getAuthor();
			// With template "&7[%user%] %message%", user Bob and text hi, this gives "§7[Bob] hi";
			// & in both the template and the text becomes the § colour prefix.
			Bukkit.broadcast(cfg.getString("Discord.Chat.minecraftformat").replace("&", "§")
									.replace("%user%", user.getName())
									.replace("%message%", message), cfg.getString("Discord.Chat.mc-see"));
			}
	}
}
