// Stand-in for the Paper API: a chest's block data, facing and single or double.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.Directional;

public class Chest extends Directional {
	public enum Type {
		SINGLE
	}

	private Type type = Type.SINGLE;

	public Chest() {
		super(Material.CHEST);
	}

	public void setType(Type type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return super.toString().replace("]", ",type=" + type.name().toLowerCase() + "]");
	}
}
