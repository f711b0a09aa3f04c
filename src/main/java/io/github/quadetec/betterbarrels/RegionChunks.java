/*
 * Reads Minecraft region files named r.X.Z.mca to tell which of their 1024 chunk slots hold data,
 * and which chunk coordinates a slot stands for. allocated checks the 4096-byte location header,
 * and position maps a slot index back to chunk coordinates using the file name.
 */
package io.github.quadetec.betterbarrels;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RegionChunks {
	private static final Pattern NAME = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca");

	record Position(int x, int z) {
	}

	static boolean isRegion(Path path) {
		return NAME.matcher(path.getFileName().toString()).matches();
	}

	static boolean[] allocated(Path path) throws IOException {
		// Read the complete header and validate every allocation entry.
		ByteBuffer header = ByteBuffer.allocate(4096);
		try (FileChannel file = FileChannel.open(path, StandardOpenOption.READ)) {
			while (header.hasRemaining()) {
				if (file.read(header) < 0) {
					throw new IOException("Truncated region header: " + path);
				}
			}
		}
		header.flip();
		boolean[] result = new boolean[1024];
		for (int slot = 0; slot < result.length; slot++) {
			int location = header.getInt();
			// Each 4-byte entry holds a sector offset in its upper 24 bits and a sector count in
			// the low byte. Zero means empty. Any other entry must start at sector 2 or later,
			// past the two header sectors, and cover at least one sector. Example: 0x00000201 is
			// offset 2, count 1, so it is allocated.
			if (location != 0 && (location >>> 8 < 2 || (location & 0xff) == 0)) {
				throw new IOException("Invalid chunk allocation at slot " + slot + " in " + path);
			}
			result[slot] = location >>> 8 >= 2 && (location & 0xff) != 0;
		}
		return result;
	}

	static Position position(Path path, int slot) {
		Matcher match = NAME.matcher(path.getFileName().toString());
		if (!match.matches() || slot < 0 || slot >= 1024) {
			throw new IllegalArgumentException("Invalid region path or slot: " + path + " / " + slot);
		}
		// Slots run x-first in rows of 32. Slot 33 in r.-1.0.mca gives x = -32 + 1 = -31 and z = 0
		// + 1 = 1. Exact arithmetic throws on overflow instead of wrapping.
		int x = Math.addExact(Math.multiplyExact(Integer.parseInt(match.group(1)),
				32), slot % 32);
		int z = Math.addExact(Math.multiplyExact(Integer.parseInt(match.group(2)),
				32), slot / 32);
		return new Position(x, z);
	}

	private RegionChunks() {
	}
}
