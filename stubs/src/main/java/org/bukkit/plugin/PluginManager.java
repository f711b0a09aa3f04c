// Stand-in for the Paper API: loads, enables and disables plugins and passes events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private record Registration(Plugin plugin, Listener listener, Method method, EventHandler handler) {
	}

	private final Server server;
	private final List<Plugin> plugins = new ArrayList<>();
	private final List<Registration> registrations = new ArrayList<>();

	public PluginManager(Server server) {
		this.server = server;
	}

	/**
	 * Reads plugin.yml through the plugin's class loader, creates its main class with the data
	 * folder plugins/name, replaces any earlier plugin of that name and enables it.
	 */
	public Plugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
		PluginMeta meta;
		try (InputStream yaml = loader.getResourceAsStream("plugin.yml")) {
			if (yaml == null) {
				throw new IOException("No plugin.yml");
			}
			meta = new PluginMeta(new Yaml().load(yaml));
		}
		Plugin plugin = (Plugin) loader.loadClass(meta.getMainClass()).getConstructor().newInstance();
		plugin.init(server, meta, new File(server.getWorldContainer(), "plugins/" + meta.getName()));
		plugins.removeIf(old -> old.getName().equals(meta.getName()));
		plugins.add(plugin);
		enablePlugin(plugin);
		return plugin;
	}

	public List<Plugin> getPlugins() {
		return List.copyOf(plugins);
	}

	public void enablePlugin(Plugin plugin) {
		plugin.enabled = true;
		plugin.onEnable();
	}

	/** Calls onDisable, then drops the plugin's listeners and tasks. */
	public void disablePlugin(Plugin plugin) {
		if (!plugin.enabled) {
			return;
		}
		plugin.enabled = false;
		plugin.onDisable();
		registrations.removeIf(registration -> registration.plugin() == plugin);
		server.getScheduler().cancelTasks(plugin);
	}

	/** Registers every @EventHandler method, kept in priority order. */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getDeclaredMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null && method.getParameterCount() == 1) {
				method.setAccessible(true);
				registrations.add(new Registration(plugin, listener, method, handler));
			}
		}
		registrations.sort(Comparator.comparing(registration -> registration.handler().priority()));
	}

	/** Calls each handler that takes this event, skipping ignoreCancelled ones once it is cancelled. */
	public void callEvent(Event event) {
		for (Registration registration : List.copyOf(registrations)) {
			if (!registration.method().getParameterTypes()[0].isInstance(event)
					|| registration.handler().ignoreCancelled() && event.isCancelled()) {
				continue;
			}
			try {
				registration.method().invoke(registration.listener(), event);
			} catch (InvocationTargetException error) {
				registration.plugin().getLogger().log(Level.SEVERE,
						"Could not pass " + event.getClass().getSimpleName(), error.getCause());
			} catch (IllegalAccessException error) {
				throw new IllegalStateException(error);
			}
		}
	}
}
