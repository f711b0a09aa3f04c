// Stand-in for the Paper API: the few block and item kinds the plugin and the console use, with their stack sizes.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Barrel;
import org.bukkit.block.data.type.Chest;

public enum Material {
	AIR(64), STONE(64), BARREL(64), CHEST(64), DIAMOND(64), ENDER_PEARL(16), DIAMOND_SWORD(1);

	private final int maxStackSize;

	Material(int maxStackSize) {
		this.maxStackSize = maxStackSize;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}

	public BlockData createBlockData() {
		return switch (this) {
			case BARREL -> new Barrel();
			case CHEST -> new Chest();
			default -> new BlockData(this);
		};
	}
}
