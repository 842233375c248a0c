/*
 * Wraps two single calls: setArmorSlot writes the stack into the inventory's field_7548 list at
 * the given index, and getServerWorld returns the player's method_51469 result.
 */
package com.pelrerex.compat;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Helper for player API access.
 */
public class PlayerHelper {
    public static void setArmorSlot(class_1661 inventory, int slot, class_1799 stack) {
        inventory.field_7548.set(slot, stack);
    }
    
    public static class_3218 getServerWorld(class_3222 player) {
        return player.method_51469();
    }
}
