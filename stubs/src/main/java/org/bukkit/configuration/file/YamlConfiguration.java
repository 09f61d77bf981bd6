// Stand-in for Bukkit's YamlConfiguration, handing the parsing on to SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	/** The file's settings; empty when it is missing or unreadable, as in Bukkit. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
			if (new Yaml().load(in) instanceof Map<?, ?> root) {
				config.root = root;
			}
		} catch (IOException e) {
			// left empty
		}
		return config;
	}
}
