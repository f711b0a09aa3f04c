// Stand-in for the Paper API: an in-memory server that holds worlds, plugins, tasks and help, prints to one output and runs commands.
package org.bukkit;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.help.HelpMap;
import org.bukkit.help.HelpTopic;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final Path folder;
	private final Consumer<String> output;
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final HelpMap helpMap = new HelpMap();
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);

	/** folder holds the worlds and plugins/; every line the server, a plugin or a sender shows goes to output. */
	public Server(Path folder, Consumer<String> output) {
		this.folder = folder;
		this.output = output;
	}

	public void print(String line) {
		output.accept(line);
	}

	/** Prints a message as plain text after the name of who got it. */
	public void print(String receiver, Component message) {
		print(receiver + PlainTextComponentSerializer.plainText().serialize(message));
	}

	public File getWorldContainer() {
		return folder.toFile();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public HelpMap getHelpMap() {
		return helpMap;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public List<World> getWorlds() {
		return List.copyOf(worlds.values());
	}

	public World getWorld(UUID uid) {
		return worlds.values().stream().filter(world -> world.getUID().equals(uid)).findFirst().orElse(null);
	}

	/** Returns the loaded world of that name, or loads a new one and fires WorldLoadEvent. */
	public World createWorld(String name) {
		World world = worlds.get(name);
		if (world == null) {
			world = new World(this, name, new File(getWorldContainer(), name));
			worlds.put(name, world);
			pluginManager.callEvent(new WorldLoadEvent(world));
		}
		return world;
	}

	/** One server tick: runs the scheduled tasks that are due. */
	public void tick() {
		scheduler.tick();
	}

	/** Runs "help topic" or a command of an enabled plugin; false when no such command exists. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		if (words[0].equalsIgnoreCase("help")) {
			HelpTopic topic = helpMap.getHelpTopic(String.join(" ", args));
			sender.sendMessage(topic != null && topic.canSee(sender) ? topic.getFullText(sender)
					: "No help for " + String.join(" ", args));
			return true;
		}
		Plugin plugin = owner(words[0]);
		if (plugin == null) {
			return false;
		}
		if (!plugin.onCommand(sender, new Command(), words[0], args)) {
			sender.sendMessage(String.valueOf(plugin.getPluginMeta().getCommands().get(words[0].toLowerCase())
					.get("usage")).replace("<command>", words[0]));
		}
		return true;
	}

	/** The completions for the last word of a partly typed command line. */
	public List<String> tabComplete(CommandSender sender, String line) {
		String[] words = line.split(" ", -1);
		Plugin plugin = owner(words[0]);
		return plugin == null ? List.of() : plugin.onTabComplete(sender, new Command(),
				words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	private Plugin owner(String label) {
		return pluginManager.getPlugins().stream()
				.filter(plugin -> plugin.isEnabled() && plugin.getPluginMeta().getCommands().containsKey(label.toLowerCase()))
				.findFirst().orElse(null);
	}
}
