/*
 * Parses a little-endian VOX byte stream into a VoxModel holding grid dimensions, a voxel list and
 * a 256-entry palette. parse reads the whole stream into memory, checks the four-byte "VOX "
 * magic, then walks chunks in one flat loop. Each chunk's 12-byte header gives its id and content
 * size; SIZE, XYZI and RGBA fill the model and other chunks are skipped. MAIN declares no content,
 * so its children are simply read next by the same loop.
 */
package com.pelrerex.vox;

import com.pelrerex.PelreRexMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class VoxParser {

    public static class Voxel {
        public final int x, y, z;
        public final int colorIndex;

        public Voxel(int x, int y, int z, int colorIndex) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.colorIndex = colorIndex;
        }
    }

    public static class Color {
        public final int r, g, b, a;

        public Color(int r, int g, int b, int a) {
            // Each channel keeps only its low 8 bits, so values lie in 0..255; e.g. 300 becomes
            // 44.
            this.r = r & 0xFF;
            this.g = g & 0xFF;
            this.b = b & 0xFF;
            this.a = a & 0xFF;
        }
    }

    public static class VoxModel {
        public int sizeX, sizeY, sizeZ;
        public List<Voxel> voxels = new ArrayList<>();
        public Color[] palette = new Color[256];

        public VoxModel() {
            // Default palette
            for (int i = 0; i < 256; i++) {
                // Without an RGBA chunk, index i maps to opaque gray (i, i, i), so index 0 is
                // black.
                palette[i] = new Color(i, i, i, 255);
            }
        }
    }

    public static VoxModel parse(InputStream input) throws IOException {
        byte[] data = input.readAllBytes();
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // Read header
        byte[] header = new byte[4];
        buffer.get(header);
        String headerStr = new String(header);
        if (!headerStr.equals("VOX ")) {
            throw new IOException("Invalid VOX file: bad header");
        }

        int version = buffer.getInt();
        PelreRexMod.LOGGER.info("VOX version: " + version);

        VoxModel model = new VoxModel();

        // Parse chunks
        while (buffer.hasRemaining() && buffer.remaining() >= 12) {
            byte[] chunkId = new byte[4];
            buffer.get(chunkId);
            String chunkName = new String(chunkId);

            int chunkSize = buffer.getInt();
            buffer.getInt(); // child chunk size (unused for leaf chunks)

            // Measured after the 12-byte header and covering content only, so for MAIN (size 0) it
            // equals the current position and nothing is skipped. A size reaching past the data
            // makes the later position call throw IllegalArgumentException.
            int chunkEnd = buffer.position() + chunkSize;

            switch (chunkName) {
                case "SIZE":
                    // A later SIZE chunk overwrites these values.
                    model.sizeX = buffer.getInt();
                    model.sizeY = buffer.getInt();
                    model.sizeZ = buffer.getInt();
                    PelreRexMod.LOGGER.info("VOX size: " + model.sizeX + "x" + model.sizeY + "x" + model.sizeZ);
                    break;

                case "XYZI":
                    int numVoxels = buffer.getInt();
                    PelreRexMod.LOGGER.info("VOX voxels: " + numVoxels);
                    // Each voxel is four unsigned bytes, so coordinates and color index lie in
                    // 0..255; voxels from several XYZI chunks accumulate in one list.
                    for (int i = 0; i < numVoxels; i++) {
                        int x = buffer.get() & 0xFF;
                        int y = buffer.get() & 0xFF;
                        int z = buffer.get() & 0xFF;
                        int colorIndex = buffer.get() & 0xFF;
                        model.voxels.add(new Voxel(x, y, z, colorIndex));
                    }
                    break;

                case "RGBA":
                    // Fills indices 1..255 only, so palette[0] keeps its default opaque black.
                    for (int i = 0; i < 255; i++) {
                        int r = buffer.get() & 0xFF;
                        int g = buffer.get() & 0xFF;
                        int b = buffer.get() & 0xFF;
                        int a = buffer.get() & 0xFF;
                        // Palette index 0 is unused, so shift by 1
                        model.palette[i + 1] = new Color(r, g, b, a);
                    }
                    // Last entry is unused
                    if (buffer.remaining() >= 4) {
                        buffer.getInt();
                    }
                    break;

                case "MAIN":
                    // Container chunk, children follow
                    break;

                default:
                    // Skip unknown chunks
                    buffer.position(chunkEnd);
                    break;
            }

            // Ensure we're at the right position
            if (buffer.position() < chunkEnd) {
                buffer.position(chunkEnd);
            }
        }

        return model;
    }
}
