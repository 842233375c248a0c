package com.pelrerex.command;

import com.pelrerex.client.DeviceAuthScreen;

import net.minecraft.class_310;

/**
 * Client-side helper for VoxelGen commands.
 */
public class VoxelGenCommandClient {
    /**
     * Open the device authorization screen on the client.
     */
    public static void openLinkScreen() {
        // Queued with execute rather than run inline, so the screen opens when the client
        // processes the task.
        class_310.method_1551().execute(() -> {
            class_310.method_1551().method_1507(new DeviceAuthScreen());
        });
    }
}
