// Stand-in for the Paper API: the server console as a sender; it holds every permission and prints what it is told.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
	private final Server server;

	public ConsoleCommandSender(Server server) {
		this.server = server;
	}

	@Override
	public boolean hasPermission(String permission) {
		return true;
	}

	@Override
	public void sendMessage(Component message) {
		server.print("[console] ", message);
	}
}
