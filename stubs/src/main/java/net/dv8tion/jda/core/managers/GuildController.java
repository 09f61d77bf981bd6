// Stand-in for JDA 3's GuildController: role, nickname, kick and ban changes, checked against the bot's rank.
package net.dv8tion.jda.core.managers;

import java.util.Arrays;
import java.util.List;

import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.Role;
import net.dv8tion.jda.core.exceptions.HierarchyException;
import net.dv8tion.jda.core.requests.RestAction;

public class GuildController {

	private final Guild guild;

	public GuildController(Guild guild) {
		this.guild = guild;
	}

	public Guild getGuild() {
		return guild;
	}

	public RestAction<Void> addRolesToMember(Member member, Role... roles) {
		checkBelowBot(member, roles);
		return RestAction.of(() -> member.getRoles().addAll(List.of(roles)));
	}

	public RestAction<Void> removeRolesFromMember(Member member, Role... roles) {
		checkBelowBot(member, roles);
		return RestAction.of(() -> member.getRoles().removeAll(List.of(roles)));
	}

	public RestAction<Void> addSingleRoleToMember(Member member, Role role) {
		return addRolesToMember(member, role);
	}

	public RestAction<Void> removeSingleRoleFromMember(Member member, Role role) {
		return removeRolesFromMember(member, role);
	}

	public RestAction<Void> setNickname(Member member, String nickname) {
		return RestAction.of(() -> member.setNickname(nickname));
	}

	public RestAction<Void> kick(Member member) {
		checkBelowBot(member);
		return RestAction.of(() -> guild.getMembers().remove(member));
	}

	public RestAction<Void> ban(Member member, int delDays) {
		checkBelowBot(member);
		return RestAction.of(() -> guild.getMembers().remove(member));
	}

	/** Throws at once unless the member's highest role and every role given are below the bot's highest role. */
	private void checkBelowBot(Member member, Role... roles) {
		int top = highest(guild.getSelfMember());
		if (highest(member) >= top || Arrays.stream(roles).anyMatch(role -> role.getPosition() >= top)) {
			throw new HierarchyException("Can't modify a member or role higher than or equal to the bot's highest role");
		}
	}

	private static int highest(Member member) {
		return member.getRoles().stream().mapToInt(Role::getPosition).max().orElse(-1);
	}
}
