// Stand-in for JDA 3's Game: what the bot is shown playing.
package net.dv8tion.jda.core.entities;

public class Game {

	private final String name;

	private Game(String name) {
		this.name = name;
	}

	public static Game of(String name) {
		return new Game(name);
	}

	public String getName() {
		return name;
	}
}
