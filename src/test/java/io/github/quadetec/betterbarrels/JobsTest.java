// One test a job: each loads the plugin from the test class path into the stand-in server's console and acts as its player and console do.
package io.github.quadetec.betterbarrels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Each test gets a fresh temporary folder and a fresh Console, so nothing leaks between tests,
 * while every run call within one test acts on the same server.
 */
class JobsTest {
	@TempDir
	Path folder;
	/**
	 * Collects every printed line; run clears it first, so each call returns only what its own
	 * lines printed.
	 */
	private final List<String> output = new ArrayList<>();
	/**
	 * Stays null until the first run, so a test can write files such as migration.properties
	 * before the plugin loads.
	 */
	private Console console;

	/** Runs console lines, starting the server on the first call, and returns what they printed. */
	private String run(String... lines) throws Exception {
		output.clear();
		if (console == null) {
			console = new Console(new Server(folder, output::add), getClass().getClassLoader());
		}
		for (String line : lines) {
			console.run(line);
		}
		return String.join("\n", output);
	}

	/**
	 * Checks substrings only, in any order, and reports the whole output on failure.
	 */
	private static void assertShows(String output, String... parts) {
		for (String part : parts) {
			assertTrue(output.contains(part), () -> "Missing \"" + part + "\" in:\n" + output);
		}
	}

	@Test
	void storesAndTakesByRightClick() throws Exception {
		// Read from the expected counts: each of these two clicks stores 64 Gem, giving 64 and
		// then 128 of the 2048 cap.
		assertShows(run("place 0 64 0 barrel", "tick 1", "give diamond 64 Gem", "sneak", "click 0 64 0",
				"give diamond 64 Gem", "click 0 64 0"),
				"[action bar] 64 / 2048 [Gem]", "[action bar] 128 / 2048 [Gem]");
		// This click stores a single Gem: 129 stored and 4 of the 5 left in slot 0.
		assertShows(run("sneak", "give diamond 5 Gem", "click 0 64 0", "inv"), "129 / 2048", "0: 4 diamond \"Gem\"");
		// A diamond without the Gem name differs in item data, so it is refused.
		assertShows(run("clear", "give diamond 1", "click 0 64 0"), "does not match (including item data)");
		// This click takes one Gem out, leaving 128.
		assertShows(run("clear", "click 0 64 0", "inv"), "128 / 2048", "0: 1 diamond \"Gem\"");
		// This click takes a full stack, and look shows the remaining 64 kept under
		// betterbarrels:count.
		assertShows(run("clear", "sneak", "click 0 64 0", "inv", "look 0 64 0"), "64 / 2048", "0: 64 diamond \"Gem\"",
				"betterbarrels:count=64");
	}

	@Test
	void convertsBarrelWithVanillaItemsToChest() throws Exception {
		run("place 0 64 0 barrel east", "tick 1");
		// 28 swords exceed the chest's 27 slots, so after conversion slot 26 holds a sword and one
		// more is dropped.
		for (int sword = 0; sword < 28; sword++) {
			run("give diamond_sword 1", "click 0 64 0");
		}
		// While the plugin is disabled, the hopper adds 64 stone as plain barrel contents. After
		// re-enabling, the click converts the barrel, keeping its name, lock and east facing, and
		// the stone is dropped for lack of room.
		run("name 0 64 0 Vault", "lock 0 64 0 key", "disable", "hopper 0 64 0 stone 64", "enable");
		assertShows(run("click 0 64 0", "look 0 64 0"), "converted safely to a chest", "dropped 1 diamond_sword",
				"dropped 64 stone", "chest[facing=east,type=single]", "name: Vault; lock: key", "26: 1 diamond_sword");
		Path backups = folder.resolve("plugins/BetterBarrels/conversion-backups");
		List<String> lines;
		// orElseThrow fails the test when no backup file was written.
		try (var files = Files.walk(backups)) {
			lines = Files.readAllLines(files.filter(Files::isRegularFile).findFirst().orElseThrow());
		}
		// The 28 swords and the one stack of stone fill indices 1 to 29, after the line at index
		// 0.
		assertEquals(30, lines.size());
		assertEquals("1 diamond_sword", ItemStack.deserializeBytes(Base64.getDecoder().decode(lines.get(1))).toString());
		assertEquals("64 stone", ItemStack.deserializeBytes(Base64.getDecoder().decode(lines.get(29))).toString());
		// A locked barrel refuses insertion by click.
		assertShows(run("place 2 64 0 barrel", "tick 1", "lock 2 64 0 key", "give diamond 1", "click 2 64 0"),
				"This barrel is locked");
	}

