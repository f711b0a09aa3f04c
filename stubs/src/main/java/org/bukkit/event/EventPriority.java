// Stand-in for the Paper API: the order handlers run in, monitor last.
package org.bukkit.event;

public enum EventPriority {
	NORMAL, HIGHEST, MONITOR
}
