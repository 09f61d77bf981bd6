/*
 * Stores and reads the link from a Minecraft player name to a Discord id in one discordhook table,
 * over one static JDBC connection that every other method uses. connect must run first, since each
 * other method prepares its statement on that connection; createDatabase then makes the table if
 * it is absent. Each SQLException is caught and printed to the console, so a failed read gives
 * null and a failed write is only logged.
 */
package melveno.discord.hook.util;

import melveno.discord.hook.Main;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Keeps the links between Minecraft players and Discord users, one row a player, in the MySQL
 * database that config.yml names.
 */
public class MySQL {

	private static Connection con;

	public static void connect() {
		FileConfiguration cfg = Main.getConfiguration();
		try {
			con = DriverManager.getConnection("jdbc:mysql://" + cfg.getString("MySQL.host") + ":" + cfg.getString("MySQL.port") + "/" + cfg.getString("MySQL.database"),
					cfg.getString("MySQL.user"), cfg.getString("MySQL.password"));
		} catch (SQLException e) {
			Bukkit.getConsoleSender().sendMessage("§4§l[DiscordHook] MySQL connection failed: " + e.getMessage());
		}
	}

	public static void createDatabase() {
		update("CREATE TABLE IF NOT EXISTS discordhook (player VARCHAR(16) PRIMARY KEY, discordid VARCHAR(20) NOT NULL)");
	}

	public static void createUser(String player, String discordid) {
		// The player name is the table's key, so a second link for the same name fails and is only
		// logged.
		update("INSERT INTO discordhook (player, discordid) VALUES (?, ?)", player, discordid);
	}

	public static boolean userExists(Player p) {
		// Reading the player column itself means any row for the name counts as linked.
		return getValue(p, "player") != null;
	}

	/** The given column of the player's row, or null when the player is not linked. */
	public static String getValue(Player p, String column) {
		try (PreparedStatement ps = con.prepareStatement("SELECT " + column + " FROM discordhook WHERE player = ?")) {
			ps.setString(1, p.getName());
			ResultSet rs = ps.executeQuery();
			// Only the first row is read; the key allows at most one.
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			Bukkit.getConsoleSender().sendMessage("§4§l[DiscordHook] MySQL error: " + e.getMessage());
			return null;
		}
	}

	public static void deleteUser(Player p) {
		update("DELETE FROM discordhook WHERE player = ?", p.getName());
	}

	private static void update(String sql, String... values) {
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			Bukkit.getConsoleSender().sendMessage("§4§l[DiscordHook] MySQL error: " + e.getMessage());
		}
	}
}
