/*
 * Reads values from an NBT compound with a fallback: each getter first checks the key with
 * method_10545 and returns the supplied default, or an empty int array, when the key is absent.
 */
package com.pelrerex.compat;

import net.minecraft.class_2487;

/**
 * Helper for NBT access with default values.
 */
public class NbtHelper {
    public static int getInt(class_2487 nbt, String key, int defaultValue) {
        return nbt.method_10545(key) ? nbt.method_10550(key) : defaultValue;
    }
    
    public static String getString(class_2487 nbt, String key, String defaultValue) {
        return nbt.method_10545(key) ? nbt.method_10558(key) : defaultValue;
    }
    
    public static int[] getIntArray(class_2487 nbt, String key) {
        return nbt.method_10545(key) ? nbt.method_10561(key) : new int[0];
    }
    
    public static boolean hasKey(class_2487 nbt, String key) {
        return nbt.method_10545(key);
    }
}
