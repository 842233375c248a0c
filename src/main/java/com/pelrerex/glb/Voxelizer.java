package com.pelrerex.glb;

import com.pelrerex.PelreRexMod;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts mesh triangles to voxels using axis-aligned triangle-box intersection.
 */
public class Voxelizer {

    /**
     * Represents a 3D grid of voxels.
     */
    public static class VoxelGrid {
        public final int sizeX, sizeY, sizeZ;
        public final boolean[][][] occupied;
        public final List<int[]> voxels = new ArrayList<>();

        public VoxelGrid(int sizeX, int sizeY, int sizeZ) {
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.sizeZ = sizeZ;
            this.occupied = new boolean[sizeX][sizeY][sizeZ];
        }

        public void set(int x, int y, int z) {
            if (x >= 0 && x < sizeX && y >= 0 && y < sizeY && z >= 0 && z < sizeZ) {
                if (!occupied[x][y][z]) {
                    occupied[x][y][z] = true;
                    voxels.add(new int[]{x, y, z});
                }
            }
        }
    }

    /**
     * Voxelizes a mesh into a voxel grid.
     *
     * GLB uses Y-up coordinate system, but VOX/Minecraft uses Z-up.
     * The grid is created in VOX coordinate space (Z-up) after swapping Y and Z.
     *
     * @param mesh The mesh to voxelize
     * @param maxResolution Maximum resolution along the largest axis
     * @return VoxelGrid containing filled voxels in VOX coordinate space
     */
    public static VoxelGrid voxelize(GlbParser.Mesh mesh, int maxResolution) {
        GlbParser.Vec3 min = mesh.minBounds;
        GlbParser.Vec3 max = mesh.maxBounds;

        // GLB space dimensions (Y-up)
        float sizeX = max.x - min.x;
        float sizeY = max.y - min.y;  // height in GLB
        float sizeZ = max.z - min.z;

        float maxExtent = Math.max(Math.max(sizeX, sizeY), sizeZ);
        if (maxExtent == 0) {
            PelreRexMod.LOGGER.warn("Mesh has zero extent");
            return new VoxelGrid(1, 1, 1);
        }

        float scale = (maxResolution - 1) / maxExtent;

        // GLB grid dimensions (Y-up)
        int glbGridX = Math.max(1, (int) Math.ceil(sizeX * scale) + 1);
        int glbGridY = Math.max(1, (int) Math.ceil(sizeY * scale) + 1);  // height
        int glbGridZ = Math.max(1, (int) Math.ceil(sizeZ * scale) + 1);

        // VOX grid dimensions (Z-up): swap Y and Z
        // GLB X -> VOX X, GLB Y (height) -> VOX Z, GLB Z (depth) -> VOX Y
        int voxGridX = glbGridX;
        int voxGridY = glbGridZ;  // Z-depth becomes Y
        int voxGridZ = glbGridY;  // height becomes Z

        PelreRexMod.LOGGER.info("GLB grid (Y-up): " + glbGridX + "x" + glbGridY + "x" + glbGridZ +
            " -> VOX grid (Z-up): " + voxGridX + "x" + voxGridY + "x" + voxGridZ);

        VoxelGrid grid = new VoxelGrid(voxGridX, voxGridY, voxGridZ);

        // Voxelize each triangle
        for (GlbParser.Triangle tri : mesh.triangles) {
            voxelizeTriangle(grid, tri, min, scale);
        }

        PelreRexMod.LOGGER.info("Voxelized " + grid.voxels.size() + " voxels");
        return grid;
    }

    /**
     * Voxelizes a single triangle into the grid.
     * Transforms from GLB space (Y-up) to VOX space (Z-up).
     */
    private static void voxelizeTriangle(VoxelGrid grid, GlbParser.Triangle tri, GlbParser.Vec3 min, float scale) {
        // Transform to scaled coordinates (still in GLB space)
        float ax = (tri.v0.x - min.x) * scale;
        float ay = (tri.v0.y - min.y) * scale;  // GLB height
        float az = (tri.v0.z - min.z) * scale;  // GLB depth

        float bx = (tri.v1.x - min.x) * scale;
        float by = (tri.v1.y - min.y) * scale;
        float bz = (tri.v1.z - min.z) * scale;

        float cx = (tri.v2.x - min.x) * scale;
        float cy = (tri.v2.y - min.y) * scale;
        float cz = (tri.v2.z - min.z) * scale;

        // Bounding box in GLB space
        int minGlbX = (int) Math.floor(Math.min(Math.min(ax, bx), cx));
        int minGlbY = (int) Math.floor(Math.min(Math.min(ay, by), cy));
        int minGlbZ = (int) Math.floor(Math.min(Math.min(az, bz), cz));
        int maxGlbX = (int) Math.ceil(Math.max(Math.max(ax, bx), cx));
        int maxGlbY = (int) Math.ceil(Math.max(Math.max(ay, by), cy));
        int maxGlbZ = (int) Math.ceil(Math.max(Math.max(az, bz), cz));

        // Clamp to GLB grid bounds
        minGlbX = Math.max(0, minGlbX);
        minGlbY = Math.max(0, minGlbY);
        minGlbZ = Math.max(0, minGlbZ);
        maxGlbX = Math.min(grid.sizeX - 1, maxGlbX);
        maxGlbY = Math.min(grid.sizeZ - 1, maxGlbY);  // GLB height -> VOX Z
        maxGlbZ = Math.min(grid.sizeY - 1, maxGlbZ);  // GLB depth -> VOX Y

        // Create transformed triangle in GLB space for intersection testing
        GlbParser.Vec3 a = new GlbParser.Vec3(ax, ay, az);
        GlbParser.Vec3 b = new GlbParser.Vec3(bx, by, bz);
        GlbParser.Vec3 c = new GlbParser.Vec3(cx, cy, cz);

        // Test each voxel in bounding box
        for (int glbX = minGlbX; glbX <= maxGlbX; glbX++) {
            for (int glbY = minGlbY; glbY <= maxGlbY; glbY++) {  // GLB height
                for (int glbZ = minGlbZ; glbZ <= maxGlbZ; glbZ++) {  // GLB depth
                    if (triangleBoxIntersect(a, b, c, glbX, glbY, glbZ)) {
                        // Transform to VOX space (swap Y and Z)
                        // GLB (x, height, depth) -> VOX (x, depth, height)
                        grid.set(glbX, glbZ, glbY);
                    }
                }
            }
        }
    }

