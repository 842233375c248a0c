/*
 * Server-side state holder for the generator. It starts asynchronous text-to-model or
 * image-to-model requests through one shared VoxelGenApiClient, then parses the downloaded GLB,
 * voxelizes it and places a schematic stack in its single inventory slot. Every API callback is
 * handed to field_11863.method_8503().execute, so field changes run on that executor rather than
 * on whatever thread invoked the callback. State moves from IDLE to GENERATING to COMPLETE or
 * ERROR. tick returns COMPLETE to IDLE once the slot is emptied, and resetState does nothing while
 * GENERATING. The GLB path is kept so that revoxelizeAt and sendGridToPlayer can re-read the model
 * later. State, progress and resolution reach the screen through a three-entry property delegate.
 */
package com.pelrerex.block;

import com.pelrerex.PelreRexMod;
import com.pelrerex.api.VoxelGenApiClient;
import com.pelrerex.compat.NbtHelper;
import com.pelrerex.config.VoxelGenConfig;
import com.pelrerex.glb.GlbParser;
import com.pelrerex.glb.Voxelizer;
import com.pelrerex.item.VoxelSchematicItem;
import com.pelrerex.network.ScreenPreviewGridPayload;
import com.pelrerex.screen.VoxelGeneratorScreenHandler;

import java.io.FileInputStream;
import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3913;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity for the Voxel Generator block.
 * Handles model generation, stores progress, and contains output slot.
 */
public class VoxelGeneratorBlockEntity extends class_2586 implements class_3908, class_1263 {

    // Generation states
    public static final int STATE_IDLE = 0;
    public static final int STATE_GENERATING = 1;
    /**
     * COMPLETE is left only through tick, once the slot is empty. ERROR stays until resetState or
     * a new start call.
     */
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_ERROR = 3;

    // Default voxel resolution
    private static final int DEFAULT_VOXEL_SIZE = 32;

    // Shared API client
    private static final VoxelGenApiClient apiClient = new VoxelGenApiClient();

    // Inventory - single output slot for generated schematic
    private final class_2371<class_1799> inventory = class_2371.method_10213(1, class_1799.field_8037);

    // Generation state
    private int generationState = STATE_IDLE;
    /**
     * Set to 0 on start and reset and to 100 on completion. In between it holds whatever
     * result.progress() last reported.
     */
    private int generationProgress = 0;
    /**
     * Holds the trimmed text prompt, or the fixed label "[Image Upload]" for image runs, and
     * becomes the schematic's name.
     */
    private String currentPrompt = "";
    private String errorMessage = "";

    // Server state
    private String currentTaskId = null;
    /**
     * Stays empty until a completion callback runs, and while empty no re-voxelization or preview
     * is possible. It is saved in NBT, so after a reload it may name a file that no longer exists,
     * which revoxelizeAt checks.
     */
    private String lastGlbPath = "";
    /**
     * Reset to 32 on each completion and changed by revoxelizeAt. Only the value 256 makes
     * sendGridToPlayer send anything.
     */
    private int currentResolution = DEFAULT_VOXEL_SIZE;

    // Property delegate for screen handler sync
    private final class_3913 propertyDelegate = new class_3913() {
        // Index 0 is state, 1 is progress and 2 is resolution. Any other index reads as 0.
        @Override
        public int method_17390(int index) {
            return switch (index) {
                case 0 -> generationState;
                case 1 -> generationProgress;
                case 2 -> currentResolution;
                default -> 0;
            };
        }

        @Override
        public void method_17391(int index, int value) {
            // Writes to unknown indices are ignored, which mirrors the getter.
            switch (index) {
                case 0 -> generationState = value;
                case 1 -> generationProgress = value;
                case 2 -> currentResolution = value;
            }
        }

        @Override
        public int method_17389() {
            // Must equal the number of indices handled by both switches above.
            return 3;
        }
    };

    public VoxelGeneratorBlockEntity(class_2338 pos, class_2680 state) {
        // Requires ModBlocks.VOXEL_GENERATOR_BLOCK_ENTITY to be registered before any instance is
        // created.
        super(ModBlocks.VOXEL_GENERATOR_BLOCK_ENTITY, pos, state);
    }

