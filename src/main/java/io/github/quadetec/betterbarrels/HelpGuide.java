/*
 * Supplies the plugin's in-game help topic, built from help.txt in the jar with & colour codes
 * translated. Sections wrapped in [admin:permission]...[/admin] are shown only to senders holding
 * that permission. Players get the filtered text and, one tick later, a clickable message with the
 * guide and issue links. Other senders get the links as plain lines. register builds the topic and
 * adds it to the server help map.
 */
package io.github.quadetec.betterbarrels;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.help.HelpTopic;
import org.bukkit.plugin.Plugin;

final class HelpGuide extends HelpTopic {
	/**
	 * Base of both links: the guide link adds /tree/main/ and the folder, and the issue link adds
	 * /issues.
	 */
	static final String REPOSITORY = "https://git.example/plugin-dev/papermc-plugins";

	/**
	 * Group 1 is the permission, up to the first closing bracket, and group 2 is the body, matched
	 * lazily so it ends at the first [/admin]. (?s) lets the body span lines, and one line break
	 * after each tag is consumed.
	 */
	private static final Pattern ADMIN_BLOCK =
			Pattern.compile("(?s)\\[admin:([^\\]]+)]\\R?(.*?)\\[/admin]\\R?");

	private final Plugin plugin;
	private final String guideUrl;
	private final String text;

	private HelpGuide(Plugin plugin, String folder, String text) {
		this.plugin = plugin;
		guideUrl = REPOSITORY + "/tree/main/" + folder;
		this.text = text;
		// name, shortText and fullText are inherited HelpTopic fields. A missing plugin
		// description becomes an empty short text.
		name = plugin.getName();
		shortText = Objects.requireNonNullElse(plugin.getPluginMeta().getDescription(), "");
		fullText = text;
	}

	static HelpGuide register(Plugin plugin, String folder) {
		HelpGuide guide = new HelpGuide(plugin, folder, load(plugin));
		plugin.getServer().getHelpMap().addTopic(guide);
		return guide;
	}

	/**
	 * A missing resource or a read error throws, so register fails rather than adding an empty
	 * topic. CRLF endings are turned into LF before the colour codes are translated.
	 */
	private static String load(Plugin plugin) {
		try (InputStream stream = plugin.getResource("help.txt")) {
			if (stream == null) {
				throw new IllegalStateException("Missing help.txt in plugin jar");
			}
			String raw = new String(stream.readAllBytes(), StandardCharsets.UTF_8)
					.replace("\r\n", "\n")
					.strip();
			return ChatColor.translateAlternateColorCodes('&', raw);
		} catch (IOException exception) {
			throw new IllegalStateException("Could not read help.txt", exception);
		}
	}

	String guideUrl() {
		return guideUrl;
	}

	@Override
	public boolean canSee(CommandSender sender) {
		// With no amended permission, every sender can see the topic.
		return amendedPermission == null || sender.hasPermission(amendedPermission);
	}

	@Override
	public String getFullText(CommandSender sender) {
		String visible = textFor(sender);
		if (sender instanceof Player player) {
			if (plugin.isEnabled()) {
				// The links go out on the next tick so they follow the help text. They are skipped
				// if the plugin is disabled or the player has gone offline.
				plugin.getServer().getScheduler().runTask(plugin, () -> {
					if (player.isOnline()) {
						player.sendMessage(links());
					}
				});
			}
			return visible;
		}
		return visible
				+ "\n" + ChatColor.GOLD + "Full guide: " + ChatColor.WHITE + guideUrl
				+ "\n" + ChatColor.GOLD + "Report an issue: " + ChatColor.WHITE
				+ REPOSITORY + "/issues";
	}

	String textFor(CommandSender sender) {
		Matcher matcher = ADMIN_BLOCK.matcher(text);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			// Blocks the sender may not see are replaced with nothing. Visible bodies are quoted,
			// so $ and backslashes stay literal. Example: "[admin:a.b]\nX[/admin]\n" gives X to a
			// holder of a.b and an empty string to anyone else.
			matcher.appendReplacement(result, sender.hasPermission(matcher.group(1).strip())
					? Matcher.quoteReplacement(matcher.group(2)) : "");
		}
		matcher.appendTail(result);
		// Stripping removes blank space left where leading or trailing blocks were cut.
		return result.toString().strip();
	}

	Component links() {
		return Component.text(plugin.getName() + ": ", NamedTextColor.GOLD)
				.append(link("[Full guide on GitHub]", guideUrl, NamedTextColor.AQUA))
				.append(Component.text(" "))
				.append(link("[Report an issue]", REPOSITORY + "/issues", NamedTextColor.YELLOW));
	}

	private static Component link(String label, String url, NamedTextColor color) {
		return Component.text(label, color)
				.decorate(TextDecoration.UNDERLINED)
				.clickEvent(ClickEvent.openUrl(url))
				.hoverEvent(Component.text(url));
	}
}
