// Stand-in for JDA 3's User, with the bot's direct-message channel to it.
package net.dv8tion.jda.core.entities;

import net.dv8tion.jda.core.JDA;
import net.dv8tion.jda.core.requests.RestAction;

public class User {

	private final String id;
	private final String name;
	private final boolean bot;
	private final PrivateChannel privateChannel;

	public User(JDA jda, String id, String name, boolean bot) {
		this.id = id;
		this.name = name;
		this.bot = bot;
		privateChannel = new PrivateChannel(jda, name);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isBot() {
		return bot;
	}

	public String getAsMention() {
		return "<@" + id + ">";
	}

	public RestAction<PrivateChannel> openPrivateChannel() {
		return new RestAction<>(() -> privateChannel);
	}
}
