/*
 * Stores a voxel grid in an item's custom data as three sizes plus a flat int array of packed
 * indices, together with a 64-bit FNV-1a hash over those values. Using the item on a block loads
 * that grid, caches it per player UUID in SchematicGridCache, and sends a SchematicGridPayload
 * carrying the position above the clicked block, the player's facing ordinal and the hash. Preview
 * fields (active flag, position, rotation, dimension, owner UUID halves) live in the same
 * compound, written by setPreviewState and read back by the getters. placeVoxelGrid maps voxel Z
 * to world height and rotates the horizontal plane around the grid's center.
 */
package com.pelrerex.item;

import com.pelrerex.PelreRexMod;
import com.pelrerex.compat.NbtHelper;
import com.pelrerex.glb.Voxelizer;
import com.pelrerex.network.SchematicGridPayload;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Item that represents a 3D model stored as a voxel schematic.
 * Right-click a block to send a hologram preview of the model to the client.
 */
public class VoxelSchematicItem extends class_1792 {

    public VoxelSchematicItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_1657 player = context.method_8036();
        class_2338 clickedPos = context.method_8037();
        class_1799 stack = context.method_8041();

        // When the world reports itself as client-side, the method returns at once, so grid
        // loading, caching and the network send run only on the server instance.
        if (world.method_8608()) {
            return class_1269.field_5812;
        }

        // Load grid
        Voxelizer.VoxelGrid grid = loadGridFromStack(stack);
        // A null grid comes from loadGridFromStack when the stack has no custom data, lacks the
        // sizeX or voxels keys, has a non-positive size, or has a volume beyond int range.
        if (grid == null) {
            if (player != null) {
                player.method_7353(class_2561.method_43470("This schematic has no model data")
                    .method_27692(class_124.field_1061), true);
            }
            return class_1269.field_5814;
        }

        // Get where to place (above the clicked face)
        class_2338 startPos = clickedPos.method_10084();

        // With no player the facing falls back to a fixed direction. Only the enum ordinal goes
        // into the payload, so the receiving side depends on the enum's declaration order.
        class_2350 facing = player != null ? player.method_5735() : class_2350.field_11043;

        // Send grid data to client for hologram preview
        if (player instanceof class_3222 serverPlayer) {
            // Cache grid for later placement
            SchematicGridCache.setGrid(serverPlayer.method_5667(), grid);

            // Send grid data for hologram with hash for verification
            long gridHash = getGridHash(stack);
            // The grid cached above under the player's UUID replaces any earlier one. The hash
            // sent alongside comes from getGridHash, which may also write the hash into the stack
            // when none is stored.
            SchematicGridPayload payload = SchematicGridPayload.fromGrid(
                startPos, facing.ordinal(), grid, gridHash
            );
            ServerPlayNetworking.send(serverPlayer, payload);
            PelreRexMod.LOGGER.info("Sent schematic preview to " + player.method_5477().getString() +
                " (" + grid.voxels.size() + " voxels)");
        }