	@Test
	void protectsBarrels() throws Exception {
		// Each explosion must destroy the stone, which is placed again in between, but never the
		// barrel. The second explosion uses the block form.
		String shown = run("place 0 64 0 barrel", "place 1 64 0 stone", "tick 1", "give diamond 1", "click 0 64 0",
				"open 0 64 0", "hopper 0 64 0 stone 1", "explode 0 65 0", "place 1 64 0 stone", "explode 0 65 0 block",
				"burn 0 64 0", "break 0 64 0");
		assertShows(shown, "1 / 2048", "Opening was cancelled", "Hopper move was cancelled", "BlockBurnEvent was cancelled",
				"Empty this barrel before breaking it", "BlockBreakEvent was cancelled");
		// Two matches split the output into three pieces.
		assertEquals(2, shown.split("Destroyed stone").length - 1);
		assertFalse(shown.contains("Destroyed barrel") || shown.contains("Opened"));
		// Taking out the one stored diamond empties the barrel, and only then may it be broken.
		assertShows(run("click 0 64 0", "break 0 64 0"), "0 / 2048 (empty)", "Destroyed barrel");
	}

	@Test
	void managesPlacedBarrelAfterOneTick() throws Exception {
		// Right after placing, the block has no data. The plugin writes its zero count on the next
		// tick.
		assertShows(run("place 0 64 0 barrel", "look 0 64 0"), "data: {}");
		assertShows(run("tick 1", "look 0 64 0"), "data: {betterbarrels:count=0}");
	}

	@Test
	void scanFindsUnloadedChunksThroughRegionFilesAndResumes() throws Exception {
		// These looks generate 200 chunks while the plugin is disabled. Chunk x runs 0 to 31 and z
		// runs 0 to 6, all in region r.0.0. The last, chunk 199, is at (7, 6), which holds the
		// barrel at 112 64 96.
		run("disable");
		for (int chunk = 0; chunk < 200; chunk++) {
			run("look " + chunk % 32 * 16 + " 64 " + chunk / 32 * 16);
		}
		run("place 112 64 96 barrel", "hopper 112 64 96 stone 5", "unload", "enable", "tick 700", "disable");
		// After 700 ticks, the saved cursor for that region file is 128.
		assertTrue(Files.readString(folder.resolve("plugins/BetterBarrels/migration.properties"))
				.contains("/region/r.0.0.mca=128"));
		// Resuming from 128 visits the remaining 200 − 128 = 72 chunks and converts the barrel,
		// the last of them.
		assertShows(run("enable", "tick 400", "betterbarrels status", "look 112 64 96"),
				"COMPLETE; chunks visited this run: 72; barrels converted: 1", "chest[facing=north");
	}

	@Test
	void uninstallConvertsEveryBarrel() throws Exception {
		// Within 25 ticks, uninstall mode has turned the loaded barrel into a chest.
		assertShows(run("place 0 64 0 barrel", "tick 1", "betterbarrels uninstall confirm", "tick 25", "look 0 64 0",
				"betterbarrels status"), "UNINSTALL MODE saved", "chest[", "Conversion complete for loaded Bukkit worlds");
		// A rescan keeps uninstall mode and sets the scan running again.
		assertShows(run("betterbarrels rescan", "betterbarrels status"), "Mode: UNINSTALL", "RUNNING");
	}

	@Test
	void refusesAndCompletesCommands() throws Exception {
		// Slash lines come from the player, whose output starts with [chat]. Without op, the
		// player is refused and gets no completions.
		assertShows(run("/betterbarrels status", "tab /betterbarrels "), "[chat] You do not have permission", "[tab] []");
		assertShows(run("op", "/betterbarrels bogus"), "[chat] /betterbarrels status | /betterbarrels uninstall confirm");
		// Completion ignores case here: Re matches only rescan.
		assertEquals("[tab] [rescan]", run("tab /betterbarrels Re"));
	}

	@Test
	void showsHelpTopicByPermission() throws Exception {
		assertFalse(run("/help BetterBarrels").contains("uninstall confirm"));
		assertShows(run("op", "/help BetterBarrels", "tick 1"), "uninstall confirm",
				"[chat] BetterBarrels: [Full guide on GitHub] [Report an issue]");
		// Without a slash the console asks, and gets the guide and issue links as plain text.
		assertShows(run("help BetterBarrels"), "Full guide: ", "Report an issue: ");
	}

	@Test
	void badMigrationStateDisablesButKeepsHelp() throws Exception {
		// The file is written before the first run, so the plugin meets the bad mode on load and
		// refuses its command, yet still serves help.
		Files.createDirectories(folder.resolve("plugins/BetterBarrels"));
		Files.writeString(folder.resolve("plugins/BetterBarrels/migration.properties"), "mode=sideways\n");
		assertShows(run("betterbarrels status", "help BetterBarrels"), "Cannot initialize BetterBarrels",
				"Unknown command", "Full guide: ");
	}
}
