// Stand-in for the Paper API: a snapshot of a container block with its persistent data, name, lock and contents.
package org.bukkit.block;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

public class Container extends BlockState {
	private final PersistentDataContainer persistentData = new PersistentDataContainer();
	private Component customName;
	private String lock;
	private final Inventory snapshotInventory;

	Container(Block block) {
		super(block);
		block.persistentData.copyTo(persistentData);
		customName = block.customName;
		lock = block.lock;
		snapshotInventory = new Inventory(block.inventory.getSize(), this);
		snapshotInventory.setContents(block.inventory.getContents());
	}

	public PersistentDataContainer getPersistentDataContainer() {
		return persistentData;
	}

	public Component customName() {
		return customName;
	}

	public void customName(Component customName) {
		this.customName = customName;
	}

	public boolean isLocked() {
		return !lock.isEmpty();
	}

	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock == null ? "" : lock;
	}

	/** The block's live inventory. */
	public Inventory getInventory() {
		return block.inventory;
	}

	/** The snapshot's own copy of the contents, written to the block by update. */
	public Inventory getSnapshotInventory() {
		return snapshotInventory;
	}

	@Override
	public boolean update(boolean force, boolean applyPhysics) {
		if (!super.update(force, applyPhysics)) {
			return false;
		}
		block.persistentData = new PersistentDataContainer();
		persistentData.copyTo(block.persistentData);
		block.customName = customName;
		block.lock = lock;
		block.inventory.setContents(snapshotInventory.getContents());
		return true;
	}
}