    @Override
    public class_2561 method_5476() {
        // Builds the title from the key "block.pelrerex.voxel_generator".
        return class_2561.method_43471("block.pelrerex.voxel_generator");
    }

    @Nullable
    @Override
    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        // The handler gets this entity as its inventory and the live delegate, so it reads the
        // fields rather than copies of them.
        return new VoxelGeneratorScreenHandler(syncId, playerInventory, this, propertyDelegate);
    }

    /**
     * Start a new generation with the given prompt.
     * @param prompt The text prompt describing what to generate
     * @param authToken The authentication token
     */
    public void startGeneration(String prompt, String authToken) {
        // Only one request can run per block. A second call while GENERATING is dropped with a
        // warning, not queued.
        if (generationState == STATE_GENERATING) {
            PelreRexMod.LOGGER.warn("Generation already in progress");
            return;
        }

        // A null or whitespace-only prompt returns before any field changes, so the block keeps
        // its previous state and output.
        if (prompt == null || prompt.trim().isEmpty()) {
            PelreRexMod.LOGGER.warn("Empty prompt");
            return;
        }

        // Get auth token from config if not provided
        String token = authToken != null && !authToken.isEmpty() ? authToken : VoxelGenConfig.getInstance().getApiToken();
        // A non-empty argument wins over the config token. If neither is present, the block goes
        // straight to ERROR without contacting the API.
        if (token == null || token.isEmpty()) {
            onGenerationError("Not authenticated. Please link your account first.");
            return;
        }

        // Clear previous output
        inventory.set(0, class_1799.field_8037);
        // State is committed before the async call, so a second start arriving meanwhile is
        // rejected by the check above.
        currentPrompt = prompt.trim();
        generationState = STATE_GENERATING;
        generationProgress = 0;
        errorMessage = "";
        method_5431();

        PelreRexMod.LOGGER.info("Starting generation for prompt: " + currentPrompt);

        // Create temp file for model
        Path outputPath = Path.of(System.getProperty("java.io.tmpdir"),
                "voxelgen_block_" + System.currentTimeMillis() + ".glb");

        // Start async generation
        apiClient.generateAsync(
                currentPrompt,
                outputPath,
                token,
                // Progress callback
                result -> {
                    // When field_11863 is null, the progress update is silently discarded.
                    if (field_11863 != null) {
                        // Deferring the write to the executor keeps every field mutation off the
                        // callback's thread.
                        field_11863.method_8503().execute(() -> {
                            generationProgress = result.progress();
                            method_5431();
                        });
                    }
                },
                // Completion callback
                modelPath -> {
                    if (field_11863 != null) {
                        field_11863.method_8503().execute(() -> {
                            try {
                                // A parse or voxelize failure becomes ERROR state instead of
                                // escaping the executor task and leaving the block stuck in
                                // GENERATING.
                                onGenerationComplete(modelPath);
                            } catch (Exception e) {
                                PelreRexMod.LOGGER.error("Failed to process generated model", e);
                                onGenerationError("Failed to process model: " + e.getMessage());
                            }
                        });
                    }
                },
                // Error callback
                error -> {
                    if (field_11863 != null) {
                        // Error text from the client is stored as errorMessage exactly as
                        // received.
                        field_11863.method_8503().execute(() -> onGenerationError(error));
                    }
                }
        );
    }

    /**
     * Start image-to-model generation with an uploaded image.
     * @param imageToken The imageToken from the uploadImage endpoint
     * @param authToken The authentication token
     */
    public void startImageGeneration(String imageToken, String authToken) {
        // Uses the same guards and state sequence as startGeneration, but calls
        // generateFromImageAsync with the image token.
        if (generationState == STATE_GENERATING) {
            PelreRexMod.LOGGER.warn("Generation already in progress");
            return;
        }

        if (imageToken == null || imageToken.trim().isEmpty()) {
            PelreRexMod.LOGGER.warn("Empty image token");
            return;
        }

        // Get auth token from config if not provided
        String token = authToken != null && !authToken.isEmpty() ? authToken : VoxelGenConfig.getInstance().getApiToken();
        if (token == null || token.isEmpty()) {
            onGenerationError("Not authenticated. Please link your account first.");
            return;
        }

        // Clear previous output
        inventory.set(0, class_1799.field_8037);
        // Image runs have no text, so this fixed label names the resulting schematic.
        currentPrompt = "[Image Upload]";
        generationState = STATE_GENERATING;
        generationProgress = 0;
        errorMessage = "";
        method_5431();

        // The temp file name uses the "voxelgen_image_" prefix, which keeps it apart from text
        // runs.
        PelreRexMod.LOGGER.info("Starting image-to-model generation with token: " + imageToken);

        // Create temp file for model
        Path outputPath = Path.of(System.getProperty("java.io.tmpdir"),
                "voxelgen_image_" + System.currentTimeMillis() + ".glb");

        // Start async generation
        apiClient.generateFromImageAsync(
                imageToken,
                outputPath,
                token,
                // Progress callback
                result -> {
                    if (field_11863 != null) {
                        field_11863.method_8503().execute(() -> {
                            generationProgress = result.progress();
                            method_5431();
                        });
                    }
                },
                // Completion callback
                modelPath -> {
                    if (field_11863 != null) {
                        field_11863.method_8503().execute(() -> {
                            try {
                                onGenerationComplete(modelPath);
                            } catch (Exception e) {
                                PelreRexMod.LOGGER.error("Failed to process generated model", e);
                                onGenerationError("Failed to process model: " + e.getMessage());
                            }
                        });
                    }
                },
                // Error callback
                error -> {
                    if (field_11863 != null) {
                        field_11863.method_8503().execute(() -> onGenerationError(error));
                    }
                }
        );
    }

    /**
     * Runs on the executor after the API reports a written GLB. The path is recorded and the
     * resolution reset to 32 before parsing, so lastGlbPath is set even if parsing then throws.
     * Exceptions propagate to the caller's catch, which switches the state to ERROR.
     */
    private void onGenerationComplete(Path modelPath) throws Exception {
        PelreRexMod.LOGGER.info("Generation complete, loading model from: " + modelPath);

        // Store GLB path for re-voxelization
        lastGlbPath = modelPath.toString();
        currentResolution = DEFAULT_VOXEL_SIZE;

        // Parse and voxelize
        try (FileInputStream input = new FileInputStream(modelPath.toFile())) {
            GlbParser.Mesh mesh = GlbParser.parse(input);
            Voxelizer.VoxelGrid grid = Voxelizer.voxelize(mesh, currentResolution);

            PelreRexMod.LOGGER.info("Voxelized model: " + grid.voxels.size() + " voxels");

            // Create schematic item with voxel data
            class_1799 schematic = VoxelSchematicItem.createFromGrid(
                    ModBlocks.VOXEL_SCHEMATIC_ITEM,
                    grid,
                    currentPrompt
            );

            // The slot, state and progress change only after the schematic has been built. A
            // failure above leaves them untouched until the caller's catch runs.
            inventory.set(0, schematic);
            generationState = STATE_COMPLETE;
            generationProgress = 100;
            method_5431();

            PelreRexMod.LOGGER.info("Schematic created for: " + currentPrompt);
        }
    }

    /**
     * Re-voxelize the current model at a different resolution.
     * @param resolution The new voxel resolution
     */
    public void revoxelizeAt(int resolution) {
        // Works only from the GLB stored by a completion. It never calls the API and never changes
        // generationState.
        if (lastGlbPath.isEmpty()) {
            PelreRexMod.LOGGER.warn("No GLB file available for re-voxelization");
            return;
        }

        Path modelPath = Path.of(lastGlbPath);
        if (!modelPath.toFile().exists()) {
            PelreRexMod.LOGGER.warn("GLB file no longer exists: " + lastGlbPath);
            return;
        }

        // The file is parsed again on every call, and the mesh is not kept between calls.
        try (FileInputStream input = new FileInputStream(modelPath.toFile())) {
            GlbParser.Mesh mesh = GlbParser.parse(input);

            // For 256 resolution, generate 128 first as preview, then 256
            if (resolution == 256) {
                // Generate and send 128 preview immediately
                Voxelizer.VoxelGrid preview128 = Voxelizer.voxelize(mesh, 128);
                // The 128 preview is sent before the 256 voxelization starts, because both run
                // synchronously in this call. The 256 grid spans eight times as many cells as the
                // preview (256³ = 16,777,216 against 128³ = 2,097,152).
                sendPreviewGridToViewers(preview128);

                // Now generate the actual 256 grid (this will happen after preview is sent)
                Voxelizer.VoxelGrid grid256 = Voxelizer.voxelize(mesh, 256);
                // The resolution is updated only after the 256 grid succeeds. If that step throws,
                // viewers have the preview but the slot and resolution keep their old values.
                currentResolution = 256;

                PelreRexMod.LOGGER.info("Re-voxelized at resolution 256: " + grid256.voxels.size() + " voxels (sent 128 preview)");

                class_1799 schematic = VoxelSchematicItem.createFromGrid(
                        ModBlocks.VOXEL_SCHEMATIC_ITEM,
                        grid256,
                        currentPrompt
                );

                inventory.set(0, schematic);
                method_5431();
            } else {
                // Normal resolution change - compute and apply immediately
                Voxelizer.VoxelGrid grid = Voxelizer.voxelize(mesh, resolution);
                // Any other value, for example 64, is voxelized directly with no preview step.
                currentResolution = resolution;

                PelreRexMod.LOGGER.info("Re-voxelized at resolution " + resolution + ": " + grid.voxels.size() + " voxels");

                // Create new schematic
                class_1799 schematic = VoxelSchematicItem.createFromGrid(
                        ModBlocks.VOXEL_SCHEMATIC_ITEM,
                        grid,
                        currentPrompt
                );

                inventory.set(0, schematic);
                method_5431();
            }

        } catch (Exception e) {
            // Failures are only logged. The slot and currentResolution keep their earlier values,
            // because both are assigned after voxelization.
            PelreRexMod.LOGGER.error("Failed to re-voxelize model", e);
        }
    }

    /**
     * Get the current voxel resolution.
     */
    public int getCurrentResolution() {
        return currentResolution;
    }

    /**
     * Leaves the slot and lastGlbPath as they are. On a start path, the slot was already cleared
     * before the request.
     */
    private void onGenerationError(String error) {
        PelreRexMod.LOGGER.error("Generation failed: " + error);
        generationState = STATE_ERROR;
        errorMessage = error;
        method_5431();
    }

    // Getters
    public int getGenerationState() {
        return generationState;
    }

    public int getGenerationProgress() {
        return generationProgress;
    }

    public String getCurrentPrompt() {
        return currentPrompt;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Send current preview grid to a player.
     * Called when player opens the screen.
     */
    public void sendGridToPlayer(class_3222 player) {
        // Only send if we're at 256 resolution (preview mode)
        if (currentResolution != 256 || lastGlbPath.isEmpty()) {
            // A preview packet on screen open is sent only for models currently at 256. At every
            // other resolution this method sends nothing.
            return;
        }

        try {
            Path modelPath = Path.of(lastGlbPath);
            try (FileInputStream input = new FileInputStream(modelPath.toFile())) {
                GlbParser.Mesh mesh = GlbParser.parse(input);
                // The 128 grid is rebuilt from the file on each screen open, since nothing is
                // cached between calls.
                Voxelizer.VoxelGrid preview128 = Voxelizer.voxelize(mesh, 128);
                ScreenPreviewGridPayload payload = ScreenPreviewGridPayload.fromGrid(preview128);
                ServerPlayNetworking.send(player, payload);
                PelreRexMod.LOGGER.info("Sent 128 preview grid to " + player.method_5477().getString() + " on screen open (current 256)");
            }
        } catch (Exception e) {
            // Any read, parse or send failure is logged and the player simply gets no preview.
            PelreRexMod.LOGGER.error("Failed to create 128 preview for screen open (1.21)", e);
        }
    }

    /**
     * Send schematic grid preview to all players who have this generator's screen open.
     */
    private void sendPreviewGridToViewers(Voxelizer.VoxelGrid grid) {
        // Returns with nothing sent when there is no world, when method_8608() reports true, or
        // when no grid is given.
        if (field_11863 == null || field_11863.method_8608() || grid == null) {
            return;
        }

        // Walks every player in field_11863, not just those nearby, and filters on the screen each
        // one has open.
        for (class_1657 player : field_11863.method_18456()) {
            if (player instanceof class_3222 serverPlayer) {
                // Check if player has this generator's screen open
                if (serverPlayer.field_7512 instanceof VoxelGeneratorScreenHandler handler && handler.getBlockEntity() == this) {
                    // A fresh payload is built for each matching viewer.
                    ScreenPreviewGridPayload payload = ScreenPreviewGridPayload.fromGrid(grid);
                    ServerPlayNetworking.send(serverPlayer, payload);
                    PelreRexMod.LOGGER.info("Sent 128 preview grid to " + player.method_5477().getString());
                }
            }
        }
    }

    /**
     * Reset generation state.
     */
    public void resetState() {
        // Does nothing during GENERATING, because a pending callback will still write progress and
        // results. The slot and lastGlbPath are not cleared.
        if (generationState != STATE_GENERATING) {
            generationState = STATE_IDLE;
            generationProgress = 0;
            currentPrompt = "";
            errorMessage = "";
            method_5431();
        }
    }

    /**
     * Server tick for state management.
     */
    public static void tick(class_1937 world, class_2338 pos, class_2680 state, VoxelGeneratorBlockEntity blockEntity) {
        // Reset to idle state if output has been taken
        if (blockEntity.generationState == STATE_COMPLETE && blockEntity.inventory.get(0).method_7960()) {
            // Only COMPLETE with an empty slot triggers a reset. ERROR and IDLE are left alone
            // here.
            blockEntity.resetState();
        }
    }

    // NBT serialization
    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11007(nbt, registryLookup);
        // The inventory is written before the state fields, and method_11014 reads it back in the
        // same order.
        class_1262.method_5426(nbt, inventory, registryLookup);
        nbt.method_10569("generationState", generationState);
        nbt.method_10569("generationProgress", generationProgress);
        nbt.method_10582("currentPrompt", currentPrompt);
        nbt.method_10582("errorMessage", errorMessage);
        // The path is saved so that re-voxelization and previews still work after a reload, as
        // long as the temp file survives.
        nbt.method_10582("lastGlbPath", lastGlbPath);
        nbt.method_10569("currentResolution", currentResolution);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11014(nbt, registryLookup);
        class_1262.method_5429(nbt, inventory, registryLookup);
        generationState = NbtHelper.getInt(nbt, "generationState", STATE_IDLE);
        generationProgress = NbtHelper.getInt(nbt, "generationProgress", 0);
        currentPrompt = NbtHelper.getString(nbt, "currentPrompt", "");
        errorMessage = NbtHelper.getString(nbt, "errorMessage", "");
        lastGlbPath = NbtHelper.getString(nbt, "lastGlbPath", "");
        // Each missing key falls back to the same default the field starts with.
        currentResolution = NbtHelper.getInt(nbt, "currentResolution", DEFAULT_VOXEL_SIZE);

        // If we were in the middle of generating when saved, mark as interrupted
        if (generationState == STATE_GENERATING) {
            // A reloaded GENERATING state would block new starts and resets, with no request from
            // this load to finish it, so it becomes ERROR instead.
            generationState = STATE_ERROR;
            errorMessage = "Generation was interrupted";
        }
    }

    @Override
    public int method_5439() {
        // There is one slot, so 0 is the only valid index for the slot methods below.
        return 1;
    }

    @Override
    public boolean method_5442() {
        return inventory.get(0).method_7960();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return inventory.get(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        // method_5431 is called only when something was actually removed.
        class_1799 result = class_1262.method_5430(inventory, slot, amount);
        if (!result.method_7960()) {
            method_5431();
        }
        return result;
    }

    @Override
    public class_1799 method_5441(int slot) {
        // Unlike method_5434, removing through this path does not call method_5431.
        return class_1262.method_5428(inventory, slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        inventory.set(slot, stack);
        // The stack is stored first and then capped to method_5444(). Capping changes the same
        // object that now sits in the slot.
        if (stack.method_7947() > method_5444()) {
            stack.method_7939(method_5444());
        }
        method_5431();
    }

    @Override
    public boolean method_5443(class_1657 player) {
        // Delegates the player check to the shared default in class_1263.
        return class_1263.method_49105(this, player);
    }

    @Override
    public void method_5448() {
        // Empties the slot without calling method_5431 or changing generationState.
        inventory.clear();
    }
}
