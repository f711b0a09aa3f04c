// Stand-in for the Paper API: the data of a block, its material and, in subclasses, its properties.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData implements Cloneable {
	private final Material material;

	public BlockData(Material material) {
		this.material = material;
	}

	public Material getMaterial() {
		return material;
	}

	@Override
	public BlockData clone() {
		try {
			return (BlockData) super.clone();
		} catch (CloneNotSupportedException error) {
			throw new AssertionError(error);
		}
	}

	@Override
	public String toString() {
		return material.name().toLowerCase();
	}
}
