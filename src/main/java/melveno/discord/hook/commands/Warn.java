/*
 * Listens for the prefix plus "warn" as the first word outside private channels, with the feature
 * flag enabled. The target must appear both among the message's mentioned users and among guild
 * members, matched against the second word. With exactly two words the user is DMed a plain
 * warning; with three or more, a reason built from the third word on is added to the DM, reply and
 * log. Each success posts a green confirmation and, if logging is enabled, a log embed to every
 * channel with the configured name.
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
import net.dv8tion.jda.core.hooks.ListenerAdapter;
import net.dv8tion.jda.core.managers.GuildController;

import org.bukkit.configuration.file.FileConfiguration;

public class Warn extends ListenerAdapter{
	FileConfiguration cfg = Main.getConfiguration();
    public void onMessageReceived(MessageReceivedEvent e) {
    	String[] args = e.getMessage().getContentRaw().split(" ");
      if ((args[0]).equalsIgnoreCase(cfg.getString("Discord.Bot.Prefix") + "warn") && !e.isFromType(ChannelType.PRIVATE)) {
    	  if(cfg.getBoolean("Discord.Commands.Discord.Warn")) {
	        Guild g = e.getGuild();
	        GuildController guild = new GuildController(g);
	        Member m = guild.getGuild().getMember(Main.jda.getUserById(e.getAuthor().getId()));
	        User u = null;
	        // The user comes from the message's mentions for the DM, while the member comes from
	        // the guild list for the display name.
	        List<User> mentionedUser = e.getMessage().getMentionedUsers();
	        if(args.length >= 2) {
		        for(User user : mentionedUser) {
		            if(user.getAsMention().equalsIgnoreCase(args[1])) {
		                u = user;
		            }
		        }
	        }
	        Member member = null;
	        if(args.length >= 2) {
		        for(Member mem : g.getMembers()) {
		            if(mem.getAsMention().equalsIgnoreCase(args[1])) {
		                member = mem;
		            }
		        }
	        }
	        // Authors without ban permission get no reply at all.
	        if(m.hasPermission(Permission.BAN_MEMBERS)){
		        // Any failed lookup, or a bare command, shows the usage embed instead of warning.
		        if(args.length == 1 || u == null || member == null) {
			        EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
			        eb.setDescription("Usage: " + cfg.getString("Discord.Bot.Prefix") + "warn <@member> [reason]");
			        e.getChannel().sendMessage(eb.build()).queue();
		        } else if (args.length == 2)  {
		            // The private channel is opened asynchronously, so the DM is sent only in the
		            // callback, after the confirmation below may already be posted.
		            u.openPrivateChannel().queue((channel) -> {
		                channel.sendMessage("You have being warned in " + g.getName()).queue();
		            });
		            
		             EmbedBuilder eb = new EmbedBuilder().setColor(Color.GREEN);
		             eb.setDescription("Successfully Warned " + member.getEffectiveName());
		             e.getChannel().sendMessage(eb.build()).queue();
		             if(cfg.getBoolean("Discord.Logs.discord-commands.enabled")) {
				    	  for(TextChannel channel: guild.getGuild().getTextChannels()) {
							if((channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.discord-commands.channel")))) {
								EmbedBuilder log = new EmbedBuilder().setColor(Color.GREEN);
								Date now = new Date();
								SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
								log.setTitle("New Warning");
								log.addField("Staff", e.getAuthor().getName(), false);
								log.addField("Warned", member.getEffectiveName(), false);
								log.setFooter("Submitted: " + format.format(now), null);
								channel.sendMessage(log.build()).queue();
							}
						  }
			          }
		        } else if(args.length >= 3) {
			        // For "!warn @user spamming links" this yields "spamming links " with a
			        // trailing space.
			        StringBuilder reason = new StringBuilder();
					for (int i = 2; i < args.length; i++) {
						reason.append(args[i] + " ");
					}
					// The lambda can capture reason because the variable is never reassigned.
					u.openPrivateChannel().queue((channel) -> {
		                channel.sendMessage("You have being warned in " + g.getName() + ", " + reason.toString()).queue();
		            });
					
					EmbedBuilder eb = new EmbedBuilder().setColor(Color.GREEN);
		            eb.setDescription("Successfully Warned " + member.getEffectiveName() + ", " + reason.toString());
		            e.getChannel().sendMessage(eb.build()).queue();
		            if(cfg.getBoolean("Discord.Logs.discord-commands.enabled")) {
				    	  for(TextChannel channel: guild.getGuild().getTextChannels()) {
							if((channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.discord-commands.channel")))) {
								EmbedBuilder log = new EmbedBuilder().setColor(Color.GREEN);
								Date now = new Date();
								SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
								log.setTitle("New Warning");
								log.addField("Staff", e.getAuthor().getName(), false);
								log.addField("Warned", member.getEffectiveName(), false);
								log.addField("Reason", reason.toString(), false);
								log.setFooter("Submitted: " + format.format(now), null);
								channel.sendMessage(log.build()).queue();
							}
						  }
			          }
		        }
	        }
      }
    }
  }
}
