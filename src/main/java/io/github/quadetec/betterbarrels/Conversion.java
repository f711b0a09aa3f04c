/*
 * Replaces a barrel with an ordinary single chest that holds everything it had, both the managed
 * stock and any vanilla inventory items. Before the block is touched, the items are written to a
 * per-world backup file. A failed replacement puts the barrel snapshot back. Items that do not fit
 * are dropped above the chest only after it is saved. prepare decides between converting and
 * merely marking the barrel managed.
 */
package io.github.quadetec.betterbarrels;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.inventory.ItemStack;

final class Conversion {
	private final BarrelStorage storage;
	private final Path backups;
	private final Function<ItemStack, byte[]> encode;

	Conversion(BarrelStorage storage, Path backups,
			Function<ItemStack, byte[]> encode) {
		this.storage = storage;
		this.backups = backups;
		this.encode = encode;
	}

	/**
	 * Without uninstall mode and with empty vanilla slots, the barrel stays and gets an empty
	 * managed record if it lacks one, and the method returns false. Otherwise the barrel is
	 * converted and true tells callers to stop using this state.
	 */
	boolean prepare(Barrel barrel, boolean uninstall) throws IOException {
		boolean legacyItems = !barrel.getInventory().isEmpty();
		if (!uninstall && !legacyItems) {
			if (!storage.managed(barrel)) {
				storage.write(barrel, new Stock(null, 0));
			}
			return false;
		}
		toChest(barrel);
		return true;
	}

	void toChest(Barrel barrel) throws IOException {
		// Managed stock comes first, as the stacks Stock returns, followed by clones of the
		// non-empty vanilla slots.
		List<ItemStack> contents = new ArrayList<>(storage.read(barrel).stacks());
		for (ItemStack item : barrel.getInventory().getContents()) {
			if (item != null && !item.isEmpty()) {
				contents.add(item.clone());
			}
		}
		// Write a backup of the contents to disk before the barrel is replaced.
		if (!contents.isEmpty()) {
			backup(barrel, contents);
		}
		// Chests cannot face up or down, so vertical barrels fall back to north. Name and lock are kept.
		Component name = barrel.customName();
		String lock = barrel.getLock();
		Block block = barrel.getBlock();
		Chest data = (Chest) Material.CHEST.createBlockData();
		data.setType(Chest.Type.SINGLE);
		// A horizontal facing is kept: an east-facing barrel gives an east-facing chest, while one
		// facing up has a y of 1 and gets north.
		data.setFacing(((org.bukkit.block.data.type.Barrel) barrel.getBlockData()).getFacing().getDirection()
				.getY() == 0 ? ((org.bukkit.block.data.type.Barrel) barrel.getBlockData()).getFacing()
				: BlockFace.NORTH);
		List<ItemStack> overflow = new ArrayList<>();
		try {
			// Both calls skip physics, so neighbours are not updated partway through the swap.
			block.setType(Material.CHEST, false);
			block.setBlockData(data, false);
			if (!(block.getState() instanceof org.bukkit.block.Chest chest)) {
				throw new IllegalStateException("Cannot create recovery chest at " + block.getLocation());
			}
			chest.customName(name);
			chest.setLock(lock);
			for (ItemStack item : contents) {
				// Whatever does not fit into the chest is dropped above it once the chest is saved.
				overflow.addAll(chest.getSnapshotInventory().addItem(item).values());
			}
			// The snapshot inventory only reaches the world on update. Until then the items exist
			// only in contents and the backup file.
			if (!chest.update(false, false)) {
				throw new IllegalStateException("Cannot save recovery chest at " + block.getLocation());
			}
		} catch (RuntimeException failure) {
			// A forced update puts the original barrel snapshot, including its stored data, back
			// over the partly placed chest.
			if (!barrel.update(true, false)) {
				failure.addSuppressed(new IllegalStateException(
						"Cannot restore original barrel; recover from conversion-backups"));
			}
			throw failure;
		}
		// Drops happen only after a successful save, so a rollback never leaves copies of the
		// items on the ground.
		for (ItemStack item : overflow) {
			block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 1.0, 0.5), item);
		}
	}

	/**
	 * Files sit under the world's UID folder and are named by block coordinates plus a random
	 * UUID. CREATE_NEW refuses to overwrite an existing file. After the header line, each line is
	 * one Base64-encoded item.
	 */
	private void backup(Barrel barrel, List<ItemStack> contents) throws IOException {
		Path directory = backups.resolve(barrel.getWorld().getUID().toString());
		Files.createDirectories(directory);
		Path target = directory.resolve(barrel.getX() + "_" + barrel.getY() + "_" + barrel.getZ() + "_"
				+ UUID.randomUUID() + ".txt");
		StringBuilder text = new StringBuilder("BetterBarrels conversion snapshot v1\n");
		for (ItemStack item : contents) {
			text.append(Base64.getEncoder().encodeToString(encode.apply(item))).append('\n');
		}
		try (FileChannel file = FileChannel.open(target, StandardOpenOption.CREATE_NEW,
				StandardOpenOption.WRITE)) {
			ByteBuffer bytes = StandardCharsets.UTF_8.encode(text.toString());
			while (bytes.hasRemaining()) {
				file.write(bytes);
			}
			// Flushes content and metadata to the device before the block is changed.
			file.force(true);
		}
	}
}
