// Stand-in for JDA 3's TextChannel, printed as #name.
package net.dv8tion.jda.core.entities;

import java.util.Collection;

import net.dv8tion.jda.core.JDA;
import net.dv8tion.jda.core.requests.RestAction;

public class TextChannel extends MessageChannel {

	private final Guild guild;

	public TextChannel(JDA jda, Guild guild, String name) {
		super(jda, name, "#" + name);
		this.guild = guild;
	}

	public Guild getGuild() {
		return guild;
	}

	public RestAction<Void> deleteMessages(Collection<Message> messages) {
		// Any count works; JDA requires 2 to 100 messages.
		return RestAction.of(() -> this.messages.removeAll(messages));
	}
}
