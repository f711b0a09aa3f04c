// Stand-in for the Paper API: a plugin as its server sees it, given its server, meta, data folder and logger on load.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class Plugin {
	private Server server;
	private PluginMeta meta;
	private File dataFolder;
	private Logger logger;
	boolean enabled;

	void init(Server server, PluginMeta meta, File dataFolder) {
		this.server = server;
		this.meta = meta;
		this.dataFolder = dataFolder;
		logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				server.print("[" + getName() + "] " + record.getLevel() + ": " + record.getMessage()
						+ (record.getThrown() == null ? "" : ": " + record.getThrown()));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public Server getServer() {
		return server;
	}

	public PluginMeta getPluginMeta() {
		return meta;
	}

	public String getName() {
		return meta.getName();
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	/** A file from the plugin's own jar, or null. */
	public InputStream getResource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		// Paper's JavaPlugin returns null here, which lets the server offer player names; this
		// stub gives an empty list instead.
		return List.of();
	}
}
