/*
 * Bukkit executor for the in-game Discord linking command; it acts only for players, and only when
 * verification is enabled in the config. "verify" gives the player a five-character code, kept in
 * the shared users map under the player's name, unless a code is already pending or the MySQL
 * helper already reports a link; a scheduled task later drops the code. "unlink" takes the
 * configured verified role from the linked member in the first guild of the JDA session, then
 * deletes the database entry. "addrole" and "removerole" let holders of discord.admin change a
 * named guild role on an online, linked player's Discord member.
 */
package melveno.discord.hook.commands;

import melveno.discord.hook.Main;
import melveno.discord.hook.util.MySQL;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.Role;
import net.dv8tion.jda.core.managers.GuildController;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Minecraft implements CommandExecutor {

    /**
     * Pending verification codes, keyed by player name. The map is public and static, so any code
     * in the program reaches the same map. Entries are added by "verify" and removed by the
     * scheduled task.
     */
    public static HashMap<String, String> users = new HashMap<>();

    /**
     * Builds a five-character code from 36 characters. nextFloat() lies in [0,1), so the index
     * floor(f*36) runs from 0 to 35: for example, 0.5 gives 18, which is 'S'. Codes are not
     * checked against codes pending for other players.
     */
    private String generateString() {
        String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567980";
        StringBuilder random = new StringBuilder();
        Random rnd = new SecureRandom();

        while (random.length() < 5) {
            int index = (int) (rnd.nextFloat() * CHARS.length());
            random.append(CHARS.charAt(index));
        }

        return random.toString();
    }

    /**
     * The early returns give false, so Bukkit also shows the usage registered for this command after
     * their reply.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        // Any non-player sender, such as the console, only gets the error line on the console.
        if(sender instanceof Player) {

            FileConfiguration cfg = Main.getConfiguration();
            Player p = (Player) sender;

            if (cfg.getBoolean("Discord.Commands.Minecraft.Verify.enabled")) {
                if (args.length > 0) {
                    if (args[0].equalsIgnoreCase("verify")) {
                        // Repeating "verify" while a code is pending shows the same code again
                        // instead of making a new one.
                        if (users.containsKey(p.getName())) {
                            // '&' in config messages becomes the section sign, which turns the
                            // config's color codes into Minecraft formatting; %code% is replaced
                            // by the pending code.
                            p.sendMessage(cfg.getString("Messages.Minecraft.running").replace("&", "§")
                                    .replace("%code%", users.get(p.getName())));
                        } else {
                            if (MySQL.userExists(p)) {
                                p.sendMessage(cfg.getString("Messages.Minecraft.verified").replace("&", "§"));
                            } else {
                                users.put(p.getName(), generateString());
                                p.sendMessage(cfg.getString("Messages.Minecraft.verify").replace("&", "§")
                                        .replace("%code%", users.get(p.getName())));

                                // The delay is counted in server ticks: 60000 ticks is 50 minutes
                                // at the nominal 20 ticks per second. The task runs on the server
                                // thread and removes whatever code is then stored under the name.
                                Bukkit.getScheduler().runTaskLater(Main.instance, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (users.containsKey(p.getName())) {
                                            users.remove(p.getName());
                                        }
                                    }
                                }, 60000L);
                            }
                        }
                    } else if (args[0].equalsIgnoreCase("unlink")) {
                        if (MySQL.userExists(p)) {
                            // The first guild in the JDA session's list is used. The Discord id
                            // stored in MySQL for the player picks the member.
                            GuildController guild = new GuildController(Main.jda.getGuilds().get(0));
                            Member member = guild.getGuild().getMember(Main.jda.getUserById(MySQL.getValue(p, "discordid")));

                            Role role = null;
                            // If several roles share the configured name, the last one wins. If
                            // none matches, only the message and the database deletion happen.
                            for (Role r : Main.jda.getGuilds().get(0).getRoles()) {
                                if (r.getName().equalsIgnoreCase(cfg.getString("Discord.Roles.Verified"))) {
                                    role = r;
                                }
                            }

                            if (role != null) {
                                guild.removeRolesFromMember(member, role).queue();
                            }
                            // The member's Discord name is read before the database entry is
                            // deleted.
                            p.sendMessage(cfg.getString("Messages.Minecraft.unlinked").replace("&", "§").replace("%user%", member.getEffectiveName()));
                            MySQL.deleteUser(p);
                        } else {
                            p.sendMessage(cfg.getString("Messages.Minecraft.notverified").replace("&", "§"));
                        }
                    } else if(args[0].equalsIgnoreCase("addrole")){
                        if(p.hasPermission("discord.admin")){
                            if(args.length >= 3){
                                // Only an online player is found. A null result ends with a
                                // message and false, so Bukkit also shows the registered usage.
                                Player target = Bukkit.getPlayer(args[1]);
                                if(target == null){
                                    sender.sendMessage("§8[§4DiscordHook§8]§C " + args[1] + " either doesn't exist or is offline");
                                    return false;
                                }
                                if(MySQL.userExists(target)){
                                    GuildController guild = new GuildController(Main.jda.getGuilds().get(0));
                                    Member member = guild.getGuild().getMember(Main.jda.getUserById(MySQL.getValue(target, "discordid")));

                                    Role role = null;
                                    for (Role r : Main.jda.getGuilds().get(0).getRoles()) {
                                        if (r.getName().equalsIgnoreCase(args[2])) {
                                            role = r;
                                        }
                                    }

                                    if(role == null) {
                                        sender.sendMessage("§8[§4DiscordHook§8]§C " + args[2] + " isn't a role");
                                        return false;
                                    }
                                    // Checking the member's roles first avoids a request when the
                                    // role is already held; that case returns false.
                                    if (!member.getRoles().contains(role)) {
                                        guild.addSingleRoleToMember(member, role).queue();
                                        sender.sendMessage("§8[§4DiscordHook§8]§2 Successfully added " + args[2] + " to " + args[1]);
                                    } else {
                                        sender.sendMessage("§8[§4DiscordHook§8]§C " + args[1] + " already has the role '" + args[2] + "'");
                                        return false;
                                    }
                                } else {
                                    // An unlinked target gets only this message, and the method
                                    // returns true.
                                    sender.sendMessage("§8[§4DiscordHook§8]§C " + args[1] + " isn't verified");
                                }
                            } else {
                                p.sendMessage("§C§LIncorrect Usage");
                                p.sendMessage("§CUsage: /discord addrole <Player> <Role>");
                            }
                        } else {
                            p.sendMessage("§8[§4DiscordHook§8]§4 You do not have permission to do this");
                        }
                    } else if(args[0].equalsIgnoreCase("removerole")){
                        if(p.hasPermission("discord.admin")){
                            if(args.length >= 3){
                                Player target = Bukkit.getPlayer(args[1]);
                                if(target == null){
                                    sender.sendMessage("§8[§4DiscordHook§8]§C " + args[1] + " either doesn't exist or is offline");
                                    return false;
                                }
                                if(MySQL.userExists(target)){
                                    GuildController guild = new GuildController(Main.jda.getGuilds().get(0));
                                    Member member = guild.getGuild().getMember(Main.jda.getUserById(MySQL.getValue(target, "discordid")));

                                    Role role = null;
                                    for (Role r : Main.jda.getGuilds().get(0).getRoles()) {
                                        if (r.getName().equalsIgnoreCase(args[2])) {
                                            role = r;
                                        }
                                    }

                                    if(role == null) {
                                        sender.sendMessage("§8[§4DiscordHook§8]§C " + args[2] + " isn't a role");
                                        return false;
                                    }
                                    if (member.getRoles().contains(role)) {
                                        guild.removeSingleRoleFromMember(member, role).queue();
                                        sender.sendMessage("§8[§4DiscordHook§8]§2 Successfully removed " + args[2] + " from " + args[1]);
                                    } else {
                                        sender.sendMessage("§8[§4DiscordHook§8]§C " + args[1] + " doesnt have the role '" + args[2] + "'");
                                        return false;
                                    }
                                } else {
                                    sender.sendMessage("§8[§4DiscordHook§8]§C " + args[1] + " isn't verified");
                                }
                            } else {
                                p.sendMessage("§C§LIncorrect Usage");
                                p.sendMessage("§CUsage: /discord removerole <Player> <Role>");
                            }
                        } else {
                            p.sendMessage("§8[§4DiscordHook§8]§4 You do not have permission to do this");
                        }
                    } else {
                        // For an unknown subcommand, the list shown depends on whether the player
                        // may use the admin subcommands.
                        if(p.hasPermission("discord.admin")) {
                            p.sendMessage("§C§LIncorrect Commands");
                            p.sendMessage("§CCommands: /discord verify || /discord unlink || /discord addrole || /discord removerole");
                        } else {
                            p.sendMessage("§C§LIncorrect Command");
                            p.sendMessage("§CCommands: /discord verify || /discord unlink");
                        }
                    }
                } else {
                    p.sendMessage("§C§LIncorrect Usage");
                    p.sendMessage("§CUsage: /discord verify || /discord unlink");
                }
            } else {
                sender.sendMessage("Verifying is disabled");
            }
        } else {
            Bukkit.getConsoleSender().sendMessage("§4§l[DiscordHook] You must be a player to run this command");
        }
        // Every path that does not return early ends here with true, so Bukkit adds no usage text.
        return true;
    }

}
