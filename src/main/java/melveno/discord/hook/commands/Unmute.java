/*
 * Listens to every received message and acts on the prefix plus "unmute" as the first word outside
 * private channels. It finds the configured mute role and the member whose mention equals the
 * second word, then, if the author has message-manage permission, removes that role, replies, and
 * optionally posts an orange log embed to channels named by config. Authors lacking the permission
 * get no reply, and a disabled mute flag answers "Muting is disabled".
 */
package melveno.discord.hook.commands;

import melveno.discord.hook.Main;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.dv8tion.jda.core.EmbedBuilder;
import net.dv8tion.jda.core.Permission;
import net.dv8tion.jda.core.entities.ChannelType;
import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.Role;
import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.events.message.MessageReceivedEvent;
import net.dv8tion.jda.core.exceptions.HierarchyException;
import net.dv8tion.jda.core.hooks.ListenerAdapter;
import net.dv8tion.jda.core.managers.GuildController;

import org.bukkit.configuration.file.FileConfiguration;

public class Unmute extends ListenerAdapter {
	
	FileConfiguration cfg = Main.getConfiguration();

	public void onMessageReceived(MessageReceivedEvent e) {
		// Splitting on single spaces means the command word and the mention must be separated by
		// exactly one space to land in args[0] and args[1].
		String[] args = e.getMessage().getContentRaw().split(" ");
		if((args[0]).equalsIgnoreCase(cfg.getString("Discord.Bot.Prefix") + "unmute") && !e.isFromType(ChannelType.PRIVATE)) {
			if(cfg.getBoolean("Discord.Commands.Discord.Mute")) {
				Guild g = e.getGuild();
				GuildController guild = new GuildController(g);
				// The author's Member is resolved through the global user lookup and the guild.
				Member m = guild.getGuild().getMember(Main.jda.getUserById(e.getAuthor().getId()));
				Role role = null;
				// If several roles share the configured name, the last one wins; none leaves role
				// null.
				for(Role r : g.getRoles()) {
		            if(r.getName().equalsIgnoreCase(cfg.getString("Discord.Roles.Mute"))) {
		                role = r;
		            }
		        }
				Member member = null;
				if(args.length >= 2) {
					for(Member mem : g.getMembers()) {
						// The second word must equal the member's mention text exactly, ignoring
						// case; any other form leaves member null.
						if(mem.getAsMention().equalsIgnoreCase(args[1])) {
							member = mem;
			            }
			        }
				}
				if(m.hasPermission(Permission.MESSAGE_MANAGE)){
					if(member != null) {
						// A null role is never contained, so a missing mute role reports the
						// member as not muted.
						if(member.getRoles().contains(role)) {
							// The hierarchy check happens when the request is built, so the
							// exception is thrown here rather than inside the queued action.
							try {
								guild.removeRolesFromMember(guild.getGuild().getMember(member.getUser()), role).queue();
								// complete() blocks until the reply is sent, unlike the queued
								// role removal before it.
								e.getChannel().sendMessage("Successfully unmuted **" + member.getUser().getName() + "**").complete();
								if(cfg.getBoolean("Discord.Logs.discord-commands.enabled")) {
									for(TextChannel channel: guild.getGuild().getTextChannels()) {
										if((channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.discord-commands.channel")))) {
											EmbedBuilder log = new EmbedBuilder().setColor(Color.ORANGE);
											Date now = new Date();
											SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
											log.setTitle("New Unmute");
											log.addField("Staff", e.getAuthor().getName(), false);
											log.addField("Pardoned", member.getEffectiveName(), false);
											log.setFooter("Submitted: " + format.format(now), null);
											channel.sendMessage(log.build()).queue();
										}
									}
								}
							} catch(HierarchyException he){
								EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
								eb.setDescription("I can't unmute a member with higher or equal role than me");
								e.getChannel().sendMessage(eb.build()).queue();
							}
						} else {
							e.getChannel().sendMessage("**" + member.getUser().getName() + "** isn't muted").complete();
						}
					} else {
						e.getChannel().sendMessage("Please mention the user you want to unmute").complete();
					}
				}
			} else {
				EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
				eb.setDescription("Muting is disabled");
				e.getTextChannel().sendMessage(eb.build()).queue();
			}
		}
	}
}
