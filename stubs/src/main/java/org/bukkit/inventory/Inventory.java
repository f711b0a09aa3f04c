// Stand-in for the Paper API: a fixed number of item slots with Bukkit's adding rules.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.block.Block;

public class Inventory {
	final ItemStack[] items;
	private final Object holder;

	/** A block as holder stands for its current state; any other holder is returned as it is. */
	public Inventory(int size, Object holder) {
		items = new ItemStack[size];
		this.holder = holder;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	public ItemStack[] getStorageContents() {
		return getContents();
	}

	public void setContents(ItemStack[] contents) {
		System.arraycopy(contents, 0, items, 0, items.length);
	}

	public void clear() {
		Arrays.fill(items, null);
	}

	public boolean isEmpty() {
		return Arrays.stream(items).allMatch(item -> item == null || item.isEmpty());
	}

	public Object getHolder() {
		return holder instanceof Block block ? block.getState() : holder;
	}

	public int getMaxStackSize() {
		return 64;
	}

	/**
	 * Tops up similar stacks first, then fills empty slots in order, each up to the item's and the
	 * inventory's stack limit. Returns what did not fit, by the index of the stack given.
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
		HashMap<Integer, ItemStack> leftovers = new HashMap<>();
		for (int index = 0; index < stacks.length; index++) {
			ItemStack stack = stacks[index];
			int amount = stack.getAmount();
			int limit = Math.min(stack.getMaxStackSize(), getMaxStackSize());
			for (boolean similar : new boolean[] { true, false }) {
				for (int slot = 0; slot < items.length && amount > 0; slot++) {
					boolean empty = items[slot] == null || items[slot].isEmpty();
					if (similar ? !empty && items[slot].isSimilar(stack) : empty) {
						int held = empty ? 0 : items[slot].getAmount();
						int moved = Math.max(0, Math.min(amount, limit - held));
						if (moved > 0) {
							items[slot] = stack.asQuantity(held + moved);
							amount -= moved;
						}
					}
				}
			}
			if (amount > 0) {
				leftovers.put(index, stack.asQuantity(amount));
			}
		}
		return leftovers;
	}
}
