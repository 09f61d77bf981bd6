// Stand-in for JDA 3's Message.
package net.dv8tion.jda.core.entities;

import java.util.List;

import net.dv8tion.jda.core.requests.RestAction;

public class Message {

	private final MessageChannel channel;
	private final User author;
	private final String content;
	private final List<User> mentionedUsers;

	public Message(MessageChannel channel, User author, String content, List<User> mentionedUsers) {
		this.channel = channel;
		this.author = author;
		this.content = content;
		this.mentionedUsers = mentionedUsers;
	}

	public MessageChannel getChannel() {
		return channel;
	}

	public User getAuthor() {
		return author;
	}

	public String getContentRaw() {
		return content;
	}

	public List<User> getMentionedUsers() {
		return mentionedUsers;
	}

	public RestAction<Void> delete() {
		// Skips JDA's rule that deleting another's message needs MESSAGE_MANAGE.
		return RestAction.of(() -> channel.messages.remove(this));
	}
}
