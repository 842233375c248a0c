/*
 * Serializes a Voxelizer.VoxelGrid to a VOX file: header, then a MAIN chunk with no content whose
 * children are one SIZE and one XYZI chunk. Chunk bodies are built in their own buffers first so
 * their lengths are known, then copied into one buffer sized for the whole file and written at
 * once. An IOException is logged, not thrown, so callers cannot tell the write failed.
 */
package com.pelrerex.vox;

import com.pelrerex.PelreRexMod;
import com.pelrerex.glb.Voxelizer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VoxWriter {

    public static void writeVoxFile(String filepath, Voxelizer.VoxelGrid grid) {
        try (FileOutputStream fos = new FileOutputStream(filepath)) {
            // The whole file: 60 fixed bytes and 4 bytes per voxel.
            ByteBuffer buffer = ByteBuffer.allocate(60 + grid.voxels.size() * 4).order(ByteOrder.LITTLE_ENDIAN);

            // Write VOX header
            buffer.put("VOX ".getBytes());
            buffer.putInt(150); // Version

            // Build XYZI chunk content first
            ByteBuffer xyziContent = ByteBuffer.allocate(4 + grid.voxels.size() * 4)
                .order(ByteOrder.LITTLE_ENDIAN);
            xyziContent.putInt(grid.voxels.size());

            for (int[] voxel : grid.voxels) {
                // The casts keep only the low 8 bits, so coordinates above 255 wrap, e.g. 256
                // becomes 0.
                xyziContent.put((byte) voxel[0]); // x
                xyziContent.put((byte) voxel[1]); // y
                xyziContent.put((byte) voxel[2]); // z
                // Every voxel gets index 1; no RGBA chunk is written, so VoxParser reading this
                // file maps it to its default palette entry (1, 1, 1).
                xyziContent.put((byte) 1);        // color index
            }

            // Build SIZE chunk content
            ByteBuffer sizeContent = ByteBuffer.allocate(12)
                .order(ByteOrder.LITTLE_ENDIAN);
            sizeContent.putInt(grid.sizeX);
            sizeContent.putInt(grid.sizeY);
            sizeContent.putInt(grid.sizeZ);

            int sizeChunkSize = 12;
            int xyziChunkSize = 4 + grid.voxels.size() * 4;
            // Each child counts its 12-byte header plus content, e.g. 10 voxels give 12 + 12 + 12
            // + 44 = 80.
            int childrenSize = 12 + sizeChunkSize + (12 + xyziChunkSize);

            // Write MAIN chunk
            buffer.put("MAIN".getBytes());
            buffer.putInt(0); // content size (0 for container)
            buffer.putInt(childrenSize);

            // Write SIZE chunk
            buffer.put("SIZE".getBytes());
            buffer.putInt(sizeChunkSize);
            buffer.putInt(0); // no child chunks
            buffer.put(sizeContent.array());

            // Write XYZI chunk
            buffer.put("XYZI".getBytes());
            buffer.putInt(xyziChunkSize);
            buffer.putInt(0); // no child chunks
            buffer.put(xyziContent.array());

            // Writes only the bytes put so far, which equals the allocated 60 + 4 bytes per voxel
            // when the counts match.
            fos.write(buffer.array(), 0, buffer.position());

            PelreRexMod.LOGGER.info("Wrote vox file to: " + filepath +
                " (size: " + grid.sizeX + "x" + grid.sizeY + "x" + grid.sizeZ +
                ", voxels: " + grid.voxels.size() + ")");

        } catch (IOException e) {
            PelreRexMod.LOGGER.error("Failed to write vox file", e);
        }
    }
}
