/*
 * Stand-in for JDA 3's JDA and for Discord behind it, not the real ones: one in-memory guild read from
 * discord.yml in the server folder (the example in this jar is written there when none is), whose
 * members post through the stand-in console lines "@USER #CHANNEL TEXT" and "@USER dm TEXT".
 */
package net.dv8tion.jda.core;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.security.auth.login.LoginException;

import net.dv8tion.jda.core.entities.Game;
import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.MessageChannel;
import net.dv8tion.jda.core.entities.Role;
import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.entities.User;
import net.dv8tion.jda.core.events.message.MessageReceivedEvent;
import net.dv8tion.jda.core.hooks.ListenerAdapter;

import org.yaml.snakeyaml.Yaml;

public class JDA {

	private static JDA current;

	private final List<Object> listeners;
	private final List<User> users = new ArrayList<>();
	private final Guild guild;
	private final User self;

	@SuppressWarnings("unchecked")
	JDA(String token, Game game, List<Object> listeners) throws LoginException {
		Map<String, Object> file = load(new File("discord.yml"));
		// The token is compared with the one in discord.yml, whereas JDA has Discord check it;
		// both throw LoginException when it is refused.
		if (!String.valueOf(file.get("token")).equals(token)) {
			throw new LoginException("The provided token is invalid");
		}
		this.listeners = listeners;
		guild = new Guild(this, (String) file.get("guild"));
		for (Map<String, Object> role : (List<Map<String, Object>>) file.get("roles")) {
			guild.getRoles().add(new Role((String) role.get("name"), guild.getRoles().size(),
					((List<String>) role.getOrDefault("permissions", List.of())).stream().map(Permission::valueOf).toList()));
		}
		for (Object channel : (List<Object>) file.get("channels")) {
			guild.getTextChannels().add(new TextChannel(this, guild, (String) channel));
		}
		for (Map<String, Object> entry : (List<Map<String, Object>>) file.get("members")) {
			User user = new User(this, String.valueOf(entry.get("id")), (String) entry.get("name"), Boolean.TRUE.equals(entry.get("bot")));
			Member member = new Member(user);
			for (Object role : (List<Object>) entry.getOrDefault("roles", List.of())) {
				guild.getRoles().stream().filter(r -> r.getName().equals(role)).forEach(member.getRoles()::add);
			}
			users.add(user);
			guild.getMembers().add(member);
		}
		self = find((String) file.get("bot"));
		current = this;
		System.out.println("[Discord] Logged in as " + self.getName() + ", playing " + game.getName());
	}

	private static Map<String, Object> load(File file) {
		try {
			if (!file.exists()) {
				try (InputStream example = JDA.class.getResourceAsStream("/discord.yml")) {
					Files.copy(example, file.toPath());
				}
			}
			try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
				return new Yaml().load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public List<Guild> getGuilds() {
		// Always this one guild; JDA lists every guild the bot has joined.
		return List.of(guild);
	}

	public User getUserById(String id) {
		return users.stream().filter(user -> user.getId().equals(id)).findFirst().orElse(null);
	}

	public User getSelfUser() {
		return self;
	}

	public void shutdownNow() {
		current = null;
		System.out.println("[Discord] " + self.getName() + " disconnected");
	}

	private User find(String name) {
		return users.stream().filter(user -> user.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	/** A stand-in console line "@USER #CHANNEL TEXT" or "@USER dm TEXT"; @NAME in TEXT mentions NAME. */
	public static void console(String line) {
		String[] words = line.substring(1).split(" ", 3);
		if (current == null || words.length < 3) {
			System.out.println("Usage, with the bot logged in: @USER #CHANNEL TEXT or @USER dm TEXT");
		} else {
			current.receive(words[0], words[1], words[2]);
		}
	}

	private void receive(String name, String where, String text) {
		User author = find(name);
		MessageChannel channel = author == null ? null : where.equals("dm") ? author.openPrivateChannel().complete()
				: guild.getTextChannels().stream().filter(c -> ("#" + c.getName()).equals(where)).findFirst().orElse(null);
		if (channel == null) {
			System.out.println("No member " + name + " or no channel " + where);
			return;
		}
		List<User> mentioned = new ArrayList<>();
		String content = Arrays.stream(text.split(" ", -1)).map(word -> {
			User user = word.startsWith("@") ? find(word.substring(1)) : null;
			if (user == null) {
				return word;
			}
			mentioned.add(user);
			return user.getAsMention();
		}).collect(Collectors.joining(" "));
		MessageReceivedEvent event = new MessageReceivedEvent(channel.post(new Message(channel, author, content, mentioned)));
		// Only ListenerAdapter listeners are called, only through onMessageReceived and only for
		// console-posted messages; JDA also delivers other events and the bot's own sent messages.
		for (Object listener : listeners) {
			try {
				if (listener instanceof ListenerAdapter adapter) {
					adapter.onMessageReceived(event);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
