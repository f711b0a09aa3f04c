// Stand-in for the Paper API: the kind of value stored under a persistent data key.
package org.bukkit.persistence;

public record PersistentDataType<P, C>(Class<C> complexType) {
	public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);
	public static final PersistentDataType<byte[], byte[]> BYTE_ARRAY = new PersistentDataType<>(byte[].class);
}
