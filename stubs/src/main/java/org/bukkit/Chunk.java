// Stand-in for the Paper API: a generated chunk of an in-memory world, its blocks and its plugin tickets.
package org.bukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.plugin.Plugin;

public class Chunk {
	private final int x;
	private final int z;
	final Map<Long, Block> blocks = new HashMap<>();
	final Set<Plugin> tickets = new HashSet<>();
	boolean loaded;

	Chunk(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getZ() {
		return z;
	}

	/** A fresh snapshot of each block entity in the chunk. */
	public BlockState[] getTileEntities() {
		return blocks.values().stream().map(Block::getState).filter(state -> state instanceof Container)
				.toArray(BlockState[]::new);
	}

	public boolean addPluginChunkTicket(Plugin plugin) {
		return tickets.add(plugin);
	}

	public boolean removePluginChunkTicket(Plugin plugin) {
		return tickets.remove(plugin);
	}
}
