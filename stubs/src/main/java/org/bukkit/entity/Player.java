// Stand-in for the Paper API: the one player, who holds every permission while op and prints what it is sent.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
	private final Server server;
	private final PlayerInventory inventory = new PlayerInventory(this);
	private Location location;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean sneaking;
	private boolean op;

	public Player(Server server, Location location) {
		this.server = server;
		this.location = location;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isOnline() {
		return true;
	}

	public World getWorld() {
		return location.world();
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	/**
	 * Permission here is just op status, unlike Paper, where non-op players also hold permissions
	 * that default to true.
	 */
	@Override
	public boolean hasPermission(String permission) {
		return op;
	}

	@Override
	public void sendMessage(Component message) {
		server.print("[chat] ", message);
	}

	@Override
	public void sendActionBar(Component message) {
		server.print("[action bar] ", message);
	}
}
