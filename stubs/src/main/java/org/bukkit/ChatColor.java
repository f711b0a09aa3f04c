// Stand-in for the Paper API: legacy section-sign colour codes.
package org.bukkit;

public enum ChatColor {
	GOLD('6'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	/** Turns altChar followed by a colour or format code (0-9, a-f, k-o, r) into the section-sign form. */
	public static String translateAlternateColorCodes(char altChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == altChar && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(chars[i + 1]) >= 0) {
				chars[i] = '\u00a7';
				chars[i + 1] = Character.toLowerCase(chars[i + 1]);
			}
		}
		return new String(chars);
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
