/*
 * Sends a voxel grid for the screen preview, without position, facing or hash, through a
 * hand-written codec that matches SchematicGridPayload's layout for the sizes, count and voxels.
 * It reuses that class's checkGrid, so both payloads accept the same size and count limits, and it
 * packs voxels with the same x + y * sizeX + z * sizeX * sizeY scheme.
 */
package com.pelrerex.network;

import com.pelrerex.glb.Voxelizer;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Carries a voxel grid for the screen-based preview. */
public record ScreenPreviewGridPayload(int sizeX, int sizeY, int sizeZ, int[] packedVoxels) implements class_8710 {
    public static final class_8710.class_9154<ScreenPreviewGridPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("pelrerex", "screen_preview_grid"));

    public static final class_9139<class_9129, ScreenPreviewGridPayload> CODEC =
            new class_9139<class_9129, ScreenPreviewGridPayload>() {
                @Override
                public ScreenPreviewGridPayload decode(class_9129 buf) {
                    int sizeX = buf.method_10816();
                    int sizeY = buf.method_10816();
                    int sizeZ = buf.method_10816();
                    int voxelCount = buf.method_10816();
                    // Runs before allocation, so a bad size or count throws instead of being used
                    // to size the array.
                    SchematicGridPayload.checkGrid(buf, sizeX, sizeY, sizeZ, voxelCount);
                    int[] packedVoxels = new int[voxelCount];
                    for (int i = 0; i < voxelCount; i++) {
                        packedVoxels[i] = buf.method_10816();
                    }
                    return new ScreenPreviewGridPayload(sizeX, sizeY, sizeZ, packedVoxels);
                }

                @Override
                public void encode(class_9129 buf, ScreenPreviewGridPayload payload) {
                    buf.method_10804(payload.sizeX);
                    buf.method_10804(payload.sizeY);
                    buf.method_10804(payload.sizeZ);
                    // The count comes before the voxels, and decode reads exactly this many back.
                    buf.method_10804(payload.packedVoxels.length);
                    for (int packed : payload.packedVoxels) {
                        buf.method_10804(packed);
                    }
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /** Packs each voxel as x + y * sizeX + z * sizeX * sizeY. */
    public static ScreenPreviewGridPayload fromGrid(Voxelizer.VoxelGrid grid) {
        int[] packed = new int[grid.voxels.size()];
        for (int i = 0; i < grid.voxels.size(); i++) {
            int[] v = grid.voxels.get(i);
            // The sizes come from the same grid, so each packed value decodes back to its source
            // voxel when the coordinates lie within their sides.
            packed[i] = v[0] + v[1] * grid.sizeX + v[2] * grid.sizeX * grid.sizeY;
        }
        return new ScreenPreviewGridPayload(grid.sizeX, grid.sizeY, grid.sizeZ, packed);
    }

    public Voxelizer.VoxelGrid toGrid() {
        Voxelizer.VoxelGrid grid = new Voxelizer.VoxelGrid(sizeX, sizeY, sizeZ);
        for (int packed : packedVoxels) {
            // Reverses fromGrid's packing: 21 with sizes 4 and 3 gives (1, 2, 1). A zero sizeX or
            // sizeY would divide by zero, which decode rules out.
            int x = packed % sizeX;
            int y = (packed / sizeX) % sizeY;
            int z = packed / (sizeX * sizeY);
            grid.set(x, y, z);
        }
        return grid;
    }
}
