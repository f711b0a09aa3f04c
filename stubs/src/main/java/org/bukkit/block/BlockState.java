// Stand-in for the Paper API: a snapshot of a block's type and data, written back by update.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class BlockState {
	protected final Block block;
	protected final BlockData data;

	BlockState(Block block) {
		this.block = block;
		data = block.getBlockData();
	}

	public Block getBlock() {
		return block;
	}

	public BlockData getBlockData() {
		return data.clone();
	}

	public World getWorld() {
		return block.getWorld();
	}

	public Location getLocation() {
		return block.getLocation();
	}

	public int getX() {
		return block.getX();
	}

	public int getY() {
		return block.getY();
	}

	public int getZ() {
		return block.getZ();
	}

	/** False when the block is no longer of this snapshot's type, unless force puts that type back. */
	public boolean update(boolean force, boolean applyPhysics) {
		if (block.getType() != data.getMaterial() && !force) {
			return false;
		}
		block.setBlockData(data, applyPhysics);
		return true;
	}
}
