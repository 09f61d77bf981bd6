/*
 * Links a Discord account to a Minecraft player when a user direct-messages "!verify <code>" with
 * a code held in the shared pending map. On a match it gives the configured verified role in the
 * first guild and sets the member's nickname to the player name. It then stores the name and
 * Discord id through MySQL.createUser, replies with a green embed stamped with the current time,
 * and drops the pending entry. Any other code gets the configured invalid-code reply.
 */
package melveno.discord.hook.events;

import melveno.discord.hook.Main;
import melveno.discord.hook.commands.Minecraft;
import melveno.discord.hook.util.MySQL;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.dv8tion.jda.core.EmbedBuilder;
import net.dv8tion.jda.core.entities.ChannelType;
import net.dv8tion.jda.core.entities.Role;
import net.dv8tion.jda.core.events.message.MessageReceivedEvent;
import net.dv8tion.jda.core.hooks.ListenerAdapter;
import net.dv8tion.jda.core.managers.GuildController;

import org.bukkit.configuration.file.FileConfiguration;

public class Verify extends ListenerAdapter {
	/**
	 * This is the same map object as Minecraft.users, keyed by player name with the pending code
	 * as value, so the removal below also affects that map.
	 */
	private static HashMap<String, String> users = Minecraft.users;
	Main plugin = Main.getPlugin(Main.class);
	
	// Looks up the player name that the given verification code belongs to
	private static String getUser(String code) {
		for(String key : users.keySet()) {
			String value = users.get(key);
			if(value.equalsIgnoreCase(code)) {
				return key;
			}
		}
		return null;
	}
	@Override
	public void onMessageReceived(MessageReceivedEvent event) {
		FileConfiguration cfg = Main.getConfiguration();
		if(event.isFromType(ChannelType.PRIVATE)) {
			String message = event.getMessage().getContentRaw();
			// "!verify ab12" splits into ["!verify", "ab12"]; the check below needs the code to
			// match a stored value exactly, including case.
			String[] args = message.split(" ");
			if(args[0].equalsIgnoreCase("!verify")) {
				if(args.length > 1 && users.containsValue(args[1])) {
					GuildController guild = new GuildController(Main.jda.getGuilds().get(0));
					Role role = null;
					// If several roles share the configured name, the last one in the list wins;
					// if none match, the member is only renamed.
					for(Role r : Main.jda.getGuilds().get(0).getRoles()) {
						if(r.getName().equalsIgnoreCase(cfg.getString("Discord.Roles.Verified"))) {
							role = r;
						}
					}
					if(role != null) {
						guild.addRolesToMember(guild.getGuild().getMember(event.getAuthor()), role).queue();
					}
					guild.setNickname(guild.getGuild().getMember(event.getAuthor()), getUser(args[1])).complete();
						EmbedBuilder eb = new EmbedBuilder();
						Date now = new Date();
						SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						MySQL.createUser(getUser(args[1]), event.getAuthor().getId());
						eb.setAuthor("Successfully Linked Your Discord Account");
						eb.setColor(new Color(12, 255, 0));
						eb.addField("**__Minecraft Account:__**", getUser(args[1]), false);
						eb.addField("**__Discord Account:__**", event.getAuthor().getName(), false);
						eb.setFooter(format.format(now), null);
						event.getChannel().sendMessage(eb.build()).queue();
						// The entry is removed last because each getUser call above needs it;
						// after removal the same code no longer verifies.
						users.remove(getUser(args[1]));
				} else {
					// A bare "!verify" with no code also lands here.
					event.getChannel().sendMessage(cfg.getString("Messages.Discord.invalidcode")).queue();
				}
			}
		}
	}
}
