// Stand-in for the Paper API: block data that faces one way, north unless set.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class Directional extends BlockData {
	private BlockFace facing = BlockFace.NORTH;

	public Directional(Material material) {
		super(material);
	}

	public BlockFace getFacing() {
		return facing;
	}

	public void setFacing(BlockFace facing) {
		this.facing = facing;
	}

	@Override
	public String toString() {
		return super.toString() + "[facing=" + facing.name().toLowerCase() + "]";
	}
}
