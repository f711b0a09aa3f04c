// Stand-in for the Paper API: a plugin's plugin.yml as read by the server.
package io.papermc.paper.plugin.configuration;

import java.util.Map;

public class PluginMeta {
	private final Map<String, Object> yaml;

	public PluginMeta(Map<String, Object> yaml) {
		this.yaml = yaml;
	}

	public String getName() {
		return (String) yaml.get("name");
	}

	public String getMainClass() {
		return (String) yaml.get("main");
	}

	public String getDescription() {
		return (String) yaml.get("description");
	}

	/** Each command's name with its own keys, such as usage. */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
	}
}
