/*
 * Answers the configured prefix plus "kiss" in a guild channel with an embed naming the author and
 * the member mentioned in the second word, showing one of a fixed list of GIFs picked at random.
 * When no member's mention text equals the second word, it asks for a mention instead. No config
 * toggle or permission is checked.
 */
package melveno.discord.hook.commands;

import melveno.discord.hook.Main;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.dv8tion.jda.core.EmbedBuilder;
import net.dv8tion.jda.core.entities.ChannelType;
import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.events.message.MessageReceivedEvent;
import net.dv8tion.jda.core.hooks.ListenerAdapter;

import org.bukkit.configuration.file.FileConfiguration;

public class Kiss extends ListenerAdapter {

	FileConfiguration cfg = Main.getConfiguration();

	public void onMessageReceived(MessageReceivedEvent e){

		String[] args = e.getMessage().getContentRaw().split(" ");
		if(args[0].equalsIgnoreCase(cfg.getString("Discord.Bot.Prefix") + "kiss") && !e.isFromType(ChannelType.PRIVATE)){
			// The list and the random pick are rebuilt for each matching message, and the pick is
			// made even when no member is found.
			List<String> gifs = new ArrayList<>();
			gifs.add("https://cdn.weeb.sh/images/ByTBhp_vZ.gif");
			gifs.add("https://cdn.weeb.sh/images/B13D2aOwW.gif");
			gifs.add("https://cdn.weeb.sh/images/rkde2aODb.gif");
			gifs.add("https://cdn.weeb.sh/images/H1e7nadP-.gif");
			gifs.add("https://cdn.weeb.sh/images/ryFdQRtF-.gif");
			gifs.add("https://cdn.weeb.sh/images/SJ8I2Tuv-.gif");

			Random random = new Random();

			// nextInt(gifs.size()) yields an index of the list, each entry equally likely.
			int index = random.nextInt(gifs.size());

            Guild g = e.getGuild();

            Member member = null;
            if(args.length >= 2) {
                // The last member whose mention text equals the second word ignoring case is kept.
                // A mention of a user who is not a member of this guild leads to the prompt below.
                for (Member mem : g.getMembers()) {
                    if (mem.getAsMention().equalsIgnoreCase(args[1])) {
                        member = mem;
                    }
                }
            }

            if(member != null) {

                EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
                eb.setAuthor(e.getAuthor().getName() + " is kissing " + member.getEffectiveName());
                eb.setImage(gifs.get(index));

                e.getChannel().sendMessage(eb.build()).queue();
            } else {
                EmbedBuilder eb = new EmbedBuilder().setColor(Color.RED);
                eb.setDescription("Please mention the user you want to kiss");
                e.getChannel().sendMessage(eb.build()).queue();
            }
		}
	}

}
