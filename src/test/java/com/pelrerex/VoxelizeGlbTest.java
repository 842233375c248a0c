/*
 * These tests build tiny GLB files in memory with GenService.glb, which takes a JSON chunk and a
 * binary chunk. They check that GlbParser reads a triangle spanning 0 to 3 in x and y at z 0 and
 * that Voxelizer turns it into the expected cells. triangleGlb places the same triangle behind
 * offsets and a stride, once for each index width. Other tests check the bundled placeholder model
 * and that damaged files are rejected.
 */
package com.pelrerex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrerex.glb.GlbParser;
import com.pelrerex.glb.Voxelizer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GenService;

class VoxelizeGlbTest {
    @TempDir
    Path dir;

    /** The triangle (0,0,0) (3,0,0) (0,3,0) touches the ten unit cells whose corner has x + y <= 3. */
    private static void assertTriangleGrid(Voxelizer.VoxelGrid grid) {
        // The grid is one cell thick in Y and four cells deep in Z, so the mesh's y extent lands
        // on grid z. That is why the loop checks v[0] + v[2]. The expected 10 cells are 4 + 3 + 2
        // + 1 over the rows where x + y <= 3.
        assertEquals(4, grid.sizeX);
        assertEquals(1, grid.sizeY);
        assertEquals(4, grid.sizeZ);
        assertEquals(10, grid.voxels.size());
        for (int[] v : grid.voxels) {
            assertTrue(v[0] + v[2] <= 3, Arrays.toString(v));
        }
    }

    private static byte[] triangleGlb(int indexType) {
        // Positions at a 16-byte stride, behind an 8-byte view offset and a 16-byte accessor offset;
        // the first stored vertex is junk that no index names.
        float[][] vertices = {{9, 9, 9}, {0, 3, 0}, {0, 0, 0}, {3, 0, 0}};
        // The accessor's 16-byte offset skips the junk vertex, so accessor entries 0, 1 and 2 are
        // (0,3,0), (0,0,0) and (3,0,0). The indices 1, 2, 0 then order them as origin, x end, y
        // end.
        int[] indices = {1, 2, 0};
        // The glTF component types 5121, 5123 and 5125 are unsigned byte, short and int, so each
        // index takes 1, 2 or 4 bytes.
        int indexSize = indexType == 5121 ? 1 : indexType == 5123 ? 2 : 4;
        // The buffer holds 8 lead bytes for the view offset, 64 bytes for four vertices at a
        // 16-byte stride, and 12 bytes for three indices at the widest size. Narrower types leave
        // zero tail bytes.
        ByteBuffer bin = ByteBuffer.allocate(8 + 64 + 12).order(ByteOrder.LITTLE_ENDIAN);
        bin.position(8);
        for (float[] v : vertices) {
            // The fourth float fills the stride. A reader that packed positions at 12 bytes would
            // pick up these -1 values.
            bin.putFloat(v[0]).putFloat(v[1]).putFloat(v[2]).putFloat(-1);
        }
        for (int i : indices) {
            switch (indexSize) {
                case 1 -> bin.put((byte) i);
                case 2 -> bin.putShort((short) i);
                default -> bin.putInt(i);
            }
        }
        return GenService.glb("{\"asset\":{\"version\":\"2.0\"},\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0},\"indices\":1}]}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteOffset\":8,\"byteLength\":64,\"byteStride\":16},{\"buffer\":0,\"byteOffset\":72,\"byteLength\":12}],"
                + "\"accessors\":[{\"bufferView\":0,\"byteOffset\":16,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\"},"
                + "{\"bufferView\":1,\"componentType\":" + indexType + ",\"count\":3,\"type\":\"SCALAR\"}]}", bin.array());
    }

    @Test
    void bundledPlaceholderVoxelizesToAHollowBox() {
        // The resolution 32 grid must have filled opposite corners and an empty centre, and the
        // loader must cache that same object.
        Voxelizer.VoxelGrid grid = VoxelGridLoader.loadGridAtResolution(32);

        assertNotNull(grid);
        assertEquals(32, grid.sizeX);
        assertEquals(32, grid.sizeY);
        assertEquals(32, grid.sizeZ);
        assertTrue(grid.occupied[0][0][0] && grid.occupied[31][31][31]);
        assertFalse(grid.occupied[15][15][15]);
        assertSame(grid, VoxelGridLoader.getCachedGrid());
    }

    @Test
    void unindexedTriangleGivesItsBoundsAndCells() throws Exception {
        // The buffer holds three packed VEC3 float positions, which is 3 × 12 = 36 bytes. With no
        // indices, they form one triangle in stored order.
        ByteBuffer bin = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
        bin.putFloat(0).putFloat(0).putFloat(0).putFloat(3).putFloat(0).putFloat(0).putFloat(0).putFloat(3).putFloat(0);
        byte[] glb = GenService.glb("{\"asset\":{\"version\":\"2.0\"},\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0}}]}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":36}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\"}]}", bin.array());

        GlbParser.Mesh mesh = GlbParser.parse(new ByteArrayInputStream(glb));
        assertEquals(1, mesh.triangles.size());
        assertArrayEquals(new float[] {0, 0, 0, 3, 3, 0}, new float[] {mesh.minBounds.x, mesh.minBounds.y, mesh.minBounds.z,
                mesh.maxBounds.x, mesh.maxBounds.y, mesh.maxBounds.z});

        Path file = dir.resolve("triangle.glb");
        Files.write(file, glb);
        // Loading from a file at resolution 4 must give the same cells as voxelizing directly.
        assertTriangleGrid(VoxelGridLoader.loadFromFile(file, 4));
    }

    @Test
    void indexedTrianglesHonourOffsetsStrideAndEveryIndexType() throws Exception {
        for (int indexType : new int[] {5121, 5123, 5125}) {
            GlbParser.Mesh mesh = GlbParser.parse(new ByteArrayInputStream(triangleGlb(indexType)));
            // A max x of 3 shows the junk vertex, whose coordinates are all 9, was skipped.
            assertEquals(3f, mesh.maxBounds.x);
            assertEquals(0f, mesh.minBounds.z);
            assertTriangleGrid(Voxelizer.voxelize(mesh, 4));
        }
    }

    @Test
    void damagedGlbIsRejected() {
        byte[] good = triangleGlb(5123);
        byte[] notGlb = "glTF? no, a text file".getBytes();
        // This keeps the 12-byte header plus the JSON chunk, whose length is read at offset 12,
        // and drops the binary chunk. The total length at offset 8 is then rewritten so that only
        // the missing chunk is wrong.
        byte[] noBin = Arrays.copyOf(good, 12 + 8 + ByteBuffer.wrap(good, 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        ByteBuffer.wrap(noBin, 8, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(noBin.length);
        // Cutting 20 bytes removes the end of the binary chunk that the header still declares.
        byte[] truncated = Arrays.copyOf(good, good.length - 20);

        for (byte[] data : new byte[][] {notGlb, noBin, truncated}) {
            assertThrows(IOException.class, () -> GlbParser.parse(new ByteArrayInputStream(data)));
        }
    }
}
