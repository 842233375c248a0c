package net.minecraft;

import java.util.List;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;

/** Stand-in for the host's item groups (creative tabs). */
public class class_7706 {
    public static final String field_40197 = "functional_blocks";

    /** What the host lists in a tab: the entries the tab's event listeners add. */
    public static List<class_1799> entries(String group) {
        ItemGroupEvents.Entries entries = new ItemGroupEvents.Entries();
        ItemGroupEvents.modifyEntriesEvent(group).listeners().forEach(l -> l.modifyEntries(entries));
        return entries.stacks;
    }
}
