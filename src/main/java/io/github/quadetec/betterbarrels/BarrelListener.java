/*
 * Turns vanilla barrels into single-item bulk stores that work through right-clicks, and blocks
 * every other way of reaching or destroying what they hold. On a right-click, Conversion may first
 * replace the barrel with a chest. This happens when the barrel holds vanilla items or uninstall
 * mode is on. Otherwise the Stock is read from BarrelStorage, changed and written back before the
 * player's inventory is touched. Opening, hopper moves, explosions and fire are cancelled
 * outright, and breaking is refused while anything is stored. Chunk and world loads feed
 * WorldScan, and every caught failure goes through report, so the scan records it.
 */
package io.github.quadetec.betterbarrels;

import java.io.IOException;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

final class BarrelListener implements Listener {
	private final JavaPlugin plugin;
	private final BarrelStorage storage;
	private final Conversion conversion;
	private final ScanState state;
	private final WorldScan scan;

	BarrelListener(JavaPlugin plugin, BarrelStorage storage, Conversion conversion, ScanState state,
			WorldScan scan) {
		this.plugin = plugin;
		this.storage = storage;
		this.conversion = conversion;
		this.state = state;
		this.scan = scan;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void interact(PlayerInteractEvent event) {
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null
				|| event.getClickedBlock().getType() != Material.BARREL) {
			return;
		}
		// Read before cancelling, because setCancelled(true) itself sets the block result to DENY.
		// Only a denial from an earlier handler returns here.
		boolean denied = event.useInteractedBlock() == Event.Result.DENY;
		// Cancelled even for off-hand clicks, so vanilla never opens the barrel GUI or uses the
		// held item against it.
		event.setCancelled(true);
		// Only the main-hand event continues, so one click acts once.
		if (denied || event.getHand() != EquipmentSlot.HAND) {
			return;
		}
		Player player = event.getPlayer();
		Barrel barrel = (Barrel) event.getClickedBlock().getState();
		try {
			// True means the block is now a chest, so this stale Barrel state must not be read or
			// written any further.
			if (conversion.prepare(barrel, state.uninstall())) {
				player.sendMessage("This barrel was converted safely to a chest. Click it again to open.");
				return;
			}
			if (barrel.isLocked()) {
				player.sendMessage("This barrel is locked. An administrator must unlock it before use.");
				return;
			}
			if (player.getGameMode() == GameMode.SPECTATOR) {
				return;
			}
			Stock stock = storage.read(barrel);
			ItemStack hand = player.getInventory().getItemInMainHand();
			if (!hand.isEmpty()) {
				// Sneaking offers the whole held stack, otherwise one item. The result is how many
				// were accepted, and 0 leads to the message below.
				int accepted = stock.insert(hand, player.isSneaking() ? hand.getAmount() : 1);
				if (accepted == 0) {
					player.sendActionBar(Component.text(
							"Barrel full or item does not match (including item data)."));
					return;
				}
				// The barrel is saved before the hand shrinks, so a failed write throws and leaves
				// the held item untouched.
				storage.write(barrel, stock);
				// Example: holding 64 with 40 accepted leaves a stack of 24 in hand.
				player.getInventory().setItemInMainHand(hand.asQuantity(hand.getAmount() - accepted));
			} else if (stock.count() > 0) {
				// Sneaking asks for one full stack of the stored item, otherwise a single item.
				// room then caps the request to what the inventory can take.
				int requested = player.isSneaking() ? stock.type().getMaxStackSize() : 1;
				int room = room(player.getInventory(), stock.type(), requested);
				if (room == 0) {
					player.sendActionBar(Component.text("Your inventory is full."));
					return;
				}
				ItemStack taken = stock.take(room);
				// Written before the items are handed out. Any addItem leftovers are dropped at
				// the player's feet rather than lost.
				storage.write(barrel, stock);
				for (ItemStack leftover : player.getInventory().addItem(taken).values()) {
					player.getWorld().dropItemNaturally(player.getLocation(), leftover);
				}
			}
			// Shown after an insert, a take, or an empty-handed click on an empty barrel.
			player.sendActionBar(Component.text(stock.count() + " / " + Stock.CAPACITY + " ")
					.append(stock.count() == 0 ? Component.text("(empty)") : stock.type().displayName()));
		} catch (IOException | RuntimeException error) {
			report(error);
			player.sendMessage(
					"Barrel operation failed. Your administrator must check the server log and conversion backups.");
		}
	}

