/*
 * Listens to every Discord message and, when a guild message starts with the configured prefix
 * plus "kick", kicks the member mentioned in its second word. The text is split on single spaces.
 * The second word must equal the mention text of both a user mentioned in the message and a guild
 * member, and any later words form the reason. An author with KICK_MEMBERS gets a usage embed, a
 * success embed or a role-hierarchy error. The kicked user is messaged privately, and when command
 * logging is on, a blue log embed goes to each text channel whose name matches the configured log
 * channel.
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

/**
 * Handles the "<prefix>kick" Discord command. Nothing is sent for a direct message, when the kick
 * toggle is off or when the author lacks KICK_MEMBERS.
 */
public class Kick extends ListenerAdapter {

	/**
	 * Read once, when the listener object is built; every message handled by this object uses that
	 * same configuration object.
	 */
	FileConfiguration cfg = Main.getConfiguration();

	public void onMessageReceived(MessageReceivedEvent e){

		// Splitting on one space means a doubled space yields an empty word: "!kick  @a" gives
		// args[1] as "", which matches no mention, so only the usage embed is sent.
		String args[] = e.getMessage().getContentRaw().split(" ");

		// The first word is compared ignoring case, so with the prefix "!" both "!kick" and
		// "!KICK" are accepted.
		if(!(args[0].equalsIgnoreCase(cfg.getString("Discord.Bot.Prefix") + "kick")) || e.isFromType(ChannelType.PRIVATE))
            return;
		if(!cfg.getBoolean("Discord.Commands.Discord.Kick") )
		    return;


		Guild g = e.getGuild();
		// The permission check, the target member and the kick all go through the guild the message
		// came from.
		GuildController guild = new GuildController(g);
		// The author's Member in this guild is found through the shared JDA session by the
		// author's id; it serves only for the permission check below.
		Member m = guild.getGuild().getMember(Main.jda.getUserById(e.getAuthor().getId()));

        User u = null;
		// Words from index 2 on are joined, each followed by a space: "!kick @a spam bots" gives
		// "spam bots " with a trailing space. With two words or fewer the reason stays empty.
		StringBuilder reason = new StringBuilder();
		for(int i = 2; i < args.length; i++){
			reason.append(args[i] + " ");
		}

		List<User> mentionedUser = e.getMessage().getMentionedUsers();
		if(args.length >= 2) {
		    // Only a mention that is exactly the second word counts; users mentioned later in the
		    // text are ignored. If several match, the last one wins.
		    for (User user : mentionedUser) {
		        if(user.getAsMention().equalsIgnoreCase(args[1]))
		            u = user;
            }
        }

		Member member = null;
        if(args.length >= 2) {
            // Every guild member is scanned. The private message goes to u, while the kick and the
            // names shown use this member, so both lookups must succeed.
            for (Member mem : g.getMembers()) {
                if (mem.getAsMention().equalsIgnoreCase(args[1])) {
                    member = mem;
                }
            }
        }


        if(m.hasPermission(Permission.KICK_MEMBERS)){
            // A bare command, or one whose second word mentions no member, only shows the usage text.
            if(args.length == 1 || u == null || member == null){
                EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
                eb.setDescription("Usage: " + cfg.getString("Discord.Bot.Prefix") + "kick <@member> [reason]");
                e.getChannel().sendMessage(eb.build()).queue();
            } else if(args.length == 2){
                try {
                    u.openPrivateChannel().queue(channel -> channel.sendMessage("You have being kicked from " + g.getName()).queue());
                    // queue() returns without waiting. The success embed below is therefore sent
                    // whatever the queued requests later return; only a HierarchyException thrown
                    // by these calls themselves reaches the catch.
                    guild.kick(member).queue();

                    EmbedBuilder eb = new EmbedBuilder().setColor(Color.GREEN);
                    eb.setDescription("Successfully Kicked " + member.getEffectiveName());
                    e.getChannel().sendMessage(eb.build()).queue();

                    if (cfg.getBoolean("Discord.Logs.discord-commands.enabled")) {
                        // Every text channel with the configured name gets its own log embed. Two
                        // channels with that name get two embeds, and none gets nothing.
                        for (TextChannel channel : guild.getGuild().getTextChannels()) {
                            if (channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.discord-commands.channel"))) {
                                EmbedBuilder log = new EmbedBuilder().setColor(Color.BLUE);
                                Date now = new Date();
                                // Day-month-year with a 24-hour clock, in the JVM's default time
                                // zone.
                                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                log.setTitle("New Kick");
                                log.addField("Staff", e.getAuthor().getName(), false);
                                log.addField("Punished", member.getEffectiveName(), false);
                                log.setFooter("Submitted: " + format.format(now), null);
                                channel.sendMessage(log.build()).queue();
                            }
                        }
                    }
                } catch (HierarchyException he){
                    EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
                    eb.setDescription("I can't modify a member with higher or equal role than me");
                    e.getChannel().sendMessage(eb.build()).queue();
                    return;
                }
            } else if(args.length >= 3){
                try {
                    u.openPrivateChannel().queue(channel -> channel.sendMessage("You have being kicked from " + g.getName() + ", " + reason.toString()).queue());
                    guild.kick(member).queue();

                    EmbedBuilder eb = new EmbedBuilder().setColor(Color.GREEN);
                    eb.setDescription("Successfully Kicked " + member.getEffectiveName() + ", " + reason.toString());
                    e.getChannel().sendMessage(eb.build()).queue();

                    if (cfg.getBoolean("Discord.Logs.discord-commands.enabled")) {
                        for (TextChannel channel : guild.getGuild().getTextChannels()) {
                            if (channel.getName().equalsIgnoreCase(cfg.getString("Discord.Logs.discord-commands.channel"))) {
                                EmbedBuilder log = new EmbedBuilder().setColor(Color.BLUE);
                                Date now = new Date();
                                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                log.setTitle("New Kick");
                                log.addField("Staff", e.getAuthor().getName(), false);
                                log.addField("Punished", member.getEffectiveName(), false);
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
                    return;
                }
            }
        }
	}
}
