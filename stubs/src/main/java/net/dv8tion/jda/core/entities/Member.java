// Stand-in for JDA 3's Member: a user in the guild, with roles and a nickname.
package net.dv8tion.jda.core.entities;

import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.core.Permission;

public class Member {

	private final User user;
	private final List<Role> roles = new ArrayList<>();
	private String nickname;

	public Member(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public String getEffectiveName() {
		return nickname == null ? user.getName() : nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAsMention() {
		return user.getAsMention();
	}

	public List<Role> getRoles() {
		return roles;
	}

	/** True when the member's roles grant every permission asked. */
	public boolean hasPermission(Permission... permissions) {
		for (Permission permission : permissions) {
			if (roles.stream().noneMatch(role -> role.getPermissions().contains(permission))) {
				return false;
			}
		}
		return true;
	}
}
