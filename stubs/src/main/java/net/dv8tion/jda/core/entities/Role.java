// Stand-in for JDA 3's Role: its position (0 is lowest) and the permissions it grants.
package net.dv8tion.jda.core.entities;

import java.util.Collection;

import net.dv8tion.jda.core.Permission;

public class Role {

	private final String name;
	private final int position;
	private final Collection<Permission> permissions;

	public Role(String name, int position, Collection<Permission> permissions) {
		this.name = name;
		this.position = position;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	public Collection<Permission> getPermissions() {
		return permissions;
	}
}
