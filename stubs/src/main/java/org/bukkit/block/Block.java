// Stand-in for the Paper API: one block of an in-memory world, with its data and, for a barrel or chest, its block entity.
package org.bukkit.block;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

public class Block {
	private final World world;
	private final int x;
	private final int y;
	private final int z;
	private BlockData data = Material.AIR.createBlockData();
	// The block entity of a container; a snapshot reads and writes it.
	PersistentDataContainer persistentData;
	Component customName;
	String lock;
	Inventory inventory;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return data.getMaterial();
	}

	public BlockData getBlockData() {
		return data.clone();
	}

	public BlockState getState() {
		return switch (getType()) {
			case BARREL -> new Barrel(this);
			case CHEST -> new Chest(this);
			default -> new BlockState(this);
		};
	}

	public void setType(Material type, boolean applyPhysics) {
		setBlockData(type.createBlockData(), applyPhysics);
	}

	/** Another material replaces the block entity: an empty one for a container, none otherwise. */
	public void setBlockData(BlockData data, boolean applyPhysics) {
		if (data.getMaterial() != getType()) {
			boolean container = data.getMaterial() == Material.BARREL || data.getMaterial() == Material.CHEST;
			persistentData = new PersistentDataContainer();
			customName = null;
			lock = "";
			inventory = container ? new Inventory(27, this) : null;
		}
		this.data = data.clone();
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}
}
