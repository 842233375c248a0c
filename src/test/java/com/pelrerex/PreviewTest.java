/*
 * Exercises the in-world placement preview for voxel schematics. Each test resets the game and
 * lays a dirt floor at a new x, then uses a schematic of a small three-voxel grid to start the
 * shared PlacementPreviewManager. Tests drive the preview with key presses and ticks and read back
 * its position, rotation, mode and computed positions. They also send the placement and preview
 * payloads directly and check the server world's blocks, chat lines and the renderer's draw list.
 * The last group checks that the payload codecs refuse grid packets with impossible sizes.
 */
package com.pelrerex;

import static com.pelrerex.TestGame.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrerex.block.ModBlocks;
import com.pelrerex.client.BlockSelectionScreen;
import com.pelrerex.client.PlacementPreviewManager;
import com.pelrerex.glb.Voxelizer;
import com.pelrerex.item.VoxelSchematicItem;
import com.pelrerex.network.ActivatePreviewPayload;
import com.pelrerex.network.ConfirmPlacementPayload;
import com.pelrerex.network.SchematicGridPayload;
import com.pelrerex.network.ScreenPreviewGridPayload;
import com.pelrerex.network.UpdatePreviewItemPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_286;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_9129;
import net.minecraft.class_9801;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Previewing a voxel schematic in the world, moving it, and placing it. */
class PreviewTest {
    /**
     * Static so the count carries across test instances; each floor is 40 blocks further along x,
     * at x 100, then 140, then 180.
     */
    private static int nextFloor;

    /**
     * The manager is one shared instance, so this field sees exactly the state that the key
     * presses change.
     */
    private final PlacementPreviewManager preview = PlacementPreviewManager.getInstance();
    private class_2338 floor;

    @BeforeEach
    void reset() {
        TestGame.reset();
        floor = new class_2338(100 + 40 * nextFloor++, 63, 100);
        GAME.server.world.method_8501(floor, class_2246.field_10566.method_9564());
    }

    /** Three voxels over two layers of a 3 x 3 x 2 grid. */
    private static Voxelizer.VoxelGrid grid() {
        Voxelizer.VoxelGrid grid = new Voxelizer.VoxelGrid(3, 3, 2);
        grid.set(0, 0, 0);
        grid.set(2, 2, 0);
        grid.set(1, 1, 1);
        return grid;
    }

    private class_1799 useSchematic() {
        class_1799 stack = VoxelSchematicItem.createFromGrid(ModBlocks.VOXEL_SCHEMATIC_ITEM, grid(), "statue");
        GAME.player.method_31548().main.set(0, stack);
        GAME.player.method_31548().selectedSlot = 0;
        // Using the schematic on the floor's top face starts the preview, and the tick brings it
        // into the client's manager.
        assertEquals(class_1269.field_5812, GAME.use(floor, class_2350.field_11036));
        GAME.tick();
        assertTrue(preview.isActive());
        return stack;
    }

    private static void press(int key) {
        GAME.press(key);
        GAME.tick();
    }

    /**
     * Three ticks of holding a key move the preview exactly one block, as the assertions below
     * rely on.
     */
    private static void holdFor3Ticks(int key) {
        GAME.hold(key, true);
        for (int i = 0; i < 3; i++) {
            GAME.tick();
        }
        GAME.hold(key, false);
    }

    private static class_2248 blockAt(class_2338 pos) {
        return GAME.server.world.method_8320(pos).method_26204();
    }

    private static class_2248 clickFirstBlock(class_437 screen) {
        // Rows of 18 pixels fit into the height minus 94, with at least 1 row; a panel 198 wide
        // and 56 + rows * 18 + 10 tall is centred, and the click goes 9 pixels into its first
        // cell, 54 below the top. At 427 by 130 this gives 2 rows, panelY 14 and a click at
        // (123.5, 77).
        int rows = Math.max(1, (screen.field_22790 - 94) / 18);
        int panelY = (screen.field_22790 - (56 + rows * 18 + 10)) / 2;
        GAME.click((screen.field_22789 - 198) / 2.0 + 9, panelY + 54 + 9);
        return PlacementPreviewManager.getInstance().getPlacementBlock();
    }

    private static BlockSelectionScreen openBlockSelection() {
        press(GLFW.GLFW_KEY_I);
        BlockSelectionScreen screen = assertInstanceOf(BlockSelectionScreen.class, GAME.client.field_1755);
        // Re-initialising at 427 by 130 gives clickFirstBlock known dimensions to compute from.
        screen.init(GAME.client, 427, 130);
        GAME.frame();
        return screen;
    }

