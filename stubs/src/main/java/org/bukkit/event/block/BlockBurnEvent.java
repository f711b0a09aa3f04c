// Stand-in for the Paper API: fire is about to destroy a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockBurnEvent extends Event {
	private final Block block;

	public BlockBurnEvent(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}
}
