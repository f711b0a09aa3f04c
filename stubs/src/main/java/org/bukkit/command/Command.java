// Stand-in for the Paper API: a command that plugin.yml names, handed to the plugin that owns it.
package org.bukkit.command;

public class Command {
}