    @Test
    void tooltipNamesTheSchematicAndItsDimensions() {
        class_1799 stack = VoxelSchematicItem.createFromGrid(ModBlocks.VOXEL_SCHEMATIC_ITEM, grid(), "statue");
        List<String> lines = stack.method_7950(class_1792.class_9635.DEFAULT, GAME.player, class_1836.BASIC).stream().map(Object::toString).toList();
        assertEquals(List.of("statue", "Voxel Schematic", "3x3x2"), lines);
    }

    @Test
    void usingASchematicPreviewsItsGridAboveTheBlockFacingThePlayer() {
        // A yaw of 180 makes the preview start at rotation 180.
        GAME.player.yaw = 180;
        class_1799 stack = useSchematic();

        assertTrue(preview.isSchematic());
        // The preview sits on the block above the clicked floor.
        assertEquals(floor.method_10084(), preview.getPosition());
        assertEquals(180, preview.getRotation());
        assertEquals(VoxAndSchematicTest.voxels(grid()), VoxAndSchematicTest.voxels(preview.getGrid()));
        assertEquals(VoxelSchematicItem.getGridHash(stack), preview.getActiveSchematicHash());

        int skip = GAME.player.messages.size();
        // An item with no grid data returns a different result and a chat message instead of
        // starting a preview.
        GAME.player.method_31548().main.set(0, new class_1799(ModBlocks.VOXEL_SCHEMATIC_ITEM));
        assertEquals(class_1269.field_5814, GAME.use(floor, class_2350.field_11036));
        assertEquals(List.of("This schematic has no model data"), TestGame.chatAfter(skip));
    }

    @Test
    void keysRotateMoveHideAndCancelWhileTheHudShowsThem() {
        useSchematic();
        class_2338 start = preview.getPosition();
        press(GLFW.GLFW_KEY_M);
        // M turns the preview by 90 degrees.
        assertEquals(90, preview.getRotation());
        holdFor3Ticks(GLFW.GLFW_KEY_UP);
        assertEquals(start.method_10072(), preview.getPosition());
        holdFor3Ticks(GLFW.GLFW_KEY_RIGHT);
        assertEquals(start.method_10072().method_10067(), preview.getPosition());
        holdFor3Ticks(GLFW.GLFW_KEY_B);
        holdFor3Ticks(GLFW.GLFW_KEY_B);
        holdFor3Ticks(GLFW.GLFW_KEY_N);
        // Up and right each move the preview one block, and the three height presses leave a net
        // rise of one block.
        assertEquals(start.method_10072().method_10067().method_10084(), preview.getPosition());

        assertTrue(TestGame.shows("Enter: Confirm placement") && TestGame.shows("Block: Dirt") && TestGame.shows("Rotate: M"));
        press(GLFW.GLFW_KEY_H);
        assertFalse(preview.isPreviewVisible());
        assertTrue(TestGame.shows("H: Show preview"));
        // In survival the Enter hint changes to build mode, and the block picker hint disappears.
        GAME.player.creative = false;
        assertTrue(TestGame.shows("Enter: Build mode"));
        assertFalse(TestGame.shows("I: Select placement block"));

        // Holding C for a single tick is enough to cancel the preview.
        GAME.hold(GLFW.GLFW_KEY_C, true);
        GAME.tick();
        assertFalse(preview.isActive());
    }

    @Test
    void previewStaysWhileTheSameSchematicIsInTheInventory() {
        class_1799 stack = useSchematic();
        // Moving the same stack to another slot keeps the preview, while swapping in a different
        // schematic ends it on the next tick.
        GAME.player.method_31548().selectedSlot = 1;
        GAME.player.method_31548().main.set(0, class_1799.field_8037);
        GAME.player.method_31548().main.set(7, stack);
        GAME.tick();
        assertTrue(preview.isActive());

        GAME.player.method_31548().main.set(7, VoxelSchematicItem.createFromGrid(ModBlocks.VOXEL_SCHEMATIC_ITEM, new Voxelizer.VoxelGrid(3, 3, 2), "other"));
        GAME.tick();
        assertFalse(preview.isActive());
    }

