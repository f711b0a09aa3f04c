// Stand-in for the Paper API: a player clicks a block with one hand; cancelling denies the block's use.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends Event {
	private final Player player;
	private final Action action;
	private final Block clicked;
	private final EquipmentSlot hand;
	private Result useInteractedBlock = Result.DEFAULT;

	public PlayerInteractEvent(Player player, Action action, Block clicked, EquipmentSlot hand) {
		this.player = player;
		this.action = action;
		this.clicked = clicked;
		this.hand = hand;
	}

	public Player getPlayer() {
		return player;
	}

	public Action getAction() {
		return action;
	}

	public Block getClickedBlock() {
		return clicked;
	}

	public EquipmentSlot getHand() {
		return hand;
	}

	public Result useInteractedBlock() {
		return useInteractedBlock;
	}

	@Override
	public boolean isCancelled() {
		return useInteractedBlock == Result.DENY;
	}

	@Override
	public void setCancelled(boolean cancel) {
		// Only the block's use is set here; Paper's setCancelled also sets the item-in-hand use to
		// DENY, or from DENY back to DEFAULT.
		useInteractedBlock = cancel ? Result.DENY : Result.DEFAULT;
	}
}
