// Stand-in for the Paper API: one help topic, shown by /help when its sender can see it.
package org.bukkit.help;

import org.bukkit.command.CommandSender;

public abstract class HelpTopic {
	protected String name = "";
	protected String shortText = "";
	protected String fullText = "";
	protected String amendedPermission;

	public abstract boolean canSee(CommandSender sender);

	public String getName() {
		return name;
	}

	public String getFullText(CommandSender forWho) {
		return fullText;
	}
}
