/*
 * Converts barrels across all Bukkit worlds a little at a time. addWorld queues each world's
 * region files and its currently loaded chunks, and tick then visits one chunk per call. Loaded
 * chunks go first, then the allocated slots of each region file in turn. Barrels are handed to
 * Conversion.prepare, and the next slot to visit in each file is stored in ScanState so a restart
 * resumes there. An error stores a failure message, which stops tick until start clears it.
 */
package io.github.quadetec.betterbarrels;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Barrel;
import org.bukkit.block.BlockState;
import org.bukkit.plugin.java.JavaPlugin;

/** Bounded, resumable world scanner that converts barrels chunk by chunk. */
final class WorldScan {
    /**
     * The key joins the world UID with the file path relative to the world folder, and is used as
     * the ScanState cursor name.
     */
    private record Region(UUID world, Path path, String key) {}

    private record Loaded(UUID world, int x, int z) {}

    private final JavaPlugin plugin;
    private final ScanState state;
    private final Conversion conversion;
    private final Queue<Region> regions = new ArrayDeque<>();
    /**
     * Chunks that were loaded when their world was added; they are visited before any region file
     * and never recorded in a cursor.
     */
    private final Queue<Loaded> loadedChunks = new ArrayDeque<>();
    private final Set<UUID> worlds = new HashSet<>();
    private Region active;
    /**
     * Per-slot flags for the active region file, where slot is the next index from 0 to 1024.
     */
    private boolean[] allocated;
    private int slot;
    private int sinceSave;
    private long chunks;
    private long converted;
    private String failure;

    WorldScan(JavaPlugin plugin, ScanState state, Conversion conversion) {
        this.plugin = plugin;
        this.state = state;
        this.conversion = conversion;
    }

    void start(boolean reset, boolean uninstall) throws IOException {
        if (reset) {
            // Every world is saved before the cursors are cleared, so chunks still held in memory
            // reach the region files that will be scanned.
            for (World world : plugin.getServer().getWorlds()) world.save();
            state.reset(uninstall);
        }
        regions.clear();
        loadedChunks.clear();
        worlds.clear();
        active = null;
        failure = null;
        chunks = converted = 0;
        for (World world : plugin.getServer().getWorlds()) addWorld(world);
        // Stores the unfinished flag even when no world was added, so a restart does not treat the
        // new run as complete.
        state.complete(false);
    }

    void addWorld(World world) throws IOException {
        if (!worlds.add(world.getUID())) return;
        state.complete(false);
        Path folder = world.getWorldFolder().toPath();
        // Covers the overworld, nether and end folders inside the world folder, skipping any that
        // are absent.
        for (Path regionFolder : new Path[] { folder.resolve("region"), folder.resolve("DIM-1/region"), folder.resolve("DIM1/region") }) {
            if (!Files.isDirectory(regionFolder)) continue;
            try (var files = Files.list(regionFolder)) {
                for (Path path : files.filter(RegionChunks::isRegion).sorted().toList()) {
                    String key = world.getUID() + "/" + folder.relativize(path);
                    // A stored cursor of 1024 marks a finished file, which is skipped; a cursor
                    // outside 0 to 1024 throws instead.
                    if (state.cursor(key) < 1024) regions.add(new Region(world.getUID(), path, key));
                }
            }
        }
        for (Chunk chunk : world.getLoadedChunks()) loadedChunks.add(new Loaded(world.getUID(), chunk.getX(), chunk.getZ()));
    }

    /** Converts every barrel tile entity in the chunk. */
    void process(Chunk chunk) throws IOException {
        for (BlockState tile : chunk.getTileEntities()) {
            if (tile instanceof Barrel barrel && conversion.prepare(barrel, state.uninstall())) converted++;
        }
    }

    /** Visits at most one chunk per call, saving progress every 128 chunks and at the end of each region file. */
    void tick() {
        // A paused or finished scan does no work until start runs again.
        if (failure != null || state.complete()) return;
        try {
            if (!loadedChunks.isEmpty()) {
                Loaded loaded = loadedChunks.remove();
                World world = plugin.getServer().getWorld(loaded.world());
                if (world == null) throw new IOException("World unloaded during scan: " + loaded.world());
                visit(world, loaded.x(), loaded.z());
                return;
            }
            if (active == null) {
                active = regions.poll();
                // With every queue empty, the worlds are saved and only then is the scan marked
                // complete.
                if (active == null) {
                    for (World world : plugin.getServer().getWorlds()) world.save();
                    state.complete(true);
                    plugin.getLogger().info("Barrel scan complete. " + status());
                    return;
                }
                allocated = RegionChunks.allocated(active.path());
                slot = state.cursor(active.key());
                sinceSave = 0;
            }
            World world = plugin.getServer().getWorld(active.world());
            if (world == null) throw new IOException("World unloaded during scan: " + active.world());
            while (slot < 1024 && !allocated[slot]) slot++;
            if (slot < 1024) {
                RegionChunks.Position pos = RegionChunks.position(active.path(), slot);
                visit(world, pos.x(), pos.z());
                slot++;
                sinceSave++;
            }
            // The world is saved before the cursor is stored, so a stored cursor never runs ahead
            // of saved chunks; after 128 visits the next slot is stored.
            if (slot == 1024 || sinceSave >= 128) {
                world.save();
                state.cursor(active.key(), slot);
                state.save();
                sinceSave = 0;
            }
            if (slot == 1024) active = null;
        } catch (IOException | RuntimeException error) {
            fail(error);
        }
    }

    private void visit(World world, int x, int z) throws IOException {
        // Only chunks this call loaded itself are asked to unload afterwards.
        boolean loaded = world.isChunkLoaded(x, z);
        Chunk chunk = world.getChunkAt(x, z, false);
        if (chunk == null) throw new IOException("Unable to load generated chunk " + x + "," + z + " in " + world.getName());
        // The plugin ticket keeps the chunk loaded while it is processed and is removed in finally
        // even if conversion throws.
        chunk.addPluginChunkTicket(plugin);
        try {
            process(chunk);
        } finally {
            chunk.removePluginChunkTicket(plugin);
            if (!loaded) world.unloadChunkRequest(x, z);
        }
        chunks++;
    }

    void fail(Exception error) {
        // Falls back to the exception's class name when it has no message.
        failure = error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
        plugin.getLogger().log(Level.SEVERE, "Barrel scan paused; do not uninstall. Fix the error, then /betterbarrels rescan", error);
    }

    String status() {
        // The count of remaining region files includes the active file as well as the queued ones.
        return "Mode: " + (state.uninstall() ? "UNINSTALL (all barrels become chests)" : "legacy migration")
                + "; " + (failure != null ? "PAUSED: " + failure : state.complete() ? "COMPLETE" : "RUNNING")
                + "; chunks visited this run: " + chunks + "; barrels converted: " + converted
                + "; region files remaining: " + (regions.size() + (active == null ? 0 : 1))
                + "; initially loaded chunks queued: " + loadedChunks.size() + ". Scope: all worlds currently loaded in Bukkit.";
    }

    boolean safeToUninstall() {
        return state.uninstall() && state.complete() && failure == null;
    }
}
