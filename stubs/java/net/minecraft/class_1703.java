package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's screen handler: slots, properties, quick move and slot clicks. The
 * server's handler keeps the client's copy as its remote and syncs it, as the host's packets do.
 */
public abstract class class_1703 {
    final class_3917<?> type;
    public final List<class_1735> field_7761 = new ArrayList<>();
    private final List<class_3913> properties = new ArrayList<>();
    class_1703 remote;
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
    }

    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    protected void method_17360(class_3913 properties) {
        this.properties.add(properties);
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public abstract boolean method_7597(class_1657 player);

    /** Copies slot stacks and properties to the client's copy of this handler. */
    public void method_7623() {
        if (remote == null) {
            return;
        }
        for (int i = 0; i < field_7761.size(); i++) {
            class_1735 slot = field_7761.get(i);
            if (remote.field_7761.get(i).inventory != slot.inventory) {
                remote.field_7761.get(i).method_7673(slot.method_7677().method_7972());
            }
        }
        for (int i = 0; i < properties.size(); i++) {
            for (int j = 0; j < properties.get(i).method_17389(); j++) {
                remote.properties.get(i).method_17391(j, properties.get(i).method_17390(j));
            }
        }
    }

    /** Moves the stack into slots start (inclusive) to end (exclusive), merging first, then into empty slots. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - n : start + n);
                class_1799 there = slot.method_7677();
                int max = Math.min(slot.inventory.method_5444(), stack.method_7914());
                if (pass == 0 && !there.method_7960() && class_1799.method_31577(there, stack) && there.method_7947() < max) {
                    int count = Math.min(stack.method_7947(), max - there.method_7947());
                    there.method_7939(there.method_7947() + count);
                    stack.method_7939(stack.method_7947() - count);
                    slot.method_7668();
                    moved = true;
                } else if (pass == 1 && there.method_7960()) {
                    slot.method_7673(stack.method_7971(max));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** A click on a slot: a plain click picks its stack up (or puts the held one down), shift runs quick move. */
    public void clickSlot(int index, boolean quickMove, class_1657 player) {
        class_1735 slot = field_7761.get(index);
        if (quickMove) {
            method_7601(player, index);
        } else if (cursor.method_7960()) {
            cursor = slot.method_7671(slot.method_7677().method_7947());
        } else if (!slot.method_7681()) {
            slot.method_7673(cursor);
            cursor = class_1799.field_8037;
        }
    }

    /** On closing, a stack still held on the cursor goes back to the player's inventory. */
    void onClosed(class_1657 player) {
        if (!cursor.method_7960()) {
            player.method_31548().method_7394(cursor);
            cursor = class_1799.field_8037;
        }
    }
}
