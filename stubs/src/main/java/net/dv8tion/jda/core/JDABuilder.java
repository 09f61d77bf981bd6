// Stand-in for JDA 3's JDABuilder: logs in to the stand-in guild of discord.yml.
package net.dv8tion.jda.core;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.LoginException;

import net.dv8tion.jda.core.entities.Game;
import net.dv8tion.jda.core.exceptions.RateLimitedException;

public class JDABuilder {

	private final List<Object> listeners = new ArrayList<>();
	private String token;
	private Game game;

	public JDABuilder(AccountType accountType) {
	}

	/** Nothing to reconnect to in the stand-in. */
	public JDABuilder setAutoReconnect(boolean autoReconnect) {
		return this;
	}

	public JDABuilder setToken(String token) {
		this.token = token;
		return this;
	}

	public JDABuilder setGame(Game game) {
		this.game = game;
		return this;
	}

	public JDABuilder addEventListener(Object... listeners) {
		this.listeners.addAll(List.of(listeners));
		return this;
	}

	public JDA buildBlocking() throws LoginException, InterruptedException, RateLimitedException {
		return new JDA(token, game, listeners);
	}
}
