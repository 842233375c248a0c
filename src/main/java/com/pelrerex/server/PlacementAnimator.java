package com.pelrerex.server;

import com.pelrerex.PelreRexMod;
import com.pelrerex.glb.Voxelizer;
import com.pelrerex.item.VoxelSchematicItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

/**
 * Placement animation: blocks appear layer-by-layer instead of all at once.
 * Each server tick places all blocks that share a given Y coordinate.
 * Each animation tracks the player that started it, so finishing it clears
 * only that player's cached schematic grid.
 */
public final class PlacementAnimator {
    private PlacementAnimator() {}

    private static final List<Animation> ACTIVE = new ArrayList<>();

    /** Call once during server init to register the per-tick driver. */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(PlacementAnimator::tick);
        PelreRexMod.LOGGER.info("PlacementAnimator initialized (server tick registered)");
    }

    /**
     * Start an animation for a newly confirmed schematic placement.
     *
     * @param world        the world
     * @param origin       the world position that maps to the grid's horizontal center on its bottom layer
     * @param grid         the voxel grid to animate
     * @param rotationDeg  0/90/180/270 Y-rotation applied when mapping grid -> world
     * @param block        the block to use for placed voxels
     * @param playerId     the UUID of the player who triggered this placement
     */
    public static void start(class_1937 world, class_2338 origin,
                             Voxelizer.VoxelGrid grid, int rotationDeg,
                             class_2248 block, UUID playerId) {
        if (grid == null || block == class_2246.field_10124) return;

        // Build positionsByY map
        Map<Integer, List<class_2338>> byY = new HashMap<>();
        int centerX = grid.sizeX / 2;
        int centerY = grid.sizeY / 2;

        for (int[] voxel : grid.voxels) {
            int voxX = voxel[0];
            int voxY = voxel[1];
            int voxZ = voxel[2];
            int mcY = voxZ; // vertical axis on grid maps to MC Y

            int lateralOffset = voxX - centerX;
            int depthOffset = voxY - centerY;

            int mcX, mcZ;
            switch (rotationDeg) {
                case 0:   mcX = lateralOffset;  mcZ = depthOffset;  break;
                case 90:  mcX = -depthOffset;   mcZ = lateralOffset; break;
                case 180: mcX = -lateralOffset; mcZ = -depthOffset; break;
                case 270: mcX = depthOffset;    mcZ = -lateralOffset; break;
                default:  mcX = lateralOffset;  mcZ = depthOffset;  break;
            }

            class_2338 pos = origin.method_10069(mcX, mcY, mcZ);
            byY.computeIfAbsent(pos.method_10264(), k -> new ArrayList<>()).add(pos);
        }

        List<Integer> layers = new ArrayList<>(byY.keySet());
        Collections.sort(layers);

        if (layers.isEmpty()) return;

        Animation anim = new Animation(world, block, byY, layers, 0, playerId);
        ACTIVE.add(anim);
        PelreRexMod.LOGGER.info("Placement animation started: layers={} block={} at {}", layers.size(), block, origin);
    }

    private static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;

        List<Animation> snapshot = new ArrayList<>(ACTIVE);
        for (Animation anim : snapshot) {
            if (anim.world == null || anim.world.method_8608()) {
                ACTIVE.remove(anim);
                continue;
            }

            if (anim.layerIndex >= anim.sortedLayers.size()) {
                ACTIVE.remove(anim);
                // Clean up the grid cache now that the animation is done.
                if (anim.playerId != null) {
                    VoxelSchematicItem.SchematicGridCache.removeGrid(anim.playerId);
                }
                PelreRexMod.LOGGER.info("Placement animation finished ({} layers)", anim.sortedLayers.size());
                continue;
            }

            int y = anim.sortedLayers.get(anim.layerIndex);
            List<class_2338> positions = anim.positionsByY.getOrDefault(y, Collections.emptyList());

            for (class_2338 pos : positions) {
                if (anim.world.method_8320(pos).method_45474()) {
                    anim.world.method_8501(pos, anim.block.method_9564());
                }
            }

            anim.layerIndex++;
        }
    }

    private static final class Animation {
        final class_1937 world;
        final class_2248 block;
        final Map<Integer, List<class_2338>> positionsByY;
        final List<Integer> sortedLayers;
        int layerIndex;
        final UUID playerId;

        Animation(class_1937 world, class_2248 block, Map<Integer, List<class_2338>> positionsByY,
                  List<Integer> sortedLayers, int layerIndex, UUID playerId) {
            this.world = world;
            this.block = block;
            this.positionsByY = positionsByY;
            this.sortedLayers = sortedLayers;
            this.layerIndex = layerIndex;
            this.playerId = playerId;
        }
    }
}
