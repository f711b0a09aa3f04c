// The rules the jobs rest on: Stock's caps, stored records, region headers, scan progress and inventory room.
package io.github.quadetec.betterbarrels;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * These tests call the plugin's classes directly, with no Console. Only the storage test builds a
 * Server, and it discards the output.
 */
class RulesTest {
	private static final ItemStack GEM = new ItemStack(Material.DIAMOND, 1, "Gem");

	@TempDir
	Path folder;

	@Test
	void stockCapsAndRefusals() {
		Stock stock = new Stock(GEM, 2000);
		// 2000 stored leaves room for 48 of 64 under the 2048 cap; a full stock takes none.
		assertEquals(48, stock.insert(GEM.asQuantity(64), 64));
		assertEquals(0, stock.insert(GEM, 1));
		assertEquals(0, new Stock(GEM, 1).insert(new ItemStack(Material.DIAMOND, 1), 1));
		assertThrows(IllegalArgumentException.class, () -> new Stock(GEM, 2049));
		assertThrows(IllegalArgumentException.class, () -> new Stock(null, 1));
		// 40 pearls with a stack size of 16: take(64) gives 16, leaving 24, listed as stacks of 16
		// and 8.
		Stock pearls = new Stock(new ItemStack(Material.ENDER_PEARL, 1), 40);
		assertEquals(16, pearls.take(64).getAmount());
		assertEquals(List.of(16, 8), pearls.stacks().stream().map(ItemStack::getAmount).toList());
		// These take 16 and then the last 8, so take(1) on the empty stock gives null.
		pearls.take(16);
		pearls.take(16);
		assertNull(pearls.take(1));
		// An empty stock accepts a different item.
		assertEquals(1, pearls.insert(GEM, 1));
	}

	@Test
	void barrelStorageRefusesCorruptRecords() {
		Block block = new Server(folder, line -> { }).createWorld("world").getBlockAt(0, 64, 0);
		block.setType(Material.BARREL, false);
		BarrelStorage storage = new BarrelStorage(ItemStack::deserializeBytes, ItemStack::serializeAsBytes);
		Barrel barrel = (Barrel) block.getState();
		// A count of 5 with no stored item throws, while a count of 0 with an item reads as empty.
		barrel.getPersistentDataContainer().set(BarrelStorage.COUNT, PersistentDataType.INTEGER, 5);
		assertThrows(IllegalStateException.class, () -> storage.read(barrel));
		barrel.getPersistentDataContainer().set(BarrelStorage.COUNT, PersistentDataType.INTEGER, 0);
		barrel.getPersistentDataContainer().set(BarrelStorage.ITEM, PersistentDataType.BYTE_ARRAY, GEM.serializeAsBytes());
		assertEquals(0, storage.read(barrel).count());
		// Once the block is stone, the barrel snapshot can no longer be written.
		block.setType(Material.STONE, false);
		assertThrows(IllegalStateException.class, () -> storage.write(barrel, new Stock(GEM, 1)));
	}

	@Test
	void regionHeadersAndPositions() throws IOException {
		Path region = folder.resolve("r.-1.0.mca");
		// 4000 bytes cannot hold the 4096-byte location header.
		Files.write(region, new byte[4000]);
		assertThrows(IOException.class, () -> RegionChunks.allocated(region));
		// Each entry holds the sector offset above its low byte and the sector count in it. 0x201
		// is offset 2 for 1 sector; the entry at byte 8 is offset 2 for 0 sectors, and this header
		// is refused.
		ByteBuffer header = ByteBuffer.allocate(4096).putInt(0, 0x201).putInt(8, 0x200);
		Files.write(region, header.array());
		assertThrows(IOException.class, () -> RegionChunks.allocated(region));
		Files.write(region, header.putInt(8, 0).array());
		// With that entry cleared, chunk 0 counts as allocated and chunk 1 does not.
		assertArrayEquals(new boolean[] { true, false }, Arrays.copyOf(RegionChunks.allocated(region), 2));
		// Region x −1 starts at chunk −32; index 33 is column 1 of row 1, giving (−31, 1). Index
		// 1024 lies past the 1024 slots.
		assertEquals(new RegionChunks.Position(-31, 1), RegionChunks.position(region, 33));
		assertThrows(IllegalArgumentException.class, () -> RegionChunks.position(region, 1024));
	}

	@Test
	void scanStateRefusesInvalidModeAndCursor() throws IOException {
		Path file = folder.resolve("migration.properties");
		Files.writeString(file, "mode=sideways\n");
		assertThrows(IOException.class, () -> new ScanState(file));
		// A stored cursor of 1025 loads, but reading it throws.
		Files.writeString(file, "region.a=1025\n");
		ScanState state = new ScanState(file);
		assertThrows(IllegalStateException.class, () -> state.cursor("a"));
		state.cursor("b", 7);
		state.save();
		assertEquals(7, new ScanState(file).cursor("b"));
	}

	@Test
	void roomIsCappedByStackAndLimit() {
		Inventory inventory = new Inventory(3, null);
		// Room is 4 in the slot of 60 plus 64 in the empty slot, with none in the overfull 70,
		// giving 68; the limit caps it at 64 when lower.
		inventory.setContents(new ItemStack[] { GEM.asQuantity(60), null, GEM.asQuantity(70) });
		assertEquals(64, BarrelListener.room(inventory, GEM, 64));
		assertEquals(68, BarrelListener.room(inventory, GEM, 100));
		// Pearls fit only the empty slot, at their stack size of 16.
		assertEquals(16, BarrelListener.room(inventory, new ItemStack(Material.ENDER_PEARL, 1), 64));
	}
}