        // Success is returned even when the player is not a server player and nothing was cached
        // or sent.
        return class_1269.field_5812;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43470("Voxel Schematic").method_27692(class_124.field_1080));

        // getDimensions returns null when there is no custom data or no sizeX key, so the size
        // line is skipped; missing sizeY or sizeZ show as 0.
        int[] dims = getDimensions(stack);
        if (dims != null) {
            tooltip.add(class_2561.method_43470(dims[0] + "x" + dims[1] + "x" + dims[2]).method_27692(class_124.field_1063));
        }
    }

    /**
     * Creates a schematic ItemStack from a voxel grid.
     */
    public static class_1799 createFromGrid(class_1792 item, Voxelizer.VoxelGrid grid, String prompt) {
        class_1799 stack = new class_1799(item);
        // The prompt goes into the NBT whenever it is non-null, but becomes the display name only
        // when it is also non-empty.
        saveGridToStack(stack, grid, prompt);
        // Use the prompt as the custom name
        if (prompt != null && !prompt.isEmpty()) {
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(prompt));
            PelreRexMod.LOGGER.info("Set schematic custom name to: " + prompt);
        } else {
            PelreRexMod.LOGGER.warn("Prompt was null or empty, not setting custom name");
        }
        return stack;
    }

    /**
     * Saves the voxel grid to the item's NBT.
     */
    public static void saveGridToStack(class_1799 stack, Voxelizer.VoxelGrid grid, String prompt) {
        // A fresh compound replaces the whole custom data component when stored below, so any
        // preview fields already on the stack are dropped.
        class_2487 nbt = new class_2487();

        nbt.method_10569("sizeX", grid.sizeX);
        nbt.method_10569("sizeY", grid.sizeY);
        nbt.method_10569("sizeZ", grid.sizeZ);

        int[] packedVoxels = new int[grid.voxels.size()];
        for (int i = 0; i < grid.voxels.size(); i++) {
            int[] v = grid.voxels.get(i);
            // Index = x + y*sizeX + z*sizeX*sizeY. For a 4x3x2 grid, voxel (1,2,1) packs to 1 + 8
            // + 12 = 21. The array follows grid.voxels insertion order.
            packedVoxels[i] = v[0] + v[1] * grid.sizeX + v[2] * grid.sizeX * grid.sizeY;
        }
        nbt.method_10539("voxels", packedVoxels);

        // Compute FNV-1a hash of grid data for client verification
        long h = 0xcbf29ce484222325L;
        // FNV-1a: start from the offset basis, then for each value XOR it in and multiply by the
        // prime. Because voxels are hashed in array order, the same voxel set in another order
        // hashes differently. The fallback in getGridHash repeats this exact sequence, so both
        // must change together.
        h ^= grid.sizeX; h *= 0x100000001b3L;
        h ^= grid.sizeY; h *= 0x100000001b3L;
        h ^= grid.sizeZ; h *= 0x100000001b3L;
        for (int v : packedVoxels) { h ^= v; h *= 0x100000001b3L; }
        nbt.method_10544("gridHash", h);

        if (prompt != null) {
            nbt.method_10582("prompt", prompt);
        }

        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
    }

    /**
     * Loads a voxel grid from the item's NBT.
     */
    public static Voxelizer.VoxelGrid loadGridFromStack(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        if (component == null) return null;

        class_2487 nbt = component.method_57461();
        if (!nbt.method_10545("sizeX") || !nbt.method_10545("voxels")) {
            return null;
        }

        // Missing sizeY or sizeZ read as 0 and are then rejected by the positivity check below.
        int sizeX = NbtHelper.getInt(nbt, "sizeX", 0);
        int sizeY = NbtHelper.getInt(nbt, "sizeY", 0);
        int sizeZ = NbtHelper.getInt(nbt, "sizeZ", 0);

        // Packed voxel indices are ints, so the whole grid must fit in int range
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) {
            return null;
        }
        long area = (long) sizeX * sizeY;
        // Example: 2000x2000x1000 gives an area of 4,000,000, which fits, but a volume of
        // 4,000,000,000, which does not, so null is returned. Passing this check keeps sizeX*sizeY
        // in the decoding loop within int range.
        if (area > Integer.MAX_VALUE || area * sizeZ > Integer.MAX_VALUE) {
            return null;
        }

        Voxelizer.VoxelGrid grid = new Voxelizer.VoxelGrid(sizeX, sizeY, sizeZ);

        int[] packedVoxels = NbtHelper.getIntArray(nbt, "voxels");
        // Decoding inverts the packing: 21 in a 4x3 layer gives x = 21%4 = 1, y = (21/4)%3 = 2, z
        // = 21/12 = 1. A negative index yields a negative x through Java's remainder, and an index
        // past the volume yields z >= sizeZ. set ignores both, and it collapses duplicates.
        for (int packed : packedVoxels) {
            int x = packed % sizeX;
            int y = (packed / sizeX) % sizeY;
            int z = packed / (sizeX * sizeY);
            grid.set(x, y, z);
        }

        return grid;
    }

    /**
     * Gets or computes the grid hash stored in NBT.
     */
    public static long getGridHash(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        if (component == null) return 0;

        class_2487 nbt = component.method_57461();
        // A stored hash is returned as is. Otherwise the same FNV-1a sequence runs over whatever
        // sizes and indices are stored, without the validation loadGridFromStack applies, and the
        // result is written back to the stack. No component or missing keys give 0.
        if (nbt.method_10545("gridHash")) {
            return nbt.method_10537("gridHash");
        }

        // Compute on the fly when no hash is stored
        if (!nbt.method_10545("sizeX") || !nbt.method_10545("voxels")) return 0;
        int sizeX = NbtHelper.getInt(nbt, "sizeX", 0);
        int sizeY = NbtHelper.getInt(nbt, "sizeY", 0);
        int sizeZ = NbtHelper.getInt(nbt, "sizeZ", 0);
        int[] packedVoxels = NbtHelper.getIntArray(nbt, "voxels");

        long h = 0xcbf29ce484222325L;
        h ^= sizeX; h *= 0x100000001b3L;
        h ^= sizeY; h *= 0x100000001b3L;
        h ^= sizeZ; h *= 0x100000001b3L;
        for (int v : packedVoxels) { h ^= v; h *= 0x100000001b3L; }

        nbt.method_10544("gridHash", h);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        return h;
    }

    /**
     * Sets the preview state on the item NBT.
     */
    public static void setPreviewState(class_1799 stack, boolean active, class_2338 pos, int rotation, String dimensionId, UUID owner) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        // This merges into the existing compound, so grid data survives. Deactivating only sets
        // the flag; earlier position, rotation, dimension and owner entries stay, so the getters
        // still return them.
        class_2487 nbt = component != null ? component.method_57461() : new class_2487();

        nbt.method_10556("previewActive", active);
        if (active && pos != null && dimensionId != null) {
            nbt.method_10569("previewX", pos.method_10263());
            nbt.method_10569("previewY", pos.method_10264());
            nbt.method_10569("previewZ", pos.method_10260());
            nbt.method_10569("previewRot", rotation);
            nbt.method_10582("previewDim", dimensionId);
            if (owner != null) {
                nbt.method_10544("previewOwnerMost", owner.getMostSignificantBits());
                nbt.method_10544("previewOwnerLeast", owner.getLeastSignificantBits());
            }
        }

        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
    }

    /**
     * Checks if the item has an active preview.
     */
    public static boolean isPreviewActive(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        if (component == null) return false;
        class_2487 nbt = component.method_57461();
        return nbt.method_10577("previewActive");
    }

    /**
     * Gets the preview position from the item.
     */
    public static class_2338 getPreviewPos(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        if (component == null) return null;
        class_2487 nbt = component.method_57461();
        // Only previewX decides whether a position exists; previewY and previewZ are read without
        // their own check.
        if (!nbt.method_10545("previewX")) return null;
        int x = nbt.method_10550("previewX");
        int y = nbt.method_10550("previewY");
        int z = nbt.method_10550("previewZ");
        return new class_2338(x, y, z);
    }

    /**
     * Gets the preview rotation from the item.
     */
    public static int getPreviewRotation(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        if (component == null) return 0;
        class_2487 nbt = component.method_57461();
        return nbt.method_10550("previewRot");
    }

    /**
     * Gets the preview dimension from the item.
     */
    public static String getPreviewDimension(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        if (component == null) return null;
        class_2487 nbt = component.method_57461();
        return nbt.method_10558("previewDim");
    }

    /**
     * Gets the preview owner UUID from the item.
     */
    public static UUID getPreviewOwner(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        if (component == null) return null;
        class_2487 nbt = component.method_57461();
        long most = nbt.method_10537("previewOwnerMost");
        long least = nbt.method_10537("previewOwnerLeast");
        // Two zero halves are treated as no owner, which is also what is read back when
        // setPreviewState never stored an owner.
        if (most == 0 && least == 0) return null;
        return new UUID(most, least);
    }

    /**
     * Gets the prompt/description used to generate this schematic.
     */
    public static String getPrompt(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        if (component == null) return null;
        class_2487 nbt = component.method_57461();
        // The key check runs first; the helper's null default then covers a value it cannot read
        // as a string.
        return nbt.method_10545("prompt") ? NbtHelper.getString(nbt, "prompt", null) : null;
    }

    /**
     * Gets the voxel count.
     */
    public static int getVoxelCount(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        if (component == null) return 0;
        class_2487 nbt = component.method_57461();
        // This is the stored array length. It can exceed the voxel count after loading, because
        // loading drops duplicate and out-of-range indices.
        return nbt.method_10545("voxels") ? NbtHelper.getIntArray(nbt, "voxels").length : 0;
    }

    /**
     * Gets the schematic dimensions.
     */
    public static int[] getDimensions(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49628);
        if (component == null) return null;
        class_2487 nbt = component.method_57461();
        if (!nbt.method_10545("sizeX")) return null;
        return new int[] {
            NbtHelper.getInt(nbt, "sizeX", 0),
            NbtHelper.getInt(nbt, "sizeY", 0),
            NbtHelper.getInt(nbt, "sizeZ", 0)
        };
    }

    /**
     * Places the voxel grid in the world at the given position with rotation.
     */
    public static void placeVoxelGrid(class_1937 world, class_2338 origin, Voxelizer.VoxelGrid grid, int rotation, class_2248 block) {
        // Integer division sets the pivot: sizeX 5 gives centerX 2 and relX from -2 to 2; sizeX 4
        // also gives 2, so relX runs from -2 to 1. Voxel Y is horizontal depth and becomes world
        // Z; voxel Z is height and is added unchanged, so the model rises from the origin's Y.
        int centerX = grid.sizeX / 2;
        int centerY = grid.sizeY / 2;

        for (int[] voxel : grid.voxels) {
            int voxX = voxel[0];
            int voxY = voxel[1];
            int voxZ = voxel[2];

            int mcX, mcY, mcZ;
            mcY = voxZ; // Height is always Y

            int relX = voxX - centerX;
            int relZ = voxY - centerY;

            // Rotation is in degrees. With relX 2 and relZ 1, the offsets are (-1, 2) at 90, (-2,
            // -1) at 180 and (1, -2) at 270. Any other value places the model unrotated.
            switch (rotation) {
                case 0 -> { mcX = relX; mcZ = relZ; }
                case 90 -> { mcX = -relZ; mcZ = relX; }
                case 180 -> { mcX = -relX; mcZ = -relZ; }
                case 270 -> { mcX = relZ; mcZ = -relX; }
                default -> { mcX = relX; mcZ = relZ; }
            }

            class_2338 pos = origin.method_10069(mcX, mcY, mcZ);
            // Only place where the existing block can be replaced
            if (world.method_8320(pos).method_45474()) {
                world.method_8501(pos, block.method_9564());
            }
        }
    }

    /**
     * Grid cache for linking held item to client preview.
     */
    public static class SchematicGridCache {
        /**
         * The concurrent map lets put, get and remove come from different threads. It holds one
         * grid per player UUID, a later setGrid replaces it, and an entry stays until removeGrid
         * is called.
         */
        private static final Map<UUID, Voxelizer.VoxelGrid> cache = new ConcurrentHashMap<>();

        public static void setGrid(UUID playerId, Voxelizer.VoxelGrid grid) {
            cache.put(playerId, grid);
        }

        public static Voxelizer.VoxelGrid getGrid(UUID playerId) {
            return cache.get(playerId);
        }

        public static Voxelizer.VoxelGrid removeGrid(UUID playerId) {
            // Returns the removed grid, or null if the player had none cached.
            return cache.remove(playerId);
        }
    }
}
