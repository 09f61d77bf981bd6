// Stand-in for JDA 3's MessageHistory.
package net.dv8tion.jda.core.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dv8tion.jda.core.requests.RestAction;

public class MessageHistory {

	private final MessageChannel channel;

	public MessageHistory(MessageChannel channel) {
		this.channel = channel;
	}

	/** The channel's last messages, newest first. */
	public RestAction<List<Message>> retrievePast(int amount) {
		// Any amount is taken; JDA throws outside 1 to 100.
		return new RestAction<>(() -> {
			List<Message> past = new ArrayList<>(channel.messages.subList(Math.max(0, channel.messages.size() - amount), channel.messages.size()));
			Collections.reverse(past);
			return past;
		});
	}
}