    /**
     * Tests if a triangle intersects with an axis-aligned unit box.
     * Uses the Separating Axis Theorem (SAT) for triangle-AABB intersection.
     *
     * @param a First vertex of triangle
     * @param b Second vertex of triangle
     * @param c Third vertex of triangle
     * @param boxX Box X index (corner at integer position)
     * @param boxY Box Y index
     * @param boxZ Box Z index
     * @return true if triangle intersects the unit voxel box
     */
    private static boolean triangleBoxIntersect(GlbParser.Vec3 a, GlbParser.Vec3 b, GlbParser.Vec3 c,
                                                 int boxX, int boxY, int boxZ) {
        // Box center and half-size (unit box centered at integer + 0.5)
        float cx = boxX + 0.5f;
        float cy = boxY + 0.5f;
        float cz = boxZ + 0.5f;
        float half = 0.5f;

        // Translate triangle to box center
        GlbParser.Vec3 v0 = new GlbParser.Vec3(a.x - cx, a.y - cy, a.z - cz);
        GlbParser.Vec3 v1 = new GlbParser.Vec3(b.x - cx, b.y - cy, b.z - cz);
        GlbParser.Vec3 v2 = new GlbParser.Vec3(c.x - cx, c.y - cy, c.z - cz);

        // Test axis 1: X-axis
        float minX = Math.min(Math.min(v0.x, v1.x), v2.x);
        float maxX = Math.max(Math.max(v0.x, v1.x), v2.x);
        if (minX > half || maxX < -half) return false;

        // Test axis 2: Y-axis
        float minY = Math.min(Math.min(v0.y, v1.y), v2.y);
        float maxY = Math.max(Math.max(v0.y, v1.y), v2.y);
        if (minY > half || maxY < -half) return false;

        // Test axis 3: Z-axis
        float minZ = Math.min(Math.min(v0.z, v1.z), v2.z);
        float maxZ = Math.max(Math.max(v0.z, v1.z), v2.z);
        if (minZ > half || maxZ < -half) return false;

        // Test axis 4: Triangle normal
        GlbParser.Vec3 e0 = v1.subtract(v0);
        GlbParser.Vec3 e1 = v2.subtract(v1);
        GlbParser.Vec3 e2 = v0.subtract(v2);

        GlbParser.Vec3 normal = e0.cross(e1);
        float distance = -normal.dot(v0);
        float radius = half * (Math.abs(normal.x) + Math.abs(normal.y) + Math.abs(normal.z));

        if (distance > radius || distance < -radius) return false;

        // Test 9 cross-product axes (3 edges x 3 axes)
        // Edge 0 x axes
        if (!testEdgeAxis(v0, v1, v2, 0, -e0.z, e0.y, half)) return false;
        if (!testEdgeAxis(v0, v1, v2, e0.z, 0, -e0.x, half)) return false;
        if (!testEdgeAxis(v0, v1, v2, -e0.y, e0.x, 0, half)) return false;

        // Edge 1 x axes
        if (!testEdgeAxis(v0, v1, v2, 0, -e1.z, e1.y, half)) return false;
        if (!testEdgeAxis(v0, v1, v2, e1.z, 0, -e1.x, half)) return false;
        if (!testEdgeAxis(v0, v1, v2, -e1.y, e1.x, 0, half)) return false;

        // Edge 2 x axes
        if (!testEdgeAxis(v0, v1, v2, 0, -e2.z, e2.y, half)) return false;
        if (!testEdgeAxis(v0, v1, v2, e2.z, 0, -e2.x, half)) return false;
        if (!testEdgeAxis(v0, v1, v2, -e2.y, e2.x, 0, half)) return false;

        return true;
    }

    /**
     * Tests a separating axis for the cross product of an edge and an axis.
     */
    private static boolean testEdgeAxis(GlbParser.Vec3 v0, GlbParser.Vec3 v1, GlbParser.Vec3 v2,
                                        float ax, float ay, float az, float half) {
        float p0 = ax * v0.x + ay * v0.y + az * v0.z;
        float p1 = ax * v1.x + ay * v1.y + az * v1.z;
        float p2 = ax * v2.x + ay * v2.y + az * v2.z;

        float radius = half * (Math.abs(ax) + Math.abs(ay) + Math.abs(az));
        float minP = Math.min(Math.min(p0, p1), p2);
        float maxP = Math.max(Math.max(p0, p1), p2);

        return !(minP > radius || maxP < -radius);
    }
}
