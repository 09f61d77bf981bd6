/*
 * Runs every job of the plug-in end to end. Each test boots a fresh server from config.yml and
 * types console lines as players, the console or Discord members would. It then checks the printed
 * text, the links stored in MySQL and the members' roles in the guild. All printed text lands in
 * one shared buffer that run and launch empty before each step, so a returned string holds only
 * that step's output. The buffer, server, database connection and the command class's user map are
 * static and shared, so the before and after hooks reset them around each test.
 */
package melveno.discord.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import melveno.discord.hook.commands.Minecraft;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.MessageHistory;
import net.dv8tion.jda.core.entities.Role;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each job of the plug-in, driven through the stand-in server's console lines as a user would, with
 * the example guild of the Discord stand-in and the MariaDB of config.yml behind it.
 */
class JobsTest {

	/**
	 * The plug-in's config, relative to the working directory; start overwrites it before every
	 * launch.
	 */
	static final Path CONFIG = Path.of("plugins/DiscordHook/config.yml");
	/**
	 * Holds everything printed through System.out once captureOutput redirects it.
	 */
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static Connection db;
	static Server server;
	/**
	 * Output of the server start made in the before hook, kept for tests that check startup lines.
	 */
	String started;

	@BeforeAll
	static void captureOutput() throws Exception {
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		// A connection of the test's own, used only to drop the table and read links back.
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "");
	}

	@BeforeEach
	void start() throws Exception {
		// Dropping the table makes each test begin with no linked players.
		db.createStatement().execute("DROP TABLE IF EXISTS discordhook");
		// This map is static and outlives a server restart, so it is emptied to keep one test's
		// state out of the next.
		Minecraft.users.clear();
		started = start(new String[0]);
	}

	@AfterEach
	void stop() {
		// server holds the latest launched server, so tests that restart partway through are
		// stopped here too.
		server.line("stop");
	}

	/** Writes the default config.yml with the stand-in's token and the given changes, then starts the server. */
	static String start(String... changes) throws Exception {
		String config = defaultConfig().replace("PASTE-YOUR-BOT-TOKEN-HERE", "standin-token");
		// changes must come in pairs, old text then new, and each replace hits every occurrence;
		// in togglesOff, Clear: true becomes Clear: false.
		for (int i = 0; i < changes.length; i += 2) {
			config = config.replace(changes[i], changes[i + 1]);
		}
		Files.createDirectories(CONFIG.getParent());
		Files.writeString(CONFIG, config);
		return launch();
	}

	static String defaultConfig() throws Exception {
		// The config.yml bundled on the test classpath, which the plug-in must write unchanged on
		// a first start.
		return new String(JobsTest.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
	}

	static String launch() throws Exception {
		// Emptied first so the returned text is only this start's output.
		out.reset();
		server = new Server();
		server.start();
		return out.toString(StandardCharsets.UTF_8);
	}

	static String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static void has(String output, String... parts) {
		for (String part : parts) {
			// The failure message is built only when needed and shows the whole output.
			assertTrue(output.contains(part), () -> "no \"" + part + "\" in:\n" + output);
		}
	}

	/** The link code in what a player received. */
	static String code(String output) {
		// Five word characters after !verify; the first match in the output is taken.
		Matcher code = Pattern.compile("!verify (\\w{5})").matcher(output);
		assertTrue(code.find(), output);
		return code.group(1);
	}

	static String link(String player, String member) {
		// Runs /discord verify as the player, takes the code from its reply and has the member
		// send it by direct message; only that last step's output is returned.
		return run("@" + member + " dm !verify " + code(run(player + ": /discord verify")));
	}

	static String discordId(String player) throws Exception {
		PreparedStatement ps = db.prepareStatement("SELECT discordid FROM discordhook WHERE player = ?");
		ps.setString(1, player);
		ResultSet rs = ps.executeQuery();
		return rs.next() ? rs.getString(1) : null;
	}

	static Member member(String name) {
		// Exact, case-sensitive match on the user name in the only guild; null when no one
		// matches, as after a ban or kick.
		return Main.jda.getGuilds().get(0).getMembers().stream().filter(m -> m.getUser().getName().equals(name)).findFirst().orElse(null);
	}

	static List<String> roles(String member) {
		return member(member).getRoles().stream().map(Role::getName).toList();
	}

	@Test
	void enableAndDisable() throws Exception {
		has(started, "Enabling Discord Hook", "Logged in as DiscordHook, playing Minecraft", "Bot connection successful");
		assertNull(discordId("Steve"));
		run("join Steve");
		has(run("Steve: /discord"), "Steve> §CUsage: /discord verify || /discord unlink");
		has(run("stop"), "Disabling Discord Hook", "DiscordHook disconnected");
	}

	@Test
	void firstStartWritesTheDefaultConfig() throws Exception {
		run("stop");
		// With no config file, and launch used instead of start, the plug-in has to write its
		// default one, whose placeholder token then fails the login.
		Files.delete(CONFIG);
		Main.jda = null; // as in a fresh server
		String output = launch();
		has(output, "Invalid discord token");
		assertEquals("PASTE-YOUR-BOT-TOKEN-HERE", Main.instance.cfg.getString("Discord.Bot.Token"));
		assertFalse(output.contains("Bot connection successful"));
		assertEquals(defaultConfig(), Files.readString(CONFIG));
	}

	@Test
	void verifyCodeInGameIsKeptUntilItExpires() {
		run("join Steve");
		String code = code(run("Steve: /discord verify"));
		// Asking again returns the same code rather than a new one.
		has(run("Steve: /discord verify"), "Steve> §cYou already have a code: §e" + code);
		// After 59999 ticks the first code still stands; the single tick after it, 60000 in all,
		// ends it, and the next verify issues a new code.
		Bukkit.getScheduler().tick(59999);
		has(run("Steve: /discord verify"), "already have a code");
		Bukkit.getScheduler().tick(1);
		String renewed = run("Steve: /discord verify");
		has(renewed, "Steve> §aTo link your Discord account, send the bot §e!verify ");
		has(run("@Alex dm !verify " + code), "@Alex> That code is invalid");
		run("@Alex dm !verify " + code(renewed));
		has(run("Steve: /discord verify"), "Steve> §aYour Discord account is already linked");
	}

	@Test
	void verifyInDiscordLinksTheAccount() throws Exception {
		run("join Steve");
		has(run("@Sam dm !verify ABCDE"), "@Sam> That code is invalid");
		has(link("Steve", "Alex"), "@Alex> Successfully Linked Your Discord Account | **__Minecraft Account:__**: Steve | **__Discord Account:__**: Alex");
		// 1003 is the id discord.yml gives Alex, stored as the link.
		assertEquals("1003", discordId("Steve"));
		// Linking also sets the member's nickname to the player name.
		assertEquals("Steve", member("Alex").getEffectiveName());
		assertTrue(roles("Alex").contains("Verified"));
	}

	@Test
	void unlink() throws Exception {
		run("join Steve");
		has(run("Steve: /discord unlink"), "Steve> §cYour Discord account is not linked");
		link("Steve", "Alex");
		has(run("Steve: /discord unlink"), "Steve> §aYour Minecraft account is no longer linked to Steve");
		// Unlinking removes both the row and the role granted on linking.
		assertNull(discordId("Steve"));
		assertFalse(roles("Alex").contains("Verified"));
	}

	@Test
	void addRole() {
		// Only Steve is op and linked; Herobrine stays unlinked for the not-verified case.
		run("join Steve", "join Herobrine", "op Steve");
		link("Steve", "Alex");
		// Ste names Steve through a partial match, and the role lands on Alex, his linked member.
		has(run("Steve: /discord addrole Ste Muted"), "Successfully added Muted to Ste");
		assertTrue(roles("Alex").contains("Muted"));
		// Role names match regardless of case, so muted finds the Muted just added.
		has(run("Steve: /discord addrole Steve muted"), "Steve already has the role 'muted'");
		has(run("Steve: /discord addrole Notch Muted"), "Notch either doesn't exist or is offline");
		has(run("Steve: /discord addrole Steve Nothing"), "Nothing isn't a role");
		has(run("Steve: /discord addrole Herobrine Muted"), "Herobrine isn't verified");
		has(run("Steve: /discord addrole Steve"), "Steve> §CUsage: /discord addrole <Player> <Role>");
		has(run("Herobrine: /discord addrole Steve Muted"), "Herobrine> §8[§4DiscordHook§8]§4 You do not have permission to do this");
	}

	@Test
	void removeRole() {
		run("join Steve", "join Herobrine", "op Steve");
		link("Steve", "Alex");
		has(run("Steve: /discord removerole Steve Muted"), "Steve doesnt have the role 'Muted'");
		// Verified was granted by linking, so it can be removed.
		has(run("Steve: /discord removerole Steve Verified"), "Successfully removed Verified from Steve");
		assertFalse(roles("Alex").contains("Verified"));
		has(run("Steve: /discord removerole Notch Muted"), "Notch either doesn't exist or is offline");
		has(run("Steve: /discord removerole Steve Nothing"), "Nothing isn't a role");
		has(run("Steve: /discord removerole Herobrine Muted"), "Herobrine isn't verified");
		has(run("Steve: /discord removerole Steve"), "Steve> §CUsage: /discord removerole <Player> <Role>");
		has(run("Herobrine: /discord removerole Steve Muted"), "Herobrine> §8[§4DiscordHook§8]§4 You do not have permission to do this");
	}

	@Test
	void discordUsage() {
		run("join Steve");
		has(run("Steve: /discord"), "Steve> §CUsage: /discord verify || /discord unlink");
		// The trailing newline shows the list stops after unlink when the sender is not op.
		has(run("Steve: /discord foo"), "Steve> §CCommands: /discord verify || /discord unlink\n");
		run("op Steve");
		has(run("Steve: /discord foo"), "Steve> §CCommands: /discord verify || /discord unlink || /discord addrole || /discord removerole");
		// A line without a player prefix is run by the console, which the command refuses.
		has(run("discord verify"), "§4§l[DiscordHook] You must be a player to run this command");
	}

	@Test
	void togglesOff() throws Exception {
		run("stop");
		// Three pairs switch the verify, clear and mute toggles off; the first needs the exact
		// indentation of the default file, or no replacement happens.
		start("Verify:\n        enabled: true", "Verify:\n        enabled: false", "Clear: true", "Clear: false", "Mute: true", "Mute: false");
		run("join Steve");
		has(run("Steve: /discord verify"), "Steve> Verifying is disabled");
		has(run("@Mod #general !clear 5"), "#general> Clearing messages is disabled");
		has(run("@Mod #general !mute @Alex"), "#general> Muting is disabled");
		has(run("@Mod #general !unmute @Alex"), "#general> Muting is disabled");
	}

	@Test
	void report() {
		run("join Steve", "join Herobrine", "op Steve");
		String output = run("Steve: /report Hero griefing the spawn");
		// The report goes to the reporter and to #reports, and the next assertion checks that the
		// reported player is told nothing.
		has(output, "Steve> §aYou reported Herobrine for: griefing the spawn", "Steve>    §6Reported §cHerobrine",
				"#reports> New Report | **Reporter**: Steve | **Reported**: Herobrine | **Reason**: griefing the spawn");
		assertFalse(output.contains("Herobrine>"));
		has(run("Steve: /report Herobrine"), "Steve> §cUsage: /report <player> <reason>");
		has(run("Steve: /report Notch spam"), "Steve> §cNotch is not online");
	}

	@Test
	void chatToDiscord() {
		run("join Steve");
		has(run("Steve: hello"), "#chat> **Steve**: hello");
	}

	@Test
	void chatToTheGame() {
		run("join Steve", "join Herobrine", "op Steve");
		String output = run("@Alex #chat hi @Sam");
		// Only the op player sees Discord chat, and the mention of Sam reaches the game in its raw
		// form <@1004>.
		has(output, "Steve> §9[Discord] §fAlex§7: hi <@1004>");
		assertFalse(output.contains("Herobrine>"));
		// Messages from the bot's own account are not relayed back into the game.
		assertFalse(run("@DiscordHook #chat beep").contains("beep"));
	}

	@Test
	void joinAndLeaveLog() {
		has(run("join Steve"), "#join-leave> **Steve** joined the server");
		has(run("quit Steve"), "#join-leave> **Steve** left the server");
	}

	@Test
	void commandLog() {
		run("join Steve");
		has(run("Steve: /any command"), "#commands> **[Steve]**: /any command");
	}

	@Test
	void consoleLog() {
		has(run("join Steve"), "#console> Steve joined the game");
	}

	@Test
	void consoleFromDiscord() {
		run("join Steve");
		// Mod's line leaves Steve without op, while Owner's gives it to him.
		run("@Mod #console op Steve");
		assertFalse(Bukkit.getPlayer("Steve").isOp());
		run("@Owner #console op Steve");
		assertTrue(Bukkit.getPlayer("Steve").isOp());
	}

	@Test
	void ban() {
		// The banned member gets a direct message, and the ban is logged in #logs.
		has(run("@Mod #general !ban @Alex 1 spam"), "@Alex> You have being banned from Minecraft Server, spam",
				"#general> Successfully Banned Alex, spam", "#logs> New Ban | Staff: Mod | Punished: Alex | Time: 1 | Reason: spam");
		assertNull(member("Alex"));
	}

	@Test
	void banRefusals() {
		has(run("@Mod #general !ban"), "#general> Usage: !ban <@member> <time> [reason]");
		has(run("@Mod #general !ban @Sam"), "#general> Please enter the time(in days)");
		has(run("@Mod #general !ban @Sam abc"), "#general> Please enter a valid number");
		has(run("@Mod #general !ban @Sam abc spam"), "#general> Please enter a valid number");
		// Plain Sam is no mention, so the usage line comes back and Sam stays.
		has(run("@Mod #general !ban Sam 1"), "#general> Usage: !ban <@member> <time> [reason]");
		assertNotNull(member("Sam"));
		// Owner outranks the bot, so the ban is refused and Owner stays.
		has(run("@Mod #general !ban @Owner 1"), "#general> I can't modify a member with higher or equal role than me");
		assertNotNull(member("Owner"));
	}

	@Test
	void kick() {
		// Alex's kick has no effect; Sam stays in the guild.
		run("@Alex #general !kick @Sam");
		assertNotNull(member("Sam"));
		has(run("@Mod #general !kick @Alex"), "@Alex> You have being kicked from Minecraft Server", "#general> Successfully Kicked Alex",
				"#logs> New Kick | Staff: Mod | Punished: Alex");
		assertNull(member("Alex"));
		has(run("@Mod #general !kick"), "#general> Usage: !kick <@member> [reason]");
		has(run("@Mod #general !kick Sam"), "#general> Usage: !kick <@member> [reason]");
		has(run("@Mod #general !kick @Owner spam"), "#general> I can't modify a member with higher or equal role than me");
		assertNotNull(member("Owner"));
	}

	@Test
	void mute() {
		has(run("@Mod #general !mute @Alex"), "#general> Successfully muted **Alex**", "#logs> New Mute | Staff: Mod | Punished: Alex");
		assertTrue(roles("Alex").contains("Muted"));
		// A second mute is refused while Alex has the role.
		has(run("@Mod #general !mute @Alex"), "#general> **Alex** is already muted");
		has(run("@Mod #general !mute"), "#general> Please mention the user you want to mute");
		has(run("@Mod #general !mute Sam"), "#general> Please mention the user you want to mute");
		has(run("@Mod #general !mute @Owner"), "#general> I can't mute a member with higher or equal role than me");
	}

	@Test
	void unmute() {
		has(run("@Mod #general !unmute @Alex"), "#general> **Alex** isn't muted");
		run("@Mod #general !mute @Alex");
		has(run("@Mod #general !unmute @Alex"), "#general> Successfully unmuted **Alex**", "#logs> New Unmute | Staff: Mod | Pardoned: Alex");
		assertFalse(roles("Alex").contains("Muted"));
		has(run("@Mod #general !unmute"), "#general> Please mention the user you want to unmute");
		has(run("@Mod #general !unmute Alex"), "#general> Please mention the user you want to unmute");
	}

	@Test
	void warn() {
		has(run("@Mod #general !warn @Alex spam"), "@Alex> You have being warned in Minecraft Server, spam",
				"#general> Successfully Warned Alex, spam", "#logs> New Warning | Staff: Mod | Warned: Alex | Reason: spam");
		has(run("@Mod #general !warn"), "#general> Usage: !warn <@member> [reason]");
		has(run("@Mod #general !warn Alex"), "#general> Usage: !warn <@member> [reason]");
	}

	@Test
	void clear() {
		run("@Alex #general one", "@Alex #general two", "@Alex #general three");
		has(run("@Mod #general !clear 2"), "#general> Successfully deleted 2 messages!");
		List<Message> left = new MessageHistory(Main.jda.getGuilds().get(0).getTextChannels().get(0)).retrievePast(10).complete();
		// Left, newest first: the bot's reply, empty because it was sent as an embed, and one; so
		// two, three and the !clear command itself were deleted.
		assertEquals(List.of("", "one"), left.stream().map(Message::getContentRaw).toList());
		has(run("@Mod #general !clear"), "#general> Please enter the number of messages you want to clear");
		has(run("@Mod #general !clear x"), "#general> Please enter a valid number");
		// The count must lie between 2 and 100, so 101 is refused.
		has(run("@Mod #general !clear 101"), "#general> Please specify a number between 2 and 100");
	}

	@Test
	void kiss() {
		// Only the start of the image link is checked.
		has(run("@Alex #general !kiss @Sam"), "#general> Alex is kissing Sam | https://cdn.weeb.sh/images/");
		has(run("@Alex #general !kiss"), "#general> Please mention the user you want to kiss");
	}
}
