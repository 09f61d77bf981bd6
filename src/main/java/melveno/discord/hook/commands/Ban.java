/*
 * Discord listener for the ban command, "<prefix>ban <@member> <time> [reason]", used in guild
 * channels only. It splits the raw message on single spaces and looks for the target twice, among
 * mentioned users for the direct message and among guild members for the ban itself. It acts only
 * when the author holds BAN_MEMBERS. On success it messages the target privately, queues the ban,
 * confirms in the channel, and, if enabled, posts an audit embed to the configured log channel.
 * The three-token and reason-bearing forms follow the same steps, except that the latter adds the
 * reason everywhere.
 */
package melveno.discord.hook.commands;

import melveno.discord.hook.Main;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.dv8tion.jda.core.EmbedBuilder;
import net.dv8tion.jda.core.Permission;
import net.dv8tion.jda.core.entities.ChannelType;
import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.entities.User;
import net.dv8tion.jda.core.events.message.MessageReceivedEvent;
import net.dv8tion.jda.core.exceptions.HierarchyException;
import net.dv8tion.jda.core.hooks.ListenerAdapter;
import net.dv8tion.jda.core.managers.GuildController;

import org.bukkit.configuration.file.FileConfiguration;

public class Ban extends ListenerAdapter {
	
	/**
	 * Read once when the listener is built, so config edits made later are not seen by this
	 * listener.
	 */
	FileConfiguration cfg = Main.getConfiguration();
	
