// Stand-in for JDA 3's Guild: the one guild of discord.yml.
package net.dv8tion.jda.core.entities;

import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.core.JDA;

public class Guild {

	private final JDA jda;
	private final String name;
	private final List<Member> members = new ArrayList<>();
	private final List<Role> roles = new ArrayList<>();
	private final List<TextChannel> textChannels = new ArrayList<>();

	public Guild(JDA jda, String name) {
		this.jda = jda;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Member> getMembers() {
		return members;
	}

	public Member getMember(User user) {
		return members.stream().filter(member -> member.getUser() == user).findFirst().orElse(null);
	}

	public Member getSelfMember() {
		return getMember(jda.getSelfUser());
	}

	/** Lowest first. */
	public List<Role> getRoles() {
		// Lowest first is the reverse of JDA, which puts the highest role at index 0.
		return roles;
	}

	public List<TextChannel> getTextChannels() {
		return textChannels;
	}
}
