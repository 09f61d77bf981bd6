// Stand-in for JDA 3's MessageReceivedEvent: a message posted in a text channel or a direct message.
package net.dv8tion.jda.core.events.message;

import net.dv8tion.jda.core.entities.ChannelType;
import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.MessageChannel;
import net.dv8tion.jda.core.entities.PrivateChannel;
import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.entities.User;

public class MessageReceivedEvent {

	private final Message message;

	public MessageReceivedEvent(Message message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}

	public User getAuthor() {
		return message.getAuthor();
	}

	public MessageChannel getChannel() {
		return message.getChannel();
	}

	/** Null for a direct message, as in JDA 3. */
	public TextChannel getTextChannel() {
		return getChannel() instanceof TextChannel channel ? channel : null;
	}

	/** Null for a direct message, as in JDA 3. */
	public Guild getGuild() {
		return getTextChannel() == null ? null : getTextChannel().getGuild();
	}

	public boolean isFromType(ChannelType type) {
		return (type == ChannelType.PRIVATE) == (getChannel() instanceof PrivateChannel);
	}

	/** Only members post in the stand-in. */
	public boolean isWebhookMessage() {
		return false;
	}
}
