// Stand-in for JDA 3's MessageEmbed: only its printed form.
package net.dv8tion.jda.core.entities;

public class MessageEmbed {

	private final String shown;

	public MessageEmbed(String shown) {
		this.shown = shown;
	}

	@Override
	public String toString() {
		return shown;
	}
}
