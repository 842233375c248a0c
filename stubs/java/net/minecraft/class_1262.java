package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host's inventory helpers. */
public class class_1262 {
    /**
     * The registry lookup is ignored here; the host's version encodes each stack with it and
     * stores the slot as a byte.
     */
    public static class_2487 method_5426(class_2487 nbt, class_2371<class_1799> stacks, class_7225.class_7874 registryLookup) {
        List<class_2487> items = new ArrayList<>();
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (!stacks.get(slot).method_7960()) {
                class_2487 item = stacks.get(slot).encode();
                item.method_10569("Slot", slot);
                items.add(item);
            }
        }
        nbt.put("Items", items);
        return nbt;
    }

    public static void method_5429(class_2487 nbt, class_2371<class_1799> stacks, class_7225.class_7874 registryLookup) {
        if (nbt.get("Items") instanceof List<?> items) {
            for (Object item : items) {
                int slot = ((class_2487) item).method_10550("Slot");
                if (slot >= 0 && slot < stacks.size()) {
                    stacks.set(slot, class_1799.decode((class_2487) item));
                }
            }
        }
    }

    public static class_1799 method_5430(List<class_1799> stacks, int slot, int amount) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).method_7960() && amount > 0
                ? stacks.get(slot).method_7971(amount) : class_1799.field_8037;
    }

    public static class_1799 method_5428(List<class_1799> stacks, int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.set(slot, class_1799.field_8037) : class_1799.field_8037;
    }
}
