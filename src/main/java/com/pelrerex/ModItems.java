/*
 * Logs an item-registration message at start-up; it registers no items itself.
 */
package com.pelrerex;

public class ModItems {
    
    public static void register() {
        PelreRexMod.LOGGER.info("Registering items for " + PelreRexMod.MOD_ID);
    }
}
