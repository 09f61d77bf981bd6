/*
 * Discord listener for "<prefix>clear <n>" in guild channels. Authors with MESSAGE_MANAGE can
 * delete the command message and the last n messages of that channel. The count must lie between 2
 * and 100, and when the command is disabled in config the bot says so instead.
 */
package melveno.discord.hook.commands;

import melveno.discord.hook.Main;

import java.awt.Color;
import java.util.List;

import net.dv8tion.jda.core.EmbedBuilder;
import net.dv8tion.jda.core.Permission;
import net.dv8tion.jda.core.entities.ChannelType;
import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.MessageChannel;
import net.dv8tion.jda.core.entities.MessageHistory;
import net.dv8tion.jda.core.events.message.MessageReceivedEvent;
import net.dv8tion.jda.core.hooks.ListenerAdapter;
import net.dv8tion.jda.core.managers.GuildController;

import org.bukkit.configuration.file.FileConfiguration;

public class Clear extends ListenerAdapter {
	
	FileConfiguration cfg = Main.getConfiguration();
	
	public void onMessageReceived(final MessageReceivedEvent e) {		
		final String[] args = e.getMessage().getContentRaw().split(" ");
		// The enabled check sits inside this match, so a disabled command still gets an answer
		// rather than being ignored.
		if(args[0].equalsIgnoreCase(cfg.getString("Discord.Bot.Prefix") + "clear") && !e.isFromType(ChannelType.PRIVATE)) {
			final MessageChannel channel = e.getTextChannel();
			if(cfg.getBoolean("Discord.Commands.Discord.Clear")) {
				final GuildController guild = new GuildController(e.getGuild());
				final Member m = guild.getGuild().getMember(Main.jda.getUserById(e.getAuthor().getId()));
				// Members without the permission get no reply.
				if (m.hasPermission(Permission.MESSAGE_MANAGE)) {
					if(args.length <= 1) {
						final EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
						eb.setDescription("Please enter the number of messages you want to clear");
						channel.sendMessage(eb.build()).queue();
					} else {
						int i = 0;
						try {
							// On a non-number, i keeps its default of 0, which also falls outside
							// the range check below.
							i = Integer.parseInt(args[1]);
						} catch (NumberFormatException nfe) {
							final EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
							eb.setDescription("Please enter a valid number");
							e.getChannel().sendMessage(eb.build()).queue();
						}
						// Bulk deletion in Discord accepts only 2 to 100 messages per request,
						// hence these bounds.
						if((i >= 2) && (i <= 100)) {
							final MessageHistory history = new MessageHistory(e.getTextChannel());
							e.getMessage().delete().queue();
							// complete() blocks the listener thread until up to i messages, newest
							// first, have been fetched.
							List<Message> msgs = history.retrievePast(i).complete();
							e.getTextChannel().deleteMessages(msgs).queue();
							final EmbedBuilder eb = new EmbedBuilder().setColor(Color.GREEN);
							// The reply reports the requested count i, not how many messages were
							// actually fetched.
							eb.setDescription("Successfully deleted " + i + " messages!");
							channel.sendMessage(eb.build()).queue();
						} else {
							final EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
							eb.setDescription("Please specify a number between 2 and 100");
							channel.sendMessage(eb.build()).queue();
						}
					}
				}
			} else {
				final EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
				eb.setDescription("Clearing messages is disabled");
				channel.sendMessage(eb.build()).queue();
			}
		}
	}
}