	/**
	 * Counts how many more items similar to type fit in the storage slots. Each slot is capped by
	 * both the item's and the inventory's stack limit, and the count stops early once limit is
	 * reached. Example: limit 64, a slot holding 60 of a 64-stack item, then an empty slot gives 4
	 * + 64, returned as 64.
	 */
	static int room(Inventory inventory, ItemStack type, int limit) {
		int result = 0;
		for (ItemStack item : inventory.getStorageContents()) {
			if (item == null || item.isEmpty()) {
				result += Math.min(type.getMaxStackSize(), inventory.getMaxStackSize());
			} else if (item.isSimilar(type)) {
				// Math.max keeps a slot already above the cap from subtracting space.
				result += Math.max(0, Math.min(type.getMaxStackSize(), inventory.getMaxStackSize()) - item.getAmount());
			}
			if (result >= limit) {
				return limit;
			}
		}
		return result;
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void open(InventoryOpenEvent event) {
		// Every barrel view is cancelled, so the vanilla barrel inventory is never used by
		// players.
		if (event.getInventory().getHolder() instanceof Barrel) {
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void move(InventoryMoveItemEvent event) {
		// Blocks hopper-style transfers both into and out of barrels.
		if (event.getSource().getHolder() instanceof Barrel
				|| event.getDestination().getHolder() instanceof Barrel) {
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void breakBlock(BlockBreakEvent event) {
		if (!(event.getBlock().getState() instanceof Barrel barrel)) {
			return;
		}
		try {
			// Vanilla slots count too, so a barrel still holding legacy items cannot be broken
			// before it is converted.
			if (!barrel.getInventory().isEmpty() || storage.read(barrel).count() > 0) {
				event.setCancelled(true);
				event.getPlayer().sendMessage(
						"Empty this barrel before breaking it, or use /betterbarrels uninstall confirm.");
			}
		} catch (RuntimeException error) {
			// Corrupt stored data cancels the break rather than letting the block and its record
			// vanish.
			event.setCancelled(true);
			report(error);
		}
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void place(BlockPlaceEvent event) {
		if (!(event.getBlockPlaced().getState() instanceof Barrel barrel)) {
			return;
		}
		// Conversion is deferred one tick after the final MONITOR stage, and the block state is
		// read again then. This way a block that stopped being a barrel in between is skipped.
		plugin.getServer().getScheduler().runTask(plugin, () -> {
			if (event.getBlockPlaced().getState() instanceof Barrel current) {
				try {
					// Gives a fresh barrel an empty managed record, or turns it into a chest when
					// uninstall mode is on.
					conversion.prepare(current, state.uninstall());
				} catch (IOException | RuntimeException error) {
					report(error);
				}
			}
		});
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void explosion(EntityExplodeEvent event) {
		// Barrels are removed from the blast list, so they survive while nearby blocks still
		// break.
		event.blockList().removeIf(block -> block.getType() == Material.BARREL);
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void explosion(BlockExplodeEvent event) {
		event.blockList().removeIf(block -> block.getType() == Material.BARREL);
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void burn(BlockBurnEvent event) {
		if (event.getBlock().getType() == Material.BARREL) {
			event.setCancelled(true);
		}
	}

	@EventHandler
	public void chunk(ChunkLoadEvent event) {
		try {
			// Errors are logged and recorded rather than rethrown, so the chunk load itself
			// continues.
			scan.process(event.getChunk());
		} catch (IOException | RuntimeException error) {
			report(error);
		}
	}

	@EventHandler
	public void world(WorldLoadEvent event) {
		try {
			scan.addWorld(event.getWorld());
		} catch (IOException | RuntimeException error) {
			report(error);
		}
	}

	/**
	 * Marks the scan as failed before logging, so later status checks see the error.
	 */
	private void report(Exception error) {
		scan.fail(error);
		plugin.getLogger().log(Level.SEVERE, "BetterBarrels operation failed; data was not silently discarded",
				error);
	}
}
