package com.pelrerex.client;

import com.pelrerex.VoxelGridLoader;
import com.pelrerex.PelreRexMod;
import com.pelrerex.glb.Voxelizer;
import com.pelrerex.item.VoxelSchematicItem;
import com.pelrerex.network.ActivatePreviewPayload;
import com.pelrerex.network.ConfirmPlacementPayload;
import com.pelrerex.network.SchematicGridPayload;
import com.pelrerex.network.ScreenPreviewGridPayload;
import com.pelrerex.screen.ModScreenHandlers;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3929;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side mod initialization.
 * Registers keybinds, handles client tick for input, and renders the preview.
 */
public class PelreRexClient implements ClientModInitializer {
    
    // Track if cancel key was just pressed
    private boolean cancelKeyWasPressed = false;
    
    // Key bindings for preview controls
    public static class_304 ROTATE_KEY;
    public static class_304 CONFIRM_KEY;
    public static class_304 CANCEL_KEY;
    public static class_304 TOGGLE_PREVIEW_KEY;
    public static class_304 BLOCK_SELECT_KEY;
    
    @Override
    public void onInitializeClient() {
        PelreRexMod.LOGGER.info("Voxel Placer client initializing...");
        
        // Register keybinds
        ROTATE_KEY = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.pelrerex.rotate",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_M,
            "category.pelrerex"
        ));
        
        CONFIRM_KEY = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.pelrerex.confirm",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_ENTER,
            "category.pelrerex"
        ));
        
        CANCEL_KEY = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.pelrerex.cancel",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_C,
            "category.pelrerex"
        ));
        
        TOGGLE_PREVIEW_KEY = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.pelrerex.toggle_preview",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_H,
            "category.pelrerex"
        ));
        
        BLOCK_SELECT_KEY = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.pelrerex.block_select",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_I, // 'I' for block select
            "category.pelrerex"
        ));
        
        // Register client-side packet receivers
        registerClientReceivers();
        
        // Client tick for input handling (controls only)
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
        
        // Render preview in world (after translucent)
        WorldRenderEvents.AFTER_TRANSLUCENT.register(PreviewRenderer::render);
        
        // Render hotbar grid during preview
        HudRenderCallback.EVENT.register(
            PreviewHud::render
        );
        
        // Register screen handlers for GUIs
        class_3929.method_17542(
            ModScreenHandlers.VOXEL_GENERATOR_SCREEN_HANDLER,
            VoxelGeneratorScreen::new
        );
        class_3929.method_17542(
            ModScreenHandlers.TEST_SCREEN_HANDLER,
            TestScreen::new
        );
        
        PelreRexMod.LOGGER.info("Voxel Placer client initialized!");
    }
    
    /**
     * Register client-side packet receivers.
     */
    private void registerClientReceivers() {
        // Receive activate preview packet from server (small shared grid)
        ClientPlayNetworking.registerGlobalReceiver(
            ActivatePreviewPayload.ID,
            (payload, context) -> {
                // Load grid on client side
                Voxelizer.VoxelGrid grid = VoxelGridLoader.loadGrid();
                
                // With no grid there is nothing to preview, so nothing is scheduled and the packet
                // is dropped after logging.
                if (grid == null) {
                    PelreRexMod.LOGGER.error("Failed to load grid on client for preview");
                    return;
                }
                
                // The ordinal indexes the enum values directly; one outside their range throws
                // here, before anything is scheduled.
                class_2350 facing = 
                    class_2350.values()[payload.facingOrdinal()];
                
                // The grid is loaded on the receiver's thread; only the activation itself is
                // handed to the client thread.
                context.client().execute(() -> {
                    PlacementPreviewManager.getInstance().activate(grid, payload.position(), facing);
                    PelreRexMod.LOGGER.info("Activated preview at " + payload.position() + " facing " + facing);
                });
            }
        );
        
        // Receive schematic grid packet from server
        ClientPlayNetworking.registerGlobalReceiver(
            SchematicGridPayload.ID,
            (payload, context) -> {
                // Convert preview voxels to grid
                Voxelizer.VoxelGrid grid = payload.toGrid();
                
                class_2350 facing = 
                    class_2350.values()[payload.facingOrdinal()];
                
                // Schedule on the client thread
                context.client().execute(() -> {
                    // The extra true marks this as a schematic preview, which keeps it alive while
                    // a schematic with the same grid hash stays in the inventory.
                    PlacementPreviewManager.getInstance().activate(grid, payload.position(), facing, true);
                    PlacementPreviewManager.getInstance().setActiveSchematicHash(payload.gridHash());
                    PelreRexMod.LOGGER.info("Activated schematic preview at " + payload.position() + " facing " + facing + " (" + grid.voxels.size() + " voxels)");
                });
            }
        );
        
        // Receive screen preview grid for the BE screen
        ClientPlayNetworking.registerGlobalReceiver(
            ScreenPreviewGridPayload.ID,
            (payload, context) -> {
                Voxelizer.VoxelGrid grid = payload.toGrid();
                context.client().execute(() -> {
                    VoxelGeneratorScreen.setServerGrid(grid);
                });
            }
        );

        PelreRexMod.LOGGER.info("Registered client-side packet receivers");
    }
    
    private void onClientTick(class_310 client) {
        // Input handling needs both a player and a world; before either exists, every key check
        // below is skipped.
        if (client.field_1724 == null || client.field_1687 == null) return;
        
        PlacementPreviewManager preview = PlacementPreviewManager.getInstance();
        
        if (!preview.isActive()) {
            // Drop presses made with no preview, so they don't act on the next one to activate
            while (ROTATE_KEY.method_1436() || CONFIRM_KEY.method_1436() || CANCEL_KEY.method_1436()
                    || TOGGLE_PREVIEW_KEY.method_1436() || BLOCK_SELECT_KEY.method_1436()) {
            }
            return;
        }
        
        // Check for holding a schematic item
        boolean holdingSchematic = isHoldingSchematic(client);
        
        // Handle toggle preview key (only while holding a schematic)
        while (TOGGLE_PREVIEW_KEY.method_1436()) {
            if (holdingSchematic) {
                preview.togglePreviewVisibility();
                PelreRexMod.LOGGER.info("Preview visibility: " + (preview.isPreviewVisible() ? "shown" : "hidden"));
            }
        }
        
        // Handle rotation
        while (ROTATE_KEY.method_1436()) {
            if (holdingSchematic) {
                preview.rotate();
                PelreRexMod.LOGGER.info("Rotated preview, new rotation: " + preview.getRotation());
            }
        }
        
        // Confirm placement or switch to BUILD mode
        while (CONFIRM_KEY.method_1436()) {
            // Survival presses only lock the preview; once it is locked, further confirm presses
            // do nothing until Y unlocks it.
            if (holdingSchematic) {
                // In creative, confirming sends the placement and ends the preview at once; there
                // is no BUILD step.
                if (isCreativeMode(client)) {
                    // Creative mode: place directly
                    confirmPlacement(client);
                } else if (!preview.isLocked()) {
                    // Survival: switch to BUILD mode (holographic preview)
                    preview.setPreviewMode(PlacementPreviewManager.PreviewMode.BUILD);
                    preview.lock();
                    PelreRexMod.LOGGER.info("Preview locked (BUILD mode) for survival");
                }
            }
        }
        
        // Drain cancel keybind presses; cancelling is handled by the raw C key check below
        while (CANCEL_KEY.method_1436()) {
        }
        
        // Handle C key for cancel while holding a schematic and no screen is open
        if (holdingSchematic && client.field_1755 == null) {
            // The raw key state is read on every tick. The previous state is kept so one press
            // cancels once, and holding C does not cancel again.
            long windowHandle = client.method_22683().method_4490();
            
            boolean cPressed = class_3675.method_15987(windowHandle, GLFW.GLFW_KEY_C);
            if (cPressed && !cancelKeyWasPressed) {
                preview.deactivate();
                PelreRexMod.LOGGER.info("Cancelled preview");
            }
            // The previous state is only updated while a schematic is held and no screen is open.
            cancelKeyWasPressed = cPressed;
        }
        
        // Auto-deactivate if no longer holding schematic
        // For schematic previews, deactivate once no schematic with the same grid hash is in the inventory
        if (!holdingSchematic) {
            // A schematic preview survives a change of held item as long as some slot still has a
            // schematic with the same grid hash. A different schematic does not keep it alive.
            if (preview.isSchematic()) {
                boolean hasSame = hasSchematicInInventory(client, preview.getActiveSchematicHash());
                // If we don't have THIS schematic, deactivate immediately.
                // Don't keep "hostage" previews of removed schematics.
                if (!hasSame && preview.isActive()) {
                    preview.deactivate();
                    PelreRexMod.LOGGER.info("Preview deactivated (schematic removed from inventory)");
                }
            } else {
                // If not holding, and active preview is NOT a schematic, auto-deactivate.
                if (preview.isActive()) {
                     preview.deactivate();
                     PelreRexMod.LOGGER.info("Preview deactivated (not schematic and not held)");
                }
            }
            // Movement and mode switching below only run while a schematic is in the main hand.
            return;
        }
        
        // Movement controls (arrow keys relative to look direction, B/N for height)
        // Only when not locked (in GHOST mode)
        if (!preview.isLocked()) {
            handleMovement(client, preview);
        }
        
        // Handle BlockSelection and GHOST mode switching
        handlePreviewModeSwitch(client, preview);
    }
    
    /**
     * Handle block selection and switching from BUILD (locked) mode back to GHOST (edit) mode.
     * - I key opens BlockSelectionScreen (creative mode only)
     * - Y unlocks a locked preview into GHOST mode (survival only)
     */
    private void handlePreviewModeSwitch(class_310 client, PlacementPreviewManager preview) {
        if (client.field_1755 != null) return; // Don't handle when screen is open
        
        long windowHandle = client.method_22683().method_4490();
        
        // I key opens BlockSelectionScreen (creative mode only)
        while (BLOCK_SELECT_KEY.method_1436()) {
            if (isCreativeMode(client)) {
                client.method_1507(new BlockSelectionScreen());
                PelreRexMod.LOGGER.info("Opened block selection screen");
            }
        }
        
        // Y switches back to edit mode (only in survival when preview is locked)
        if (isCreativeMode(client)) return;
        
        // Y is read as a held state, not as a press. Repeats are harmless because the preview is
        // no longer locked after the first tick.
        boolean yPressed = class_3675.method_15987(windowHandle, GLFW.GLFW_KEY_Y);
        
        if (preview.isLocked() && yPressed) {
            // Switch from BUILD mode to GHOST (edit) mode
            preview.unlock();
            preview.setPreviewMode(PlacementPreviewManager.PreviewMode.GHOST);
            PelreRexMod.LOGGER.info("Preview unlocked (edit mode)");
        }
    }
    
    private void handleMovement(class_310 client, PlacementPreviewManager preview) {
        if (client.field_1724 == null) return;
        
        float yaw = client.field_1724.method_36454();
        
        // Calculate forward and right vectors based on player rotation
        class_243 forward = class_243.method_1030(0, yaw).method_1029();
        class_243 right = class_243.method_1030(0, yaw + 90).method_1029();
        
        // Opposite keys cancel out. For example, Up plus Down leaves dx and dz at 0, and move is
        // not called.
        int dx = 0, dy = 0, dz = 0;
        
        // Arrow Keys for movement (Forward, Back, Left, Right)
        // Up Arrow: forward
        if (isKeyPressed(client, GLFW.GLFW_KEY_UP)) {
            // Math.round turns each direction component into a whole-block step. A component of
            // about 0.7 rounds to 1, so a diagonal view moves the preview along both x and z.
            dx += Math.round(forward.field_1352);
            dz += Math.round(forward.field_1350);
        }
        // Down Arrow: back
        if (isKeyPressed(client, GLFW.GLFW_KEY_DOWN)) {
            dx -= Math.round(forward.field_1352);
            dz -= Math.round(forward.field_1350);
        }
        // Left Arrow: left
        if (isKeyPressed(client, GLFW.GLFW_KEY_LEFT)) {
            dx -= Math.round(right.field_1352);
            dz -= Math.round(right.field_1350);
        }
        // Right Arrow: right
        if (isKeyPressed(client, GLFW.GLFW_KEY_RIGHT)) {
            dx += Math.round(right.field_1352);
            dz += Math.round(right.field_1350);
        }
        
        // B for up, N for down
        if (isKeyPressed(client, GLFW.GLFW_KEY_B)) {
            dy += 1;
        }
        if (isKeyPressed(client, GLFW.GLFW_KEY_N)) {
            dy -= 1;
        }
        
        // A zero offset skips the move call, so idle ticks leave the preview untouched.
        if (dx != 0 || dy != 0 || dz != 0) {
            preview.move(dx, dy, dz);
        }
    }
    
    private boolean isKeyPressed(class_310 client, int keyCode) {
        // Only detect every 3rd tick to make movement slower/more controlled
        if (client.field_1687 != null && client.field_1687.method_8510() % 3 != 0) {
            return false;
        }
        long windowHandle = client.method_22683().method_4490();
        return class_3675.method_15987(windowHandle, keyCode);
    }
    
    /**
     * Only reached from creative confirm. Survival instead locks the preview into BUILD mode.
     */
    private void confirmPlacement(class_310 client) {
        PlacementPreviewManager preview = PlacementPreviewManager.getInstance();
        if (!preview.isActive()) return;
        
        // Get the selected placement block ID
        String blockId = class_7923.field_41175.method_10221(preview.getPlacementBlock()).toString();
        
        // Send confirmation to server
        ConfirmPlacementPayload payload = new ConfirmPlacementPayload(
            preview.getPosition(),
            preview.getRotation(),
            preview.isSchematic(),
            blockId
        );
        
        ClientPlayNetworking.send(payload);
        
        PelreRexMod.LOGGER.info("Sent placement confirmation at " + preview.getPosition() + " rotation " + preview.getRotation() + " schematic=" + preview.isSchematic() + " block=" + blockId);
        
        // Reset preview after placement
        preview.deactivate();
    }
    
    private boolean isCreativeMode(class_310 client) {
        return client.field_1724 != null && client.field_1724.method_7337();
    }
    
    private boolean isHoldingSchematic(class_310 client) {
        if (client.field_1724 == null) return false;
        
        class_1799 mainHand = client.field_1724.method_6047();
        // Only the main hand counts as holding. The offhand is only looked at by the inventory
        // checks below.
        return mainHand.method_7909() instanceof VoxelSchematicItem;
    }
    
    /**
     * Check if the player has any VoxelSchematicItem in their inventory or hands.
     */
    private boolean hasSchematicInInventory(class_310 client) {
        if (client.field_1724 == null) return false;
        
        // Check Hotbar and main inventory
        class_1661 inv = client.field_1724.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() instanceof VoxelSchematicItem) {
                return true;
            }
        }
        
        // Check offhand explicitly
        class_1799 offHand = client.field_1724.method_6079();
        return offHand.method_7909() instanceof VoxelSchematicItem;
    }

    private boolean hasSchematicInInventory(class_310 client, long gridHash) {
        if (client.field_1724 == null) return false;
        
        // Check Hotbar and main inventory
        class_1661 inv = client.field_1724.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() instanceof VoxelSchematicItem) {
                // Every schematic slot is compared by grid hash, and the first match ends the
                // search.
                if (VoxelSchematicItem.getGridHash(stack) == gridHash) return true;
            }
        }
        
        // Check offhand explicitly
        class_1799 offHand = client.field_1724.method_6079();
        // The offhand is checked separately after the inventory slots, and it must carry the same
        // grid hash to count.
        if (offHand.method_7909() instanceof VoxelSchematicItem) {
            return VoxelSchematicItem.getGridHash(offHand) == gridHash;
        }
        
        return false;
    }
}