    @Test
    void creativePicksABlockAndPlacesLayerByLayerWhereReplaceable() {
        useSchematic();
        class_2248 first = clickFirstBlock(openBlockSelection());
        BlockSelectionScreen screen = openBlockSelection();
        // After one scroll step, the first block shown sorts later by name than the one first
        // shown before scrolling.
        GAME.scroll(-1);
        class_2248 secondRow = clickFirstBlock(screen);
        assertTrue(secondRow.method_9518().getString().compareToIgnoreCase(first.method_9518().getString()) > 0);

        openBlockSelection();
        GAME.click(TestGame.widget("Search"));
        // Typing filters the list; picking the first match gives a terracotta block and closes the
        // screen.
        GAME.type("terra");
        class_2248 chosen = clickFirstBlock(GAME.client.field_1755);
        assertTrue(chosen.method_9518().getString().endsWith("Terracotta"));
        assertNull(GAME.client.field_1755);

        List<class_2338> positions = List.copyOf(preview.calculatePreviewPositions());
        // top is a position above the floor's layer, so it belongs to grid layer 1; blocked is any
        // other position, pre-filled with a block that must survive the placement.
        class_2338 top = positions.stream().filter(p -> p.method_10264() > floor.method_10264() + 1).findFirst().orElseThrow();
        class_2338 blocked = positions.stream().filter(p -> !p.equals(top)).findFirst().orElseThrow();
        GAME.server.world.method_8501(blocked, class_2246.field_10107.method_9564());
        // Enter ends the preview at once, but placement goes layer by layer. One tick later the
        // upper voxel is still air, and the server's cached grid clears only when placement is
        // finished.
        press(GLFW.GLFW_KEY_ENTER);
        assertFalse(preview.isActive());
        GAME.tick();
        assertSame(class_2246.field_10124, blockAt(top));
        TestGame.waitFor(() -> VoxelSchematicItem.SchematicGridCache.getGrid(GAME.player.method_5667()) == null);
        assertSame(class_2246.field_10107, blockAt(blocked));
        // Every position except the pre-filled one ends up as the chosen block.
        positions.stream().filter(p -> !p.equals(blocked)).forEach(p -> assertSame(chosen, blockAt(p)));
    }

    @Test
    void confirmWithAirPlacesAtOnceAndAnUnparsableBlockPlacesDirt() {
        useSchematic();
        List<class_2338> positions = List.copyOf(preview.calculatePreviewPositions());
        // Filling the positions with a block first shows that a confirm with air overwrites them
        // within one tick.
        positions.forEach(p -> GAME.server.world.method_8501(p, class_2246.field_10243.method_9564()));

        ClientPlayNetworking.send(new ConfirmPlacementPayload(preview.getPosition(), preview.getRotation(), true, "minecraft:air"));
        GAME.tick();
        positions.forEach(p -> assertSame(class_2246.field_10124, blockAt(p)));
        // After the air placement the server still holds the player's grid, which the second
        // confirm then uses.
        assertNotNull(VoxelSchematicItem.SchematicGridCache.getGrid(GAME.player.method_5667()));

        // An id that cannot be parsed falls back to dirt, and finishing that placement clears the
        // cache.
        ClientPlayNetworking.send(new ConfirmPlacementPayload(preview.getPosition(), preview.getRotation(), true, "Not A Block!"));
        TestGame.waitFor(() -> VoxelSchematicItem.SchematicGridCache.getGrid(GAME.player.method_5667()) == null);
        positions.forEach(p -> assertSame(class_2246.field_10566, blockAt(p)));
    }

    @Test
    void survivalLocksAndUnlocksThePreviewAndItsConfirmPlacesNothing() {
        GAME.player.creative = false;
        useSchematic();
        // In survival, Enter locks the preview in build mode instead of placing it; Y unlocks it
        // back to ghost mode.
        press(GLFW.GLFW_KEY_ENTER);
        assertTrue(preview.isLocked());
        assertEquals(PlacementPreviewManager.PreviewMode.BUILD, preview.getPreviewMode());
        assertTrue(TestGame.shows("Build mode") && TestGame.shows("Y: Return to edit mode"));
        GAME.hold(GLFW.GLFW_KEY_Y, true);
        GAME.tick();
        assertFalse(preview.isLocked());
        assertEquals(PlacementPreviewManager.PreviewMode.GHOST, preview.getPreviewMode());

        List<class_2338> positions = List.copyOf(preview.calculatePreviewPositions());
        // A confirm sent directly for a survival player places nothing and leaves the cached grid
        // in place.
        ClientPlayNetworking.send(new ConfirmPlacementPayload(preview.getPosition(), preview.getRotation(), true, "minecraft:white_concrete"));
        GAME.tick();
        positions.forEach(p -> assertSame(class_2246.field_10124, blockAt(p)));
        assertNotNull(VoxelSchematicItem.SchematicGridCache.getGrid(GAME.player.method_5667()));
    }

    @Test
    void keysPressedWithNoPreviewDoNothingOnceOneActivates() {
        // Keys pressed while no preview exists must not affect the preview that starts later: it
        // begins at rotation 0 and stays active.
        press(GLFW.GLFW_KEY_ENTER);
        press(GLFW.GLFW_KEY_M);
        useSchematic();
        assertEquals(0, preview.getRotation());
        GAME.tick();
        assertTrue(preview.isActive());
    }

