// Stand-in for the Paper API: a world kept in memory whose save and chunk unloads write region files with a real location header.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;

public class World {
	private final Server server;
	private final String name;
	private final File folder;
	private final UUID uid = UUID.randomUUID();
	/** Every generated chunk, loaded or not, by packed chunk coordinates. */
	private final Map<Long, Chunk> chunks = new HashMap<>();

	World(Server server, String name, File folder) {
		this.server = server;
		this.name = name;
		this.folder = folder;
		// Chunks live only in memory, so region files left by an earlier run would name chunks this
		// world never generated.
		File[] stale = new File(folder, "region").listFiles();
		for (File file : stale == null ? new File[0] : stale) {
			file.delete();
		}
	}

	public UUID getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public File getWorldFolder() {
		return folder;
	}

	public Chunk[] getLoadedChunks() {
		return chunks.values().stream().filter(chunk -> chunk.loaded).toArray(Chunk[]::new);
	}

	public boolean isChunkLoaded(int x, int z) {
		Chunk chunk = chunks.get(key(x, z));
		return chunk != null && chunk.loaded;
	}

	/** Loads a generated chunk, firing ChunkLoadEvent; a chunk never generated is made only when generate is true. */
	public Chunk getChunkAt(int x, int z, boolean generate) {
		Chunk chunk = chunks.get(key(x, z));
		if (chunk == null) {
			if (!generate) {
				return null;
			}
			chunk = new Chunk(x, z);
			chunks.put(key(x, z), chunk);
		}
		if (!chunk.loaded) {
			chunk.loaded = true;
			server.getPluginManager().callEvent(new ChunkLoadEvent(chunk));
		}
		return chunk;
	}

	/** The block at these coordinates, loading (or generating) its chunk first. */
	public Block getBlockAt(int x, int y, int z) {
		return getChunkAt(x >> 4, z >> 4, true).blocks.computeIfAbsent(((long) y << 8) | (x & 15) << 4 | z & 15,
				unused -> new Block(this, x, y, z));
	}

	/** Unloads the chunk at once unless a plugin ticket holds it, and saves its region file. */
	public boolean unloadChunkRequest(int x, int z) {
		Chunk chunk = chunks.get(key(x, z));
		if (chunk == null || !chunk.loaded || !chunk.tickets.isEmpty()) {
			return false;
		}
		chunk.loaded = false;
		writeRegion(x >> 5, z >> 5);
		return true;
	}

	public void save() {
		chunks.values().stream().map(chunk -> key(chunk.getX() >> 5, chunk.getZ() >> 5)).distinct()
				.forEach(region -> writeRegion((int) (region >> 32), (int) (long) region));
	}

	public void dropItemNaturally(Location location, ItemStack item) {
		server.print("[" + name + "] dropped " + item + " at " + location);
	}

	/**
	 * Writes r.X.Z.mca: a 4096-byte location header whose entry for each generated chunk gives its
	 * own one-sector slot from sector 2 on, a 4096-byte timestamp table, then the sectors. The
	 * chunks' contents stay in memory, so the sectors are left empty.
	 */
	private void writeRegion(int regionX, int regionZ) {
		List<Chunk> inRegion = chunks.values().stream()
				.filter(chunk -> chunk.getX() >> 5 == regionX && chunk.getZ() >> 5 == regionZ).toList();
		ByteBuffer file = ByteBuffer.allocate(8192 + 4096 * inRegion.size());
		for (int sector = 0; sector < inRegion.size(); sector++) {
			Chunk chunk = inRegion.get(sector);
			file.putInt(((chunk.getX() & 31) + (chunk.getZ() & 31) * 32) * 4, (2 + sector) << 8 | 1);
		}
		try {
			Path path = folder.toPath().resolve("region/r." + regionX + "." + regionZ + ".mca");
			Files.createDirectories(path.getParent());
			Files.write(path, file.array());
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		}
	}

	private static long key(int x, int z) {
		return (long) x << 32 | z & 0xffffffffL;
	}

	@Override
	public String toString() {
		return name;
	}
}
