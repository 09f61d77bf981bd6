// Stand-in for JDA 3's EmbedBuilder: keeps what the stand-in prints of an embed.
package net.dv8tion.jda.core;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.core.entities.MessageEmbed;

public class EmbedBuilder {

	private final List<String> fields = new ArrayList<>();
	private String title;
	private String description;
	private String image;
	private String footer;

	/** Colours are not printed. */
	public EmbedBuilder setColor(Color color) {
		return this;
	}

	public EmbedBuilder setDescription(CharSequence description) {
		this.description = description.toString();
		return this;
	}

	public EmbedBuilder setAuthor(String name) {
		return setTitle(name);
	}

	public EmbedBuilder setAuthor(String name, String url) {
		return setTitle(name);
	}

	public EmbedBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public EmbedBuilder addField(String name, String value, boolean inline) {
		fields.add(name + ": " + value);
		return this;
	}

	public EmbedBuilder setFooter(String text, String iconUrl) {
		footer = text;
		return this;
	}

	public EmbedBuilder setImage(String url) {
		image = url;
		return this;
	}

	public EmbedBuilder setThumbnail(String url) {
		return setImage(url);
	}

	/** The embed, shown as its title or author, description, fields, image or thumbnail and footer. */
	public MessageEmbed build() {
		List<String> parts = new ArrayList<>();
		parts.add(title);
		parts.add(description);
		parts.addAll(fields);
		parts.add(image);
		parts.add(footer);
		parts.removeIf(part -> part == null);
		return new MessageEmbed(String.join(" | ", parts));
	}
}
