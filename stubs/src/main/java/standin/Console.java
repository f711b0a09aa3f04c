// The stand-in server's console: loads a plugin jar into the stand-in Paper server and lets a person act as the console and as one player.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class Console {
	private static final String VERBS = "Verbs: betterbarrels <args> | help BetterBarrels | /betterbarrels <args> "
			+ "| /help BetterBarrels | tab /betterbarrels <words> | op | gamemode <mode> | sneak "
			+ "| give <material> <amount> [name] | clear | inv | place <x> <y> <z> <material> [facing] "
			+ "| click, open, break, burn, look <x> <y> <z> | explode <x> <y> <z> [block] "
			+ "| hopper <x> <y> <z> <material> <amount> | lock <x> <y> <z> <key> | name <x> <y> <z> <text> "
			+ "| tick <n> | unload | world <name> | disable | enable";

	private final Server server;
	private final ClassLoader loader;
	private final Player player;
	private Plugin plugin;

	/** Loads the world "world", then the plugin whose plugin.yml the loader holds. */
	public Console(Server server, ClassLoader loader) throws Exception {
		this.server = server;
		this.loader = loader;
		player = new Player(server, new Location(server.createWorld("world"), 0.5, 64, 0.5));
		plugin = server.getPluginManager().loadPlugin(loader);
	}

	/** Arguments: the plugin jar and the run folder; reads verbs from standard input until it ends. */
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: java -jar paper-standin.jar <plugin jar> <run folder>");
			System.exit(2);
		}
		Console console = new Console(new Server(Path.of(args[1]), System.out::println),
				new URLClassLoader(new URL[] { Path.of(args[0]).toUri().toURL() }, Console.class.getClassLoader()));
		System.out.println(VERBS);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = input.readLine()) != null;) {
			console.run(line);
		}
		console.server.getWorlds().forEach(World::save);
		console.server.getPluginManager().disablePlugin(console.plugin);
	}

	public void run(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
				case "op" -> player.setOp(!player.isOp());
				case "gamemode" -> player.setGameMode(GameMode.valueOf(words[1].toUpperCase()));
				case "sneak" -> player.setSneaking(!player.isSneaking());
				case "give" -> player.getInventory().addItem(new ItemStack(material(words[1]), Integer.parseInt(words[2]),
						words.length > 3 ? rest(line, 3) : null)).values().forEach(left -> server.print("No room for " + left));
				case "clear" -> player.getInventory().clear();
				case "inv" -> print("Inventory", player.getInventory());
				case "place" -> place(block(words), material(words[4]),
						words.length > 5 ? BlockFace.valueOf(words[5].toUpperCase()) : BlockFace.NORTH);
				case "click" -> click(block(words));
				case "open" -> open(container(words).getInventory());
				case "hopper" -> hopper(container(words).getInventory(),
						new ItemStack(material(words[4]), Integer.parseInt(words[5])));
				case "break" -> destroy(new BlockBreakEvent(block(words), player), List.of(block(words)));
				case "burn" -> destroy(new BlockBurnEvent(block(words)), List.of(block(words)));
				case "explode" -> explode(block(words), words.length > 4);
				case "lock" -> {
					Container container = container(words);
					container.setLock(rest(line, 4));
					container.update(false, false);
				}
				case "name" -> {
					Container container = container(words);
					container.customName(Component.text(rest(line, 4)));
					container.update(false, false);
				}
				case "look" -> look(block(words));
				case "tick" -> {
					for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) {
						server.tick();
					}
				}
				case "unload" -> {
					World world = player.getWorld();
					world.save();
					for (Chunk chunk : world.getLoadedChunks()) {
						world.unloadChunkRequest(chunk.getX(), chunk.getZ());
					}
					server.print("Loaded chunks left: " + world.getLoadedChunks().length);
				}
				case "world" -> player.teleport(new Location(server.createWorld(words[1]), 0.5, 64, 0.5));
				case "disable" -> server.getPluginManager().disablePlugin(plugin);
				case "enable" -> {
					server.getPluginManager().disablePlugin(plugin);
					plugin = server.getPluginManager().loadPlugin(loader);
				}
				case "tab" -> server.print("[tab] " + server.tabComplete(player, line.substring(line.indexOf('/') + 1)));
				default -> {
					if (!(line.startsWith("/") ? server.dispatchCommand(player, line.substring(1))
							: server.dispatchCommand(server.getConsoleSender(), line))) {
						server.print("Unknown command or verb. " + VERBS);
					}
				}
			}
		} catch (Exception error) {
			server.print("Error: " + error);
		}
	}

	private void place(Block block, Material type, BlockFace facing) {
		BlockState before = block.getState();
		BlockData data = type.createBlockData();
		if (data instanceof Directional directional) {
			directional.setFacing(facing);
		}
		block.setBlockData(data, true);
		BlockPlaceEvent event = new BlockPlaceEvent(block);
		call(event);
		if (event.isCancelled()) {
			before.update(true, false);
			server.print("Placing was cancelled");
		}
	}

	/** The main-hand event, then the off-hand one; the container opens unless the main hand's use was denied. */
	private void click(Block block) {
		PlayerInteractEvent main = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND);
		call(main);
		call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.OFF_HAND));
		if (main.useInteractedBlock() != Event.Result.DENY && block.getState() instanceof Container container) {
			open(container.getInventory());
		}
	}

	private void open(Inventory inventory) {
		InventoryOpenEvent event = new InventoryOpenEvent(inventory);
		call(event);
		if (event.isCancelled()) {
			server.print("Opening was cancelled");
		} else {
			print("Opened", inventory);
		}
	}

	private void hopper(Inventory destination, ItemStack item) {
		// Paper passes the inventory the item leaves as the source; here the source is a new empty
		// five-slot inventory with no holder, and the item is added to the destination without
		// being taken from anywhere.
		InventoryMoveItemEvent event = new InventoryMoveItemEvent(new Inventory(5, null), destination);
		call(event);
		if (event.isCancelled()) {
			server.print("Hopper move was cancelled");
		} else {
			destination.addItem(item).values().forEach(left -> server.print("No room for " + left));
			print("Moved in", destination);
		}
	}

	/** The blocks within 1 of the point, air left out, blow up as the event's blockList then says. */
	private void explode(Block center, boolean byBlock) {
		// A Paper explosion reaches as far as its power and the blocks' resistance allow; this one
		// takes every non-air block of the 3 by 3 by 3 cube around the point, so at most 27
		// blocks.
		List<Block> blocks = new ArrayList<>();
		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				for (int z = -1; z <= 1; z++) {
					Block block = center.getWorld().getBlockAt(center.getX() + x, center.getY() + y, center.getZ() + z);
					if (block.getType() != Material.AIR) {
						blocks.add(block);
					}
				}
			}
		}
		destroy(byBlock ? new BlockExplodeEvent(blocks) : new EntityExplodeEvent(blocks), blocks);
	}

	private void destroy(Event event, List<Block> blocks) {
		call(event);
		if (event.isCancelled()) {
			server.print(event.getClass().getSimpleName() + " was cancelled");
			return;
		}
		for (Block block : blocks) {
			server.print("Destroyed " + block.getBlockData() + " at " + block.getLocation());
			// Blocks become air with nothing dropped, so a destroyed container's contents vanish
			// rather than spill out as they would on a Paper server.
			block.setType(Material.AIR, true);
		}
	}

	private void look(Block block) {
		String text = block.getBlockData() + " at " + block.getLocation();
		if (block.getState() instanceof Container container) {
			text += "; name: " + (container.customName() == null ? "none"
					: PlainTextComponentSerializer.plainText().serialize(container.customName()))
					+ "; lock: " + container.getLock() + "; data: {" + container.getPersistentDataContainer() + "}";
			print(text, container.getInventory());
		} else {
			server.print(text);
		}
	}

	private void print(String label, Inventory inventory) {
		List<String> slots = new ArrayList<>();
		ItemStack[] items = inventory.getContents();
		for (int slot = 0; slot < items.length; slot++) {
			if (items[slot] != null && !items[slot].isEmpty()) {
				slots.add(slot + ": " + items[slot]);
			}
		}
		server.print(label + "; contents: " + (slots.isEmpty() ? "empty" : String.join(", ", slots)));
	}

	private void call(Event event) {
		server.getPluginManager().callEvent(event);
	}

	private Block block(String[] words) {
		return player.getWorld().getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
				Integer.parseInt(words[3]));
	}

	private Container container(String[] words) {
		if (block(words).getState() instanceof Container container) {
			return container;
		}
		throw new IllegalArgumentException("No container at that block");
	}

	private static Material material(String name) {
		return Material.valueOf(name.toUpperCase());
	}

	private static String rest(String line, int skipped) {
		return line.trim().split("\\s+", skipped + 1)[skipped];
	}
}
