// Stand-in for the Paper API: the base of every event; in this stand-in any event can be cancelled.
package org.bukkit.event;

public abstract class Event {
	public enum Result {
		DENY, DEFAULT
	}

	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
