// Stand-in for JDA 3's PrivateChannel: the bot's direct messages with one user, printed as @user.
package net.dv8tion.jda.core.entities;

import net.dv8tion.jda.core.JDA;

public class PrivateChannel extends MessageChannel {

	PrivateChannel(JDA jda, String userName) {
		super(jda, userName, "@" + userName);
	}
}
