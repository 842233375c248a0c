/*
 * Connects the mod to Fabric at start-up: onInitialize runs the block, item and screen-handler
 * registrations, declares the network payload types with their codecs, installs the server-side
 * receivers, initializes the placement animator, and hooks the command and player-join events.
 * Payload types are declared before the receivers, so each receiver's ID already has a codec. The
 * receivers are the server half of the generator workflow. Generation and resolution requests go
 * to the player's open VoxelGeneratorScreenHandler, placement confirmations read the player's grid
 * from SchematicGridCache, and preview updates rewrite state on the matching schematic item in the
 * player's inventory. Each receiver hands its world or inventory changes to the server's executor.
 */
package com.pelrerex;

import com.pelrerex.block.ModBlocks;
import com.pelrerex.command.VoxelGenCommand;
import com.pelrerex.compat.PlayerHelper;
import com.pelrerex.glb.Voxelizer;
import com.pelrerex.item.VoxelSchematicItem;
import com.pelrerex.network.ActivatePreviewPayload;
import com.pelrerex.network.ChangeResolutionPayload;
import com.pelrerex.network.ConfirmPlacementPayload;
import com.pelrerex.network.SchematicGridPayload;
import com.pelrerex.network.ScreenPreviewGridPayload;
import com.pelrerex.network.StartGenerationPayload;
import com.pelrerex.network.UpdatePreviewItemPayload;
import com.pelrerex.screen.ModScreenHandlers;
import com.pelrerex.screen.TestScreenHandler;
import com.pelrerex.screen.VoxelGeneratorScreenHandler;
import com.pelrerex.server.PlacementAnimator;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PelreRexMod implements ModInitializer {
    /**
     * Namespace for the mod's identifiers and the name of the shared logger that ModItems and
     * VoxelGridLoader also log through.
     */
    public static final String MOD_ID = "pelrerex";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Voxel Placer mod initializing...");

        // Register items, blocks, and screen handlers
        ModItems.register();
        // Item registration only logs, so block items such as VOXEL_GENERATOR_BLOCK_ITEM, which is
        // handed out on join, come from ModBlocks.
        ModBlocks.register();
        ModScreenHandlers.register();

        // Register payloads for networking
        registerPayloads();

        // Register server-side packet receivers
        registerServerReceivers();

        // Initialize the placement animation system
        PlacementAnimator.init();

        // Register the /voxelgen command
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            VoxelGenCommand.register(dispatcher);
            LOGGER.info("Registered /voxelgen command");

            // Register /testui command for UI testing
            dispatcher.register(class_2170.method_9247("testui")
                .executes(ctx -> {
                    // The screen factory ignores its third argument and builds a TestScreenHandler
                    // from the sync id and inventory.
                    class_3222 player = ctx.getSource().method_9207();
                    player.method_17355(new class_747(
                        (syncId, inv, p) -> new TestScreenHandler(syncId, inv),
                        class_2561.method_43470("Test UI")
                    ));
                    return 1;
                })
            );
            LOGGER.info("Registered /testui command");
        });

        // Give Voxel Generator block to players on join if they don't already have one
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // This runs on every join, so the inventory check below is what stops a returning
            // player from receiving a second generator.
            class_3222 player = handler.method_32311();
            // Only give to creative mode players
            if (!player.method_7337()) {
                return;
            }
            // Check if player already has the block item
            boolean hasGenerator = player.method_31548().method_7379(new class_1799(ModBlocks.VOXEL_GENERATOR_BLOCK_ITEM));
            // One generator stack is added, and only when the check found none; for example, a
            // player who dropped theirs gets a new one at their next join.
            if (!hasGenerator) {
                player.method_31548().method_7394(new class_1799(ModBlocks.VOXEL_GENERATOR_BLOCK_ITEM));
                LOGGER.info("Gave Voxel Generator block to " + player.method_5477().getString());
            }
        });

        LOGGER.info("Voxel Placer mod initialized!");
    }

    /**
     * Each direction's registry maps a payload ID to the CODEC that encodes and decodes it. The
     * four client-to-server IDs are the ones the receivers in registerServerReceivers listen for.
     */
    private void registerPayloads() {
        // S->C: Server to Client
        PayloadTypeRegistry.playS2C().register(ActivatePreviewPayload.ID, ActivatePreviewPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SchematicGridPayload.ID, SchematicGridPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ScreenPreviewGridPayload.ID, ScreenPreviewGridPayload.CODEC);

        // C->S: Client to Server
        PayloadTypeRegistry.playC2S().register(ConfirmPlacementPayload.ID, ConfirmPlacementPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StartGenerationPayload.ID, StartGenerationPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ChangeResolutionPayload.ID, ChangeResolutionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(UpdatePreviewItemPayload.ID, UpdatePreviewItemPayload.CODEC);

        LOGGER.info("Registered network payloads");
    }

    private void registerServerReceivers() {
        // Receive confirmation from client to place schematic
        ServerPlayNetworking.registerGlobalReceiver(ConfirmPlacementPayload.ID, (payload, context) -> {
            class_3222 player = context.player();

            // Only creative players place a schematic; survival builds by hand from the locked preview
            if (!player.method_7337()) {
                LOGGER.warn("Ignored placement confirmation from non-creative player " + player.method_5477().getString());
                return;
            }

            // Get grid from pending cache
            Voxelizer.VoxelGrid grid = VoxelSchematicItem.SchematicGridCache.getGrid(player.method_5667());
            // The grid must already be cached for this player. A confirmation without one is
            // logged and dropped, and the world is not changed.
            if (grid == null) {
                LOGGER.error("No schematic grid in cache for player " + player.method_5477().getString());
                return;
            }

            // Parse block from payload, default to DIRT
            class_2248 placementBlock = class_2246.field_10566;
            // This stays false unless the block resolves, so a failed parse places the default
            // block rather than clearing the volume.
            boolean isDelete = false;
            try {
                class_2960 blockId = class_2960.method_60654(payload.blockId());
                class_2248 block = class_7923.field_41175.method_10223(blockId);
                // Round-trip check: the ID of the block found must equal the requested ID, or the
                // lookup counts as unknown. For example, a payload naming an unregistered block is
                // rejected here, caught below, and placement falls back to the default block with
                // isDelete still false.
                if (!class_7923.field_41175.method_10221(block).equals(blockId)) {
                    throw new IllegalArgumentException("Unknown block " + blockId);
                }
                placementBlock = block;
                // A delete is flagged only when the resolved block is field_10124, the block that
                // the delete branch below treats as air.
                isDelete = (block == class_2246.field_10124);
            } catch (Exception e) {
                LOGGER.warn("Invalid block ID in payload: " + payload.blockId() + ", using DIRT");
            }

            // These are effectively final copies, so the server task lambda can capture the
            // resolved values.
            final class_2248 finalBlock = placementBlock;
            final boolean deleteOp = isDelete;

            // The grid reference was fetched before scheduling, so the task uses it even if the
            // cache entry is replaced or removed in between.
            context.server().execute(() -> {
                // Branch order matters: the delete check comes before the creative check, so an
                // air confirmation never goes to the animator.
                if (deleteOp) {
                    // Air block: instantly wipe the schematic-sized volume (no animation)
                    VoxelSchematicItem.placeVoxelGrid(
                        PlayerHelper.getServerWorld(player),
                        payload.position(), grid, payload.rotation(), finalBlock
                    );
                    LOGGER.info("Deleted (air) schematic volume for " + player.method_5477().getString()
                        + " at " + payload.position() + " rotation " + payload.rotation());
                } else if (player.method_7337()) {
                    // This branch animates the placement. The grid stays in the cache here, as it
                    // also does after a delete.
                    PlacementAnimator.start(
                        PlayerHelper.getServerWorld(player),
                        payload.position(), grid, payload.rotation(), finalBlock, player.method_5667()
                    );
                    LOGGER.info("Started placement animation for " + player.method_5477().getString()
                        + " at " + payload.position() + " rotation " + payload.rotation()
                        + " block=" + class_7923.field_41175.method_10221(finalBlock));
                } else {
                    // Non-creative: instant placement (no animation)
                    VoxelSchematicItem.placeVoxelGrid(
                        PlayerHelper.getServerWorld(player),
                        payload.position(), grid, payload.rotation(), finalBlock
                    );
                    LOGGER.info("Placed schematic model for " + player.method_5477().getString()
                        + " at " + payload.position() + " rotation " + payload.rotation()
                        + " block=" + class_7923.field_41175.method_10221(finalBlock));
                    // Clear from cache after placement
                    VoxelSchematicItem.SchematicGridCache.removeGrid(player.method_5667());
                }
            });
        });

        // Receive generation start from voxel generator screen
        ServerPlayNetworking.registerGlobalReceiver(StartGenerationPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            // Only the handler the player has open is used. If it is not a
            // VoxelGeneratorScreenHandler, the request is dropped without a log entry.
            class_1703 screenHandler = player.field_7512;

            if (screenHandler instanceof VoxelGeneratorScreenHandler handler) {
                context.server().execute(() -> {
                    // One payload type serves both modes. The image flag selects
                    // startImageGeneration with the image token; otherwise startGeneration runs
                    // with the text prompt. The auth token is passed in both cases.
                    if (payload.isImageGeneration()) {
                        handler.startImageGeneration(payload.imageToken(), payload.authToken());
                        LOGGER.info("Started image-to-model generation for " + player.method_5477().getString());
                    } else {
                        handler.startGeneration(payload.prompt(), payload.authToken());
                        LOGGER.info("Started generation for " + player.method_5477().getString() + ": " + payload.prompt());
                    }
                });
            }
        });

        // Receive resolution change from voxel generator screen
        ServerPlayNetworking.registerGlobalReceiver(ChangeResolutionPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            class_1703 screenHandler = player.field_7512;

            // This is the same open-handler check as for generation, so a resolution change only
            // reaches a generator screen the player currently has open.
            if (screenHandler instanceof VoxelGeneratorScreenHandler handler) {
                context.server().execute(() -> {
                    handler.changeResolution(payload.resolution());
                    LOGGER.info("Changed resolution for " + player.method_5477().getString() + " to " + payload.resolution());
                });
            }
        });

        // Live preview sync: find the held/inventory voxel item by gridHash and update its state
        ServerPlayNetworking.registerGlobalReceiver(UpdatePreviewItemPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            // The stack is found by grid hash rather than by slot, so it can sit in any inventory
            // slot.
            long wantHash = payload.gridHash();
            context.server().execute(() -> {
                // Search full player inventory then offhand for matching item by grid hash
                class_1661 inv = player.method_31548();
                boolean updated = false;
                // The loop stops at the first slot whose hash matches. For example, with wantHash
                // 42 and stacks of hash 42 in slots 3 and 7, only slot 3 is updated.
                for (int i = 0; i < inv.method_5439(); i++) {
                    class_1799 s = inv.method_5438(i);
                    if (s.method_7909() instanceof VoxelSchematicItem) {
                        long h = VoxelSchematicItem.getGridHash(s);
                        if (h == wantHash) {
                            VoxelSchematicItem.setPreviewState(s, payload.active(), payload.pos(), payload.rotation(), payload.dimensionId(), player.method_5667());
                            updated = true;
                            break;
                        }
                    }
                }
                // The offhand is checked even after a slot match, so a stack there with the same
                // hash is updated too.
                class_1799 off = player.method_6079();
                if (off.method_7909() instanceof VoxelSchematicItem) {
                    long h = VoxelSchematicItem.getGridHash(off);
                    if (h == wantHash) {
                        VoxelSchematicItem.setPreviewState(off, payload.active(), payload.pos(), payload.rotation(), payload.dimensionId(), player.method_5667());
                        updated = true;
                    }
                }
                // The two follow-up calls run only when some stack changed, so a hash that matches
                // nothing leaves the inventory untouched.
                if (updated) {
                    player.method_31548().method_5431();
                    player.field_7498.method_7623();
                }
            });
        });

        LOGGER.info("Registered server-side packet receivers");
    }
}
