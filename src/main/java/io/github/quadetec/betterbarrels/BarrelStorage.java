/*
 * Keeps a barrel's bulk contents in its persistent data container as a count plus one serialized
 * item, using encode and decode functions supplied by the caller. Having the count key alone is
 * what makes a barrel managed.
 */
package io.github.quadetec.betterbarrels;

import java.util.function.Function;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Barrel;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

final class BarrelStorage {
	static final NamespacedKey COUNT = new NamespacedKey("betterbarrels", "count");
	static final NamespacedKey ITEM = new NamespacedKey("betterbarrels", "item");
	private final Function<byte[], ItemStack> decode;
	private final Function<ItemStack, byte[]> encode;

	BarrelStorage(Function<byte[], ItemStack> decode, Function<ItemStack, byte[]> encode) {
		this.decode = decode;
		this.encode = encode;
	}

	boolean managed(Barrel barrel) {
		return barrel.getPersistentDataContainer().has(COUNT);
	}

	/**
	 * Unmanaged barrels read as an empty stock. A missing count, or a positive count without item
	 * bytes, throws instead of guessing. A count of 0 with item bytes still present decodes the
	 * item.
	 */
	Stock read(Barrel barrel) {
		PersistentDataContainer pdc = barrel.getPersistentDataContainer();
		if (!managed(barrel)) {
			return new Stock(null, 0);
		}
		Integer count = pdc.get(COUNT, PersistentDataType.INTEGER);
		byte[] item = pdc.get(ITEM, PersistentDataType.BYTE_ARRAY);
		if (count == null || (count > 0 && item == null)) {
			throw new IllegalStateException("Corrupt BetterBarrels data at " + barrel.getLocation());
		}
		return new Stock(item == null ? null : decode.apply(item), count);
	}

	void write(Barrel barrel, Stock stock) {
		PersistentDataContainer pdc = barrel.getPersistentDataContainer();
		pdc.set(COUNT, PersistentDataType.INTEGER, stock.count());
		// An empty stock removes the item bytes, so no item stays recorded next to a count of 0.
		if (stock.count() == 0) {
			pdc.remove(ITEM);
		} else {
			pdc.set(ITEM, PersistentDataType.BYTE_ARRAY, encode.apply(stock.type()));
		}
		// update(false, false) writes the snapshot back without forcing the block type or applying
		// physics. A false result means the block no longer matches, and the write is reported as
		// failed.
		if (!barrel.update(false, false)) {
			throw new IllegalStateException("Cannot save BetterBarrels data at " + barrel.getLocation());
		}
	}
}