	public void onMessageReceived(final MessageReceivedEvent e) {
		// Splitting on one space means doubled spaces yield empty tokens that shift the argument
		// positions.
		final String[] args = e.getMessage().getContentRaw().split(" ");
		if(args[0].equalsIgnoreCase(cfg.getString("Discord.Bot.Prefix") + "ban") && cfg.getBoolean("Discord.Commands.Discord.Ban") && !e.isFromType(ChannelType.PRIVATE)) {
			final Guild g = e.getGuild();
			final GuildController guild = new GuildController(g);
			// Resolves the author to a guild member through the shared bot instance so that
			// permissions can be checked.
			final Member m = guild.getGuild().getMember(Main.jda.getUserById(e.getAuthor().getId()));
			User u = null;
			StringBuilder reason = new StringBuilder();
	        // Collects every token after the time, each followed by a space: "!ban @x 7 spam
	        // links" gives "spam links " with a trailing space.
	        for (int i = 3; i < args.length; i++) {
	            reason.append(args[i] + " ");
	        }
			final List<User> mentionedUser = e.getMessage().getMentionedUsers();
			// The target is matched by comparing each mention's text to the second token, and only
			// once there are at least three tokens.
			if(args.length >= 3) {
				for(final User user : mentionedUser) {
					if(user.getAsMention().equalsIgnoreCase(args[1])) {
						u = user;
					}
				}
			}
			// A separate member lookup is needed because banning takes a Member, while the private
			// message goes to the User.
			Member member = null;
			if(args.length >= 3) {
				for(final Member mem : g.getMembers()){
					if(mem.getAsMention().equalsIgnoreCase(args[1])) {
						member = mem;
					}
				}
			}
			// Authors without the permission get no reply at all.
			if (m.hasPermission(Permission.BAN_MEMBERS)) {
				int time = 0;
				// Usage is shown for a bare "!ban" or when either lookup failed. "!ban @x" reaches
				// the next branch instead, since the lookups never run for two tokens.
				if(args.length == 1 || (args.length >= 3 && (u == null || member == null))) {
					EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
					eb.setDescription("Usage: " + cfg.getString("Discord.Bot.Prefix") + "ban <@member> <time> [reason]");
					e.getChannel().sendMessage(eb.build()).queue();
					return;
				} else if(args.length == 2) {
					EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
					eb.setDescription("Please enter the time(in days)");
					e.getChannel().sendMessage(eb.build()).queue();
					return;
				} else if(args.length == 3) {
					try {
						// A non-integer such as "abc" ends handling with an error reply; the
						// parsed value is passed unchanged to ban and shown as the Time field.
						time = Integer.parseInt(args[2]);
					} catch (NumberFormatException nfe) {
						EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
						eb.setDescription("Please enter a valid number");
						e.getChannel().sendMessage(eb.build()).queue();
						return;
					}
					try {
						// The private message is queued before the ban. The catch below answers
						// when the ban throws HierarchyException because the bot's role is not
						// above the target's.
						u.openPrivateChannel().queue(channel -> channel.sendMessage("You have being banned from " + g.getName()).queue());
						guild.ban(member, time).queue();
						// The success reply is sent right after queuing, before Discord has
						// confirmed the ban.
						EmbedBuilder eb = new EmbedBuilder().setColor(Color.GREEN);
						eb.setDescription("Successfully Banned " + member.getEffectiveName());
						e.getChannel().sendMessage(eb.build()).queue();
						if (cfg.getBoolean("Discord.Logs.discord-commands.enabled")) {
				        	// Every text channel whose name matches the configured log name gets
				        	// the embed; the footer stamps day-month-year with 24-hour time.
				        	for(TextChannel channel : guild.getGuild().getTextChannels()) {
				        		if(channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.discord-commands.channel"))) {
				        			        EmbedBuilder log = new EmbedBuilder().setColor(Color.RED);
				        			    Date now = new Date();
				        			    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				        			        log.setTitle("New Ban");
				        			        
				        			        log.addField("Staff", e.getAuthor().getName(), false);
				        			        log.addField("Punished", member.getEffectiveName(), false);
				        			        log.addField("Time", time + "", false);
				        			        log.setFooter("Submitted: " + format.format(now), null);
				        			        channel.sendMessage(log.build()).queue();
				        		}
				        	}
						}
					} catch (HierarchyException he) {
						EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
						eb.setDescription("I can't modify a member with higher or equal role than me");
						e.getChannel().sendMessage(eb.build()).queue();
					}
				} else if(args.length >= 4) {
					try {
						time = Integer.parseInt(args[2]);
					} catch (NumberFormatException nfe) {
						EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
						eb.setDescription("Please enter a valid number");
						e.getChannel().sendMessage(eb.build()).queue();
						return;
					}
					try {
						u.openPrivateChannel().queue(channel -> channel.sendMessage("You have being banned from " + g.getName()+ ", " + reason.toString()).queue());
						guild.ban(member, time).queue();
						EmbedBuilder eb = new EmbedBuilder().setColor(Color.GREEN);
						eb.setDescription("Successfully Banned " + member.getEffectiveName() + ", " + reason.toString());
						e.getChannel().sendMessage(eb.build()).queue();
						if (cfg.getBoolean("Discord.Logs.discord-commands.enabled")) {
				        	for(TextChannel channel : guild.getGuild().getTextChannels()) {
				        		if(channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.discord-commands.channel"))) {
				        			        EmbedBuilder log = new EmbedBuilder().setColor(Color.RED);
				        			    Date now = new Date();
				        			    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				        			        log.setTitle("New Ban");
				        			        
				        			        log.addField("Staff", e.getAuthor().getName(), false);
				        			        log.addField("Punished", member.getEffectiveName(), false);
				        			        log.addField("Time", time + "", false);
				        			        // Only this form adds a Reason field, holding the
				        			        // joined tokens with their trailing space.
				        			        log.addField("Reason", reason.toString(), false);
				        			        log.setFooter("Submitted: " + format.format(now), null);
				        			        channel.sendMessage(log.build()).queue();
				        		}
				        	}
						}
					} catch (HierarchyException he) {
						EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
						eb.setDescription("I can't modify a member with higher or equal role than me");
						e.getChannel().sendMessage(eb.build()).queue();
					}
				}
			}
		}
	}
}
