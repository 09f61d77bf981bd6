// Stand-in for JDA 3's ChannelType.
package net.dv8tion.jda.core.entities;

public enum ChannelType {
	TEXT, PRIVATE
}
