/*
 * Keeps up to 2048 copies of one item kind as a single-item template plus a count, so callers
 * never hold the stored ItemStack itself. insert and take keep the rule that count is zero exactly
 * when type is null, and stacks rebuilds the contents as normal-sized stacks.
 */
package io.github.quadetec.betterbarrels;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/** Single-type item store holding up to CAPACITY items. */
final class Stock {
    static final int CAPACITY = 2048;
    private ItemStack type;
    private int count;

    Stock(ItemStack type, int count) {
        // A zero count may come with a null or empty type, but any positive count must name a real
        // item.
        if (count < 0 || count > CAPACITY || count > 0 && (type == null || type.isEmpty())) {
            throw new IllegalArgumentException("Invalid BetterBarrels item count or item type");
        }
        // An empty store forgets its type, so any item may be inserted next.
        this.type = count == 0 ? null : type.asOne();
        this.count = count;
    }

    ItemStack type() {
        return type == null ? null : type.clone();
    }

    int count() {
        return count;
    }

    int insert(ItemStack offered, int requested) {
        if (offered == null || offered.isEmpty() || requested <= 0) return 0;
        if (type != null && !type.isSimilar(offered)) return 0;
        // The amount is capped by the offered stack, the request and the free room: offering 64
        // when 2000 are stored accepts 48.
        int accepted = Math.min(Math.min(offered.getAmount(), requested), CAPACITY - count);
        if (accepted > 0) {
            if (type == null) type = offered.asOne();
            count += accepted;
        }
        return accepted;
    }

    ItemStack take(int requested) {
        if (count == 0 || requested <= 0) return null;
        // One call never returns more than a full stack: with 100 stored and 100 requested on a
        // 64-stack item, it returns 64 and leaves 36.
        int amount = Math.min(count, Math.min(requested, type.getMaxStackSize()));
        ItemStack result = type.asQuantity(amount);
        count -= amount;
        if (count == 0) type = null;
        return result;
    }

    List<ItemStack> stacks() {
        List<ItemStack> result = new ArrayList<>();
        if (type == null) return result;
        // Splits the count into full stacks plus a remainder, so 130 items of a 64-stack kind give
        // 64, 64 and 2.
        for (int remaining = count; remaining > 0; ) {
            int amount = Math.min(remaining, type.getMaxStackSize());
            result.add(type.asQuantity(amount));
            remaining -= amount;
        }
        return result;
    }
}
