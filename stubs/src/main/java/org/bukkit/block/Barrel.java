// Stand-in for the Paper API: the block state of a barrel.
package org.bukkit.block;

public class Barrel extends Container {
	Barrel(Block block) {
		super(block);
	}
}
