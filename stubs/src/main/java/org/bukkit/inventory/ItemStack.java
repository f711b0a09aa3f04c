// Stand-in for the Paper API: an immutable stack of one material, an amount and an optional custom name.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

public class ItemStack implements Cloneable {
	private final Material type;
	private final int amount;
	private final String name;

	public ItemStack(Material type, int amount) {
		this(type, amount, null);
	}

	public ItemStack(Material type, int amount, String name) {
		this.type = type;
		this.amount = amount;
		this.name = name;
	}

	public int getAmount() {
		return amount;
	}

	public boolean isEmpty() {
		return type == Material.AIR || amount <= 0;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	public ItemStack asOne() {
		return asQuantity(1);
	}

	/** A copy of the given amount; 0 or less gives an empty stack. */
	public ItemStack asQuantity(int amount) {
		return amount <= 0 ? new ItemStack(Material.AIR, 0) : new ItemStack(type, amount, name);
	}

	@Override
	public ItemStack clone() {
		return new ItemStack(type, amount, name);
	}

	/** Equal in all but the amount. */
	public boolean isSimilar(ItemStack other) {
		return other != null && type == other.type && Objects.equals(name, other.name);
	}

	public Component displayName() {
		return Component.text("[" + (name == null ? type.name().toLowerCase() : name) + "]");
	}

	/**
	 * Paper writes the item as NBT with its data version; this stub writes only the material name,
	 * the amount and the custom name, so the bytes of the two cannot be read by each other.
	 */
	public byte[] serializeAsBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			out.writeUTF(type.name());
			out.writeInt(amount);
			out.writeBoolean(name != null);
			if (name != null) {
				out.writeUTF(name);
			}
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		}
		return bytes.toByteArray();
	}

	public static ItemStack deserializeBytes(byte[] bytes) {
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
			return new ItemStack(Material.valueOf(in.readUTF()), in.readInt(), in.readBoolean() ? in.readUTF() : null);
		} catch (IOException error) {
			throw new UncheckedIOException(error);
		}
	}

	@Override
	public String toString() {
		return amount + " " + type.name().toLowerCase() + (name == null ? "" : " \"" + name + "\"");
	}
}
