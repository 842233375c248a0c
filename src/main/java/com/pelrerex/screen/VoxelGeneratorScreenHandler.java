/*
 * Connects the generator screen to its block entity. Slot 0 shows the output stack, slots 1 to 36
 * hold the player's 27 main slots and then 9 hotbar slots, and three synced ints carry state,
 * progress and resolution. Both public constructors funnel into one private constructor. The
 * client passes new local objects and a null block entity, while the server passes the block
 * entity both as inventory and as the target of requests. The start and resolution methods forward
 * only when a block entity is present, so on the client they do nothing.
 */
package com.pelrerex.screen;

import com.pelrerex.block.VoxelGeneratorBlockEntity;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3913;
import net.minecraft.class_3919;

/**
 * Screen handler of the Voxel Generator: the output slot (slot 0), then the player's inventory,
 * and the block entity's properties (0 state, 1 progress, 2 resolution).
 */
public class VoxelGeneratorScreenHandler extends class_1703 {

    /**
     * Slot indices below this belong to the generator; method_7601 uses the boundary to decide
     * which way a shift-click moves a stack.
     */
    private static final int PLAYER_SLOTS_START = 1;

    /**
     * Only used for method_7597; on the server this is the block entity itself.
     */
    private final class_1263 inventory;
    private final class_3913 propertyDelegate;
    /**
     * Null on the client, whose copy only shows what the server syncs to it.
     */
    private final VoxelGeneratorBlockEntity blockEntity;

    /**
     * Client side, made by the screen handler type.
     */
    public VoxelGeneratorScreenHandler(int syncId, class_1661 playerInventory) {
        // The null block entity turns startGeneration, startImageGeneration and changeResolution
        // into no-ops on this side.
        this(syncId, playerInventory, new class_1277(1), new class_3919(3), null);
    }

    /**
     * Server side, made by the block entity.
     */
    public VoxelGeneratorScreenHandler(int syncId, class_1661 playerInventory, VoxelGeneratorBlockEntity blockEntity, class_3913 propertyDelegate) {
        // The block entity is passed twice: once as the slot inventory, and once as the target of
        // generation and resolution requests.
        this(syncId, playerInventory, blockEntity, propertyDelegate, blockEntity);
    }

    private VoxelGeneratorScreenHandler(int syncId, class_1661 playerInventory, class_1263 inventory,
                                        class_3913 propertyDelegate, VoxelGeneratorBlockEntity blockEntity) {
        super(ModScreenHandlers.VOXEL_GENERATOR_SCREEN_HANDLER, syncId);
        this.inventory = inventory;
        this.propertyDelegate = propertyDelegate;
        this.blockEntity = blockEntity;

        // Output slot, where VoxelGeneratorScreen draws it
        method_7621(new class_1735(inventory, 0, 152, 47));

        // Player inventory, then the hotbar
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices run from 9 to 35 in 18-pixel steps: row 1, col 2 maps to
                // index 20, drawn at x 44, y 102.
                method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8 sit in their own row at y 142, below the main rows.
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, 142));
        }

        // Registers the three values so the client's delegate mirrors the server's state, progress
        // and resolution.
        method_17360(propertyDelegate);
    }

    public boolean isGenerating() {
        // Index 0 holds the state code, which is compared against the block entity's constants.
        return propertyDelegate.method_17390(0) == VoxelGeneratorBlockEntity.STATE_GENERATING;
    }

    public boolean isComplete() {
        return propertyDelegate.method_17390(0) == VoxelGeneratorBlockEntity.STATE_COMPLETE;
    }

    public boolean isError() {
        return propertyDelegate.method_17390(0) == VoxelGeneratorBlockEntity.STATE_ERROR;
    }

    public int getGenerationProgress() {
        return propertyDelegate.method_17390(1);
    }

    public int getCurrentResolution() {
        return propertyDelegate.method_17390(2);
    }

    public VoxelGeneratorBlockEntity getBlockEntity() {
        return blockEntity;
    }

    public void startGeneration(String prompt, String authToken) {
        if (blockEntity != null) {
            blockEntity.startGeneration(prompt, authToken);
        }
    }

    public void startImageGeneration(String imageToken, String authToken) {
        if (blockEntity != null) {
            blockEntity.startImageGeneration(imageToken, authToken);
        }
    }

    public void changeResolution(int resolution) {
        if (blockEntity != null) {
            blockEntity.revoxelizeAt(resolution);
        }
    }

    /**
     * Shift-click moves the output to the player's inventory, and a player's stack to the output slot.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slotIndex) {
        class_1735 slot = field_7761.get(slotIndex);
        if (!slot.method_7681()) {
            return class_1799.field_8037;
        }
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        // A stack in the output slot tries slots 1 to the end; a player stack tries only slot 0.
        // Shift-clicking slot 10, for example, offers its stack to the output slot.
        boolean moved = slotIndex < PLAYER_SLOTS_START
                ? method_7616(stack, PLAYER_SLOTS_START, field_7761.size(), true)
                : method_7616(stack, 0, PLAYER_SLOTS_START, false);
        // When nothing fits, the slots stay as they were, and the empty stack tells the caller
        // there is nothing more to move.
        if (!moved) {
            return class_1799.field_8037;
        }
        // method_7616 shrinks the stack in place, so an empty stack means all of it moved and the
        // slot is cleared; otherwise only the slot's change hook runs.
        if (stack.method_7960()) {
            slot.method_7673(class_1799.field_8037);
        } else {
            slot.method_7668();
        }
        // Returns the stack as it was before the move.
        return original;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // On the server this asks the block entity whether the player may keep the screen open.
        return inventory.method_5443(player);
    }
}
