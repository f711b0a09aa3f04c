// Stand-in for the Paper API: who runs a command and is told the results, an Adventure audience as in Paper.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
	boolean hasPermission(String permission);

	default void sendMessage(String message) {
		sendMessage(Component.text(message));
	}
}
