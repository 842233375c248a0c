/*
 * These tests round-trip a small sparse grid through VoxWriter and VoxParser and through schematic
 * item stacks, and check how colours map to blocks. sampleGrid builds a fresh 5×3×7 grid with
 * three set cells on every call. voxels turns any grid into a set of coordinate triples, so
 * comparisons ignore order and repeats.
 */
package com.pelrerex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.pelrerex.block.ModBlocks;
import com.pelrerex.glb.Voxelizer;
import com.pelrerex.item.VoxelSchematicItem;
import com.pelrerex.vox.ColorToBlockMapper;
import com.pelrerex.vox.VoxParser;
import com.pelrerex.vox.VoxWriter;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoxAndSchematicTest {
    /**
     * The set cells are the origin, the far corner (each size minus one) and an inner cell, so
     * both ends of every axis range are written.
     */
    static Voxelizer.VoxelGrid sampleGrid() {
        Voxelizer.VoxelGrid grid = new Voxelizer.VoxelGrid(5, 3, 7);
        grid.set(0, 0, 0);
        grid.set(4, 2, 6);
        grid.set(2, 1, 3);
        return grid;
    }

    static Set<List<Integer>> voxels(Voxelizer.VoxelGrid grid) {
        Set<List<Integer>> set = new HashSet<>();
        grid.voxels.forEach(v -> set.add(List.of(v[0], v[1], v[2])));
        return set;
    }

    @Test
    void voxFileWrittenByVoxWriterReadsBackWithVoxParser(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("grid.vox");
        VoxWriter.writeVoxFile(file.toString(), sampleGrid());

        VoxParser.VoxModel model;
        try (InputStream in = new FileInputStream(file.toFile())) {
            model = VoxParser.parse(in);
        }
        // The header sizes must survive even though most cells are empty.
        assertArrayEquals(new int[] {5, 3, 7}, new int[] {model.sizeX, model.sizeY, model.sizeZ});
        Set<List<Integer>> read = new HashSet<>();
        model.voxels.forEach(v -> read.add(List.of(v.x, v.y, v.z)));
        assertEquals(voxels(sampleGrid()), read);

        // Index i maps to x = i % 64, y = i / 64 % 64 and z = i / 4096. For example, 4161 gives
        // (1, 1, 1). All 262,144 cells get filled, so the count checks that a full grid reads back
        // whole.
        Voxelizer.VoxelGrid full = new Voxelizer.VoxelGrid(64, 64, 64);
        for (int i = 0; i < 64 * 64 * 64; i++) {
            full.set(i % 64, i / 64 % 64, i / 4096);
        }
        VoxWriter.writeVoxFile(file.toString(), full);
        try (InputStream in = new FileInputStream(file.toFile())) {
            assertEquals(64 * 64 * 64, VoxParser.parse(in).voxels.size());
        }
    }

    @Test
    void colorsMapToTheNearestBlockAndTransparentToNone() {
        // Opaque near-white and near-blue must each yield one specific block state, compared by
        // identity.
        assertSame(class_2246.field_10107.method_9564(), ColorToBlockMapper.getBlockForColor(new VoxParser.Color(250, 250, 250, 255)));
        assertSame(class_2246.field_10011.method_9564(), ColorToBlockMapper.getBlockForColor(new VoxParser.Color(10, 10, 240, 255)));
        // The same near-white colour at alpha 127 already counts as transparent and gives null
        // rather than a block.
        assertNull(ColorToBlockMapper.getBlockForColor(new VoxParser.Color(250, 250, 250, 127)));
    }

    @Test
    void schematicLoadsBackItsGridHashPromptAndDimensions() {
        class_1799 stack = VoxelSchematicItem.createFromGrid(ModBlocks.VOXEL_SCHEMATIC_ITEM, sampleGrid(), "a castle");

        assertEquals(voxels(sampleGrid()), voxels(VoxelSchematicItem.loadGridFromStack(stack)));
        assertArrayEquals(new int[] {5, 3, 7}, VoxelSchematicItem.getDimensions(stack));
        assertEquals("a castle", VoxelSchematicItem.getPrompt(stack));
        // The prompt must also be readable from the stack's class_9334.field_49631 component.
        assertEquals("a castle", stack.method_57824(class_9334.field_49631).getString());
        assertEquals(3, VoxelSchematicItem.getVoxelCount(stack));
        // The hash depends on the grid alone. A different prompt keeps it the same, while an empty
        // grid of the same size changes it.
        long hash = VoxelSchematicItem.getGridHash(stack);
        assertEquals(hash, VoxelSchematicItem.getGridHash(
                VoxelSchematicItem.createFromGrid(ModBlocks.VOXEL_SCHEMATIC_ITEM, sampleGrid(), "another prompt")));
        assertEquals(false, hash == VoxelSchematicItem.getGridHash(
                VoxelSchematicItem.createFromGrid(ModBlocks.VOXEL_SCHEMATIC_ITEM, new Voxelizer.VoxelGrid(5, 3, 7), "a castle")));
    }
}
