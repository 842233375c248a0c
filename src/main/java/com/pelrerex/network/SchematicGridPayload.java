/*
 * Sends a whole voxel grid with a position, facing ordinal and hash, using a hand-written codec
 * because the voxel list has variable length. fromGrid flattens each voxel's three coordinates
 * into one int, and toGrid reverses that, so both ends must agree on sizeX and sizeY. Decoding
 * checks the sizes and voxel count through checkGrid before allocating anything sized by the
 * count.
 */
package com.pelrerex.network;

import com.pelrerex.glb.Voxelizer;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Carries an entire voxel grid for a schematic preview. */
public record SchematicGridPayload(class_2338 position, int facingOrdinal, int sizeX, int sizeY, int sizeZ, int[] packedVoxels, long gridHash) implements class_8710 {
    public static final class_8710.class_9154<SchematicGridPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("pelrerex", "schematic_grid"));

    /** The longest side of a grid: voxelizing at 256 gives up to 257. */
    static final int MAX_GRID_SIZE = 257;

    public static final class_9139<class_9129, SchematicGridPayload> CODEC =
            new class_9139<class_9129, SchematicGridPayload>() {
                @Override
                public SchematicGridPayload decode(class_9129 buf) {
                    class_2338 pos = buf.method_10811();
                    int facingOrdinal = buf.method_10816();
                    int sizeX = buf.method_10816();
                    int sizeY = buf.method_10816();
                    int sizeZ = buf.method_10816();
                    // The count comes from the wire, so it is checked before it is used as an
                    // array length.
                    int voxelCount = buf.method_10816();
                    // A count of 0 passes and yields an empty array; a side of 0 or 258 throws
                    // before any voxel is read.
                    checkGrid(buf, sizeX, sizeY, sizeZ, voxelCount);
                    int[] packedVoxels = new int[voxelCount];
                    for (int i = 0; i < voxelCount; i++) {
                        packedVoxels[i] = buf.method_10816();
                    }
                    // The hash is read last because encode writes it after the voxels.
                    long gridHash = buf.readLong();
                    return new SchematicGridPayload(pos, facingOrdinal, sizeX, sizeY, sizeZ, packedVoxels, gridHash);
                }

                @Override
                public void encode(class_9129 buf, SchematicGridPayload payload) {
                    buf.method_10807(payload.position);
                    buf.method_10804(payload.facingOrdinal);
                    buf.method_10804(payload.sizeX);
                    buf.method_10804(payload.sizeY);
                    buf.method_10804(payload.sizeZ);
                    // The length goes ahead of the voxels so decode knows how many to read.
                    buf.method_10804(payload.packedVoxels.length);
                    for (int packed : payload.packedVoxels) {
                        buf.method_10804(packed);
                    }
                    buf.method_52974(payload.gridHash);
                }
            };

    /** Refuses sides outside 1 to MAX_GRID_SIZE, and more voxels than bytes left (each takes one or more). */
    static void checkGrid(class_9129 buf, int sizeX, int sizeY, int sizeZ, int voxelCount) {
        // Nesting min and max tests all three sides in one comparison: 300x10x10 fails the max
        // test and 0x5x5 fails the min test.
        if (Math.min(sizeX, Math.min(sizeY, sizeZ)) < 1 || Math.max(sizeX, Math.max(sizeY, sizeZ)) > MAX_GRID_SIZE
                || voxelCount < 0 || voxelCount > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid voxel grid " + sizeX + "x" + sizeY + "x" + sizeZ + " with " + voxelCount + " voxels");
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /** Packs each voxel as x + y * sizeX + z * sizeX * sizeY. */
    public static SchematicGridPayload fromGrid(class_2338 position, int facingOrdinal, Voxelizer.VoxelGrid grid, long gridHash) {
        int[] packed = new int[grid.voxels.size()];
        for (int i = 0; i < grid.voxels.size(); i++) {
            int[] v = grid.voxels.get(i);
            // Example: with sizeX 4 and sizeY 3, voxel (1,2,1) packs to 1 + 8 + 12 = 21; at the
            // 257 limit the largest index is 257^3 - 1 = 16,974,592, well within an int.
            packed[i] = v[0] + v[1] * grid.sizeX + v[2] * grid.sizeX * grid.sizeY;
        }
        return new SchematicGridPayload(position, facingOrdinal, grid.sizeX, grid.sizeY, grid.sizeZ, packed, gridHash);
    }

    public Voxelizer.VoxelGrid toGrid() {
        Voxelizer.VoxelGrid grid = new Voxelizer.VoxelGrid(sizeX, sizeY, sizeZ);
        for (int packed : packedVoxels) {
            // Unpacks by division: 21 with sizeX 4 and sizeY 3 gives x = 21 % 4 = 1, y = (21 / 4)
            // % 3 = 2, z = 21 / 12 = 1; this needs sizeX and sizeY of at least 1, which decode
            // enforces.
            int x = packed % sizeX;
            int y = (packed / sizeX) % sizeY;
            int z = packed / (sizeX * sizeY);
            grid.set(x, y, z);
        }
        return grid;
    }
}
