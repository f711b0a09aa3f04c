// Stand-in for the Paper API: a barrel's block data.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.Directional;

public class Barrel extends Directional {
	public Barrel() {
		super(Material.BARREL);
	}
}
