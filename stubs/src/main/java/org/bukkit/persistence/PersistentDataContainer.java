// Stand-in for the Paper API: a block entity's typed values by namespaced key.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
	private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

	public boolean has(NamespacedKey key) {
		return values.containsKey(key);
	}

	/** Null when the key is absent; a value of another type throws. */
	public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
		return type.complexType().cast(values.get(key));
	}

	public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
		values.put(key, value);
	}

	public void remove(NamespacedKey key) {
		values.remove(key);
	}

	public void copyTo(PersistentDataContainer other) {
		other.values.putAll(values);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		values.forEach((key, value) -> text.append(text.length() == 0 ? "" : ", ").append(key).append('=')
				.append(value instanceof byte[] bytes ? bytes.length + " bytes" : value));
		return text.toString();
	}
}
