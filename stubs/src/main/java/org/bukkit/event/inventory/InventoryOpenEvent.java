// Stand-in for the Paper API: an inventory is about to be opened.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryOpenEvent extends Event {
	private final Inventory inventory;

	public InventoryOpenEvent(Inventory inventory) {
		this.inventory = inventory;
	}

	public Inventory getInventory() {
		return inventory;
	}
}
