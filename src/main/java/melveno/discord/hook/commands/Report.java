/*
 * Handles the in-game report command for a player sender whose config flag and use-permission both
 * pass, naming an online target and a reason. The reporter gets a confirmation, online players
 * holding the see-permission or op status get a framed chat notice, and an embed goes to each
 * matching-named text channel of the first guild on Main.jda. Failed checks fall through silently,
 * and the method always returns true, so Bukkit never shows the plugin.yml usage text.
 */
package melveno.discord.hook.commands;

import melveno.discord.hook.Main;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.dv8tion.jda.core.EmbedBuilder;
import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.managers.GuildController;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Report implements CommandExecutor {
	
	/**
	 * Read once when the executor is constructed, so this executor keeps that configuration
	 * object.
	 */
	FileConfiguration cfg = Main.getConfiguration();
		
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("report")) {
			if (cfg.getBoolean("Discord.Commands.Minecraft.Report.enabled")) {
				if (sender instanceof Player) {
					Player p = (Player) sender;
					if (p.hasPermission(cfg.getString("Discord.Commands.Minecraft.Report.permission-use"))) {
						// This branch and the next are mutually exclusive, so sending usage needs
						// no early return.
						if (args.length < 2) {
							p.sendMessage(Main.format(cfg.getString("Messages.Minecraft.report-usage")));
						}
						if (args.length >= 2) {
							// Resolves only online players; an offline or unknown name yields null
							// and the else branch below.
							Player t = Bukkit.getPlayer(args[0]);
							if (t != null) {
								// Words from the second argument on are joined with a trailing
								// space each, e.g. "/report Steve fly hack" gives "fly hack ".
								StringBuilder reason = new StringBuilder();
								for (int i = 1; i < args.length; i++) {
									reason.append(args[i] + " ");
								}
								// Placeholders are substituted after Main.format runs on the
								// template, whereas the invalid-player message below substitutes
								// before formatting.
								p.sendMessage(Main.format(cfg.getString("Messages.Minecraft.report-successful")).replace("%reason%", reason.toString()).replace("%player%", t.getName()));
								for (Player online : Bukkit.getOnlinePlayers()) {
									// Operators see the notice even without the see-permission.
									if (online.hasPermission(cfg.getString("Discord.Commands.Minecraft.Report.permission-see")) || (online.isOp())) {
										online.sendMessage(Main.format("&8&m--------I--------"));
										online.sendMessage(Main.format("                       "));
										online.sendMessage(Main.format("   &6&lNEW &cREPORT       "));
										online.sendMessage(Main.format("                       "));
										online.sendMessage(Main.format("   &6Player &c" + p.getName() + "     "));
										online.sendMessage(Main.format("                       "));
										online.sendMessage(Main.format("   &6Reported &c" + t.getName() + "     "));
										online.sendMessage(Main.format("                       "));
										online.sendMessage(Main.format("   &6Reason &c" + reason.toString() + "     "));
										online.sendMessage(Main.format("                       "));
										online.sendMessage(Main.format("&8&m--------I--------"));
									}
								}
								// Only the first guild the bot belongs to is searched.
								GuildController guild = new GuildController(Main.jda.getGuilds().get(0));
								// Every text channel whose name matches the configured one,
								// ignoring case, receives its own embed; no match means nothing is
								// posted.
								for(TextChannel channel: guild.getGuild().getTextChannels()) {
									if((channel.getName().equalsIgnoreCase(cfg.getString("Discord.Commands.Minecraft.Report.discord-channel")))) {
										EmbedBuilder eb = new EmbedBuilder();
										Date now = new Date();
										// Timestamp uses day-month-year with 24-hour time in the
										// server's default time zone.
										SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
										eb.setAuthor("New Report", null);
										eb.setColor(new Color(204, 0, 102));
										eb.addField("**Reporter**", p.getName(), false);
										eb.addField("**Reported**", t.getName(), false);
										eb.addField("**Reason**", reason.toString(), false);
										eb.setFooter("Submitted: " + format.format(now), null);
										eb.setThumbnail("https://mc-heads.net/avatar/" + t.getName() + "/100.png");
										// Queued asynchronously, so the command returns before the
										// embed is delivered.
										channel.sendMessage(eb.build()).queue();
									}
								}
							} else {
								p.sendMessage(Main.format(cfg.getString("Messages.Minecraft.report-invalidplayer").replace("%player%", args[0])));
							}
						}
					}
				}
			}
		}
		return true;
	}
}
