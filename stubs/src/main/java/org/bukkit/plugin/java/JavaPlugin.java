// Stand-in for Bukkit's JavaPlugin: its description is the plugin.yml beside its classes.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

	private static JavaPlugin loaded;

	private final Map<String, Object> description = description(getClass());
	private final Map<String, PluginCommand> commands = new HashMap<>();

	@SuppressWarnings("unchecked")
	protected JavaPlugin() {
		((Map<String, Map<String, Object>>) description.get("commands"))
				.forEach((name, keys) -> commands.put(name, new PluginCommand(name, String.valueOf(keys.get("usage")))));
	}

	private static Map<String, Object> description(Class<?> type) {
		return new Yaml().load(type.getClassLoader().getResourceAsStream("plugin.yml"));
	}

	/** Constructs the main class that plugin.yml names, as the host does. */
	public static JavaPlugin load() throws ReflectiveOperationException {
		String main = (String) description(JavaPlugin.class).get("main");
		loaded = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
		return loaded;
	}

	public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
		return type.cast(loaded);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	/** The command that plugin.yml declares under this name, or null. */
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	/** Writes the config.yml in the plug-in's jar to plugins/NAME/ unless one is there. */
	public void saveDefaultConfig() {
		File file = new File("plugins/" + description.get("name"), "config.yml");
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Server getServer() {
		return Bukkit.getServer();
	}
}
