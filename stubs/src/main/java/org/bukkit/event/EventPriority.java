// Stand-in for the Paper API: the order handlers run in, lowest first and monitor last.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