    @Test
    void gridPacketsWithImpossibleSidesOrCountsAreRefused() {
        // Each row gives sizeX, sizeY, sizeZ and the voxel count. A count of Integer.MAX_VALUE or
        // -1, a zero side, or sides whose product is too large must each make decode throw
        // IllegalArgumentException.
        for (int[] sizesAndCount : new int[][] {{3, 3, 2, Integer.MAX_VALUE}, {3, 3, 2, -1}, {0, 3, 2, 0}, {100_000, 100_000, 1, 0}}) {
            class_9129 buf = new class_9129();
            buf.method_10807(floor);
            buf.method_10804(0);
            for (int value : sizesAndCount) {
                buf.method_10804(value);
            }
            buf.method_52974(0);
            assertThrows(IllegalArgumentException.class, () -> SchematicGridPayload.CODEC.decode(buf));
        }
        // This payload starts directly with the sizes and the count, and the same huge count is
        // refused.
        class_9129 buf = new class_9129().method_10804(3).method_10804(3).method_10804(2).method_10804(Integer.MAX_VALUE);
        assertThrows(IllegalArgumentException.class, () -> ScreenPreviewGridPayload.CODEC.decode(buf));
    }

    @Test
    void previewPayloadReceiversUpdateTheItemAndActivateTheBundledGrid() {
        class_1799 stack = VoxelSchematicItem.createFromGrid(ModBlocks.VOXEL_SCHEMATIC_ITEM, grid(), "statue");
        GAME.player.method_31548().main.set(0, stack);
        // The client sends the stack's grid hash with the preview fields. After a tick the server
        // has written them onto the matching stack, with the sender as the owner.
        ClientPlayNetworking.send(new UpdatePreviewItemPayload(VoxelSchematicItem.getGridHash(stack), true, floor, 90, "minecraft:overworld"));
        GAME.tick();
        assertTrue(VoxelSchematicItem.isPreviewActive(stack));
        assertEquals(floor, VoxelSchematicItem.getPreviewPos(stack));
        assertEquals(90, VoxelSchematicItem.getPreviewRotation(stack));
        assertEquals("minecraft:overworld", VoxelSchematicItem.getPreviewDimension(stack));
        assertEquals(GAME.player.method_5667(), VoxelSchematicItem.getPreviewOwner(stack));

        // A server activation carries a facing ordinal. This facing gives rotation 270 and shows
        // the cached grid as a preview that is not a schematic.
        ServerPlayNetworking.send(GAME.player, new ActivatePreviewPayload(floor, class_2350.field_11034.ordinal()));
        GAME.tick();
        assertTrue(preview.isActive());
        assertFalse(preview.isSchematic());
        assertEquals(270, preview.getRotation());
        assertSame(VoxelGridLoader.getCachedGrid(), preview.getGrid());
    }

    @Test
    void rendererDrawsGhostAndBuildModesForBlockedAndClearPositions() {
        // Two voxels side by side, with a block put beside the preview origin so that one target
        // position is occupied.
        Voxelizer.VoxelGrid pair = new Voxelizer.VoxelGrid(2, 1, 1);
        pair.set(0, 0, 0);
        pair.set(1, 0, 0);
        preview.activate(pair, floor.method_10084(), class_2350.field_11035, true);
        class_2338 blocked = floor.method_10084().method_10067();
        GAME.server.world.method_8501(blocked, class_2246.field_10107.method_9564());

        GAME.frame();
        // The ghost frame yields two buffers of 48 vertices, which matches 2 cubes of 6
        // four-vertex faces. Element 6 of the first buffer's vertices is 0.35 at the first vertex
        // and 0.70 at the last.
        assertEquals(2, class_286.drawn.size());
        class_9801 faces = class_286.drawn.get(0);
        assertEquals(48, faces.vertices().size());
        assertEquals(0.35f, faces.vertices().get(0)[6]);
        assertEquals(0.70f, faces.vertices().get(47)[6]);
        assertEquals(48, class_286.drawn.get(1).vertices().size());

        // In build mode, with the hit result on the floor, the first buffer drops to 24 vertices
        // and the second buffer's element 6 runs from 0.5 to 0.9.
        preview.setPreviewMode(PlacementPreviewManager.PreviewMode.BUILD);
        GAME.client.field_1765 = new class_3965(floor, class_2350.field_11036);
        GAME.frame();
        assertEquals(2, class_286.drawn.size());
        assertEquals(24, class_286.drawn.get(0).vertices().size());
        assertEquals(0.5f, class_286.drawn.get(1).vertices().get(0)[6]);
        assertEquals(0.9f, class_286.drawn.get(1).vertices().get(47)[6]);

        // With the occupied position cleared, only one buffer is drawn.
        GAME.server.world.method_8501(blocked, class_2246.field_10124.method_9564());
        GAME.frame();
        assertEquals(1, class_286.drawn.size());
    }
}
