// Stand-in for JDA 3's Permission: the ones the plug-in asks for.
package net.dv8tion.jda.core;

public enum Permission {
	ADMINISTRATOR, BAN_MEMBERS, KICK_MEMBERS, MESSAGE_MANAGE
}
