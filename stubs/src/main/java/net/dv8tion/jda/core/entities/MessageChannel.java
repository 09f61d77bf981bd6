// Stand-in for JDA 3's MessageChannel: keeps its messages and prints what the bot posts in it.
package net.dv8tion.jda.core.entities;

import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.core.JDA;
import net.dv8tion.jda.core.requests.RestAction;

public abstract class MessageChannel {

	final List<Message> messages = new ArrayList<>();
	private final JDA jda;
	private final String name;
	private final String shownAs;

	MessageChannel(JDA jda, String name, String shownAs) {
		this.jda = jda;
		this.name = name;
		this.shownAs = shownAs;
	}

	public String getName() {
		return name;
	}

	/**
	 * No check on length or emptiness here; JDA rejects empty text and text over 2000 characters.
	 */
	public RestAction<Message> sendMessage(CharSequence text) {
		return send(text.toString(), text);
	}

	public RestAction<Message> sendMessage(MessageEmbed embed) {
		return send("", embed);
	}

	private RestAction<Message> send(String content, Object shown) {
		return new RestAction<>(() -> {
			System.out.println(shownAs + "> " + shown);
			return post(new Message(this, jda.getSelfUser(), content, List.of()));
		});
	}

	public Message post(Message message) {
		messages.add(message);
		return message;
	}
}
