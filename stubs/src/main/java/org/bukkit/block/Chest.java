// Stand-in for the Paper API: the block state of a chest.
package org.bukkit.block;

public class Chest extends Container {
	Chest(Block block) {
		super(block);
	}
}
