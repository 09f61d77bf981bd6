/*
 * Handles the configured prefix plus "mute" in guild channels by giving the mentioned member the
 * role whose name matches Discord.Roles.Mute. The author needs MESSAGE_MANAGE; without it nothing
 * is sent. A missing mention gets a prompt and an already-muted member gets a notice. A successful
 * mute is announced and, when command logging is on, logged as a yellow embed to each text channel
 * named as the log channel. With the mute toggle off, any use gets a "Muting is disabled" embed,
 * even from authors without the permission.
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

public class Mute extends ListenerAdapter {

	/**
	 * Read once, when the listener object is built, and reused for every message.
	 */
	FileConfiguration cfg = Main.getConfiguration();

	public void onMessageReceived(MessageReceivedEvent e){

		String[]args = e.getMessage().getContentRaw().split(" ");
		if(args[0].equalsIgnoreCase(cfg.getString("Discord.Bot.Prefix") + "mute") && !e.isFromType(ChannelType.PRIVATE)){
			if(cfg.getBoolean("Discord.Commands.Discord.Mute")){
				Guild g = e.getGuild();
				// Permissions, the mute role and the role change all go through the guild the
				// message came from.
				GuildController guild = new GuildController(g);
				Member m = guild.getGuild().getMember(Main.jda.getUserById(e.getAuthor().getId()));

                // Matches the configured role name ignoring case; the last match wins, and the
                // value stays null when no role has that name.
                Role role = null;
				for(Role r : g.getRoles()){
					if(r.getName().equalsIgnoreCase(cfg.getString("Discord.Roles.Mute"))){
						role = r;
					}
				}

                Member member = null;
                if(args.length >= 2) {
                    for(Member mem : g.getMembers()){
                        // The second word must be exactly a member's mention text; a doubled space
                        // or a mention placed later leaves member null.
                        if(mem.getAsMention().equalsIgnoreCase(args[1])){
                            member = mem;
                        }
                    }
                }

                if(m.hasPermission(Permission.MESSAGE_MANAGE)){
                    if(member != null){
                        // Holding the mute role counts as already muted, whoever gave it.
                        if(!member.getRoles().contains(role)){
                            try{
                                guild.addRolesToMember(guild.getGuild().getMember(member.getUser()), role).queue();
                                // complete() waits for Discord to accept this reply, so the log
                                // embeds below are queued only after it has been sent.
                                e.getChannel()
                                    .sendMessage(
                                        "Successfully muted **" + member.getUser().getName() + "**")
                                    .complete();

								if(cfg.getBoolean("Discord.Logs.discord-commands.enabled")){
									for(TextChannel channel : guild.getGuild().getTextChannels()){
										// Each text channel whose name matches gets its own log
										// embed; if none matches, nothing is logged.
										if(channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.discord-commands.channel"))){
											EmbedBuilder log = new EmbedBuilder().setColor(Color.YELLOW);
											Date now = new Date();
											SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
											log.setTitle("New Mute");
											log.addField("Staff", e.getAuthor().getName(), false);
											log.addField("Punished", member.getEffectiveName(), false);
											log.setFooter("Submitted: " + format.format(now), null);
											channel.sendMessage(log.build()).queue();
										}
									}
								}
							} catch(HierarchyException he) {
                                EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
                                eb.setDescription("I can't mute a member with higher or equal role than me");
                                e.getChannel().sendMessage(eb.build()).queue();
                                return;
                            }
                        } else{
                            e.getChannel()
                                .sendMessage(
                                    "**" + member.getUser().getName() + "** is already muted")
                                .complete();
                            return;
                        }
                    }
                    else{
                        e.getChannel().sendMessage("Please mention the user you want to mute").complete();
                        return;
                    }
                }
			} else{
                EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
                eb.setDescription("Muting is disabled");
                // The message came from a guild, since private channels are rejected above, so the
                // channel is a text channel.
                e.getTextChannel().sendMessage(eb.build()).queue();
            }
		}
	}
}
