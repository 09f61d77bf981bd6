// Stand-in for Bukkit's FileConfiguration: values read by dotted paths such as "Discord.Bot.Token".
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {

	Map<?, ?> root = Map.of();

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map<?, ?> section ? section.get(key) : null;
		}
		return value;
	}
}
