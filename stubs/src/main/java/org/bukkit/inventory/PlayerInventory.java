// Stand-in for the Paper API: a player's 36 storage slots; the main hand holds slot 0.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
	public PlayerInventory(Player player) {
		super(36, player);
	}

	public ItemStack getItemInMainHand() {
		return items[0] == null ? new ItemStack(Material.AIR, 0) : items[0];
	}

	public void setItemInMainHand(ItemStack item) {
		items[0] = item;
	}
}
