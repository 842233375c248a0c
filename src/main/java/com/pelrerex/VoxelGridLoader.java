/*
 * Loads a GLB mesh, voxelizes it with Voxelizer and keeps the latest result in a static cache
 * shared by all callers. loadGrid and loadGridAtResolution read the bundled horse.glb resource,
 * and loadFromFile reads a file path. Each successful load overwrites cachedGrid, and loadFromFile
 * and loadGridAtResolution also reset the debug-file flag. writeDebugFile writes a .vox file at
 * most once between resets.
 */
package com.pelrerex;

import com.pelrerex.glb.GlbParser;
import com.pelrerex.glb.Voxelizer;
import com.pelrerex.vox.VoxWriter;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;

public class VoxelGridLoader {

    /**
     * Default resolution for loadGrid and the one-argument loadFromFile; the other loaders accept
     * any value.
     */
    private static final int MAX_RESOLUTION = 32;

    private static Voxelizer.VoxelGrid cachedGrid = null;
    /**
     * Set once writeDebugFile has written a file. It is cleared by clearCache and by every
     * reloading method except loadGrid.
     */
    private static boolean hasWrittenDebugFile = false;

    public static Voxelizer.VoxelGrid loadGrid() {

        // Return cached grid if already loaded
        if (cachedGrid != null) {
            return cachedGrid;
        }

        try {
            // Load GLB file from classpath resources
            InputStream stream = VoxelGridLoader.class.getResourceAsStream("/assets/pelrerex/models/horse.glb");

            if (stream == null) {
                PelreRexMod.LOGGER.error("Could not find horse.glb");
                return null;
            }

            GlbParser.Mesh mesh = GlbParser.parse(stream);
            stream.close();

            // Voxelize the mesh
            cachedGrid = Voxelizer.voxelize(mesh, MAX_RESOLUTION);

            PelreRexMod.LOGGER.info("Voxelized horse.glb: " + cachedGrid.voxels.size() +
                " voxels, grid: " + cachedGrid.sizeX + "x" + cachedGrid.sizeY + "x" + cachedGrid.sizeZ);

            return cachedGrid;

        } catch (Exception e) {
            PelreRexMod.LOGGER.error("Failed to load/voxelize horse.glb", e);
            // On failure cachedGrid keeps its previous value, so the next call retries the load.
            return null;
        }
    }

    public static void writeDebugFile(Voxelizer.VoxelGrid grid) {
        if (!hasWrittenDebugFile) {
            VoxWriter.writeVoxFile("/tmp/java_voxelized_horse.vox", grid);
            hasWrittenDebugFile = true;
        }
    }

    public static void clearCache() {
        cachedGrid = null;
        hasWrittenDebugFile = false;
    }

    public static Voxelizer.VoxelGrid loadFromFile(Path glbPath) throws Exception {
        return loadFromFile(glbPath, MAX_RESOLUTION);
    }

    public static Voxelizer.VoxelGrid loadFromFile(Path glbPath, int resolution) throws Exception {
        PelreRexMod.LOGGER.info("Loading GLB from file: " + glbPath + " (resolution: " + resolution + ")");

        // Exceptions from reading, parsing or voxelizing propagate to the caller and leave the
        // previous cache in place.
        try (InputStream stream = new FileInputStream(glbPath.toFile())) {
            GlbParser.Mesh mesh = GlbParser.parse(stream);
            Voxelizer.VoxelGrid grid = Voxelizer.voxelize(mesh, resolution);

            PelreRexMod.LOGGER.info("Voxelized " + glbPath.getFileName() + ": " + grid.voxels.size() +
                " voxels, grid: " + grid.sizeX + "x" + grid.sizeY + "x" + grid.sizeZ);

            // Cache the grid
            cachedGrid = grid;
            hasWrittenDebugFile = false;

            return grid;
        }
    }

    /**
     * Get the currently cached grid.
     */
    public static Voxelizer.VoxelGrid getCachedGrid() {
        // This is null until a load succeeds, and null again after clearCache.
        return cachedGrid;
    }

    /**
     * Reload the bundled horse model and voxelize it at the given resolution.
     */
    public static Voxelizer.VoxelGrid loadGridAtResolution(int resolution) {
        // Unlike loadGrid, this never returns the cached grid. It always re-reads and
        // re-voxelizes, replacing the cache on success.
        try {
            InputStream stream = VoxelGridLoader.class.getResourceAsStream("/assets/pelrerex/models/horse.glb");

            if (stream == null) {
                PelreRexMod.LOGGER.error("Could not find horse.glb");
                return null;
            }

            GlbParser.Mesh mesh = GlbParser.parse(stream);
            stream.close();

            cachedGrid = Voxelizer.voxelize(mesh, resolution);

            PelreRexMod.LOGGER.info("Voxelized horse.glb at resolution " + resolution + ": " +
                cachedGrid.voxels.size() + " voxels, grid: " + cachedGrid.sizeX + "x" +
                cachedGrid.sizeY + "x" + cachedGrid.sizeZ);

            hasWrittenDebugFile = false;
            return cachedGrid;

        } catch (Exception e) {
            // Returns null on failure but keeps the previously cached grid.
            PelreRexMod.LOGGER.error("Failed to load/voxelize horse.glb at resolution " + resolution, e);
            return null;
        }
    }
}
