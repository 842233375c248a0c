/*
 * Drives the Voxel Generator through the test game's client and server together. Each test resets
 * the game, places dirt at GROUND, places the generator on top of it from the hotbar, and then
 * clicks widgets, types prompts and waits for text or state to appear. The service's credits map
 * decides whether a generation can run. Results are read from the output slot, the renderer's draw
 * list and the block entity. The helpers find widgets by their visible message and read slot 0 of
 * the player's open handler.
 */
package com.pelrerex;

import static com.pelrerex.TestGame.GAME;
import static com.pelrerex.TestGame.SERVICE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrerex.block.ModBlocks;
import com.pelrerex.block.VoxelGeneratorBlockEntity;
import com.pelrerex.client.DeviceAuthScreen;
import com.pelrerex.client.GetCreditsScreen;
import com.pelrerex.client.VoxelGeneratorScreen;
import com.pelrerex.glb.Voxelizer;
import com.pelrerex.item.VoxelSchematicItem;
import com.pelrerex.screen.VoxelGeneratorScreenHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_286;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_7706;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Voxel Generator block, its screen and its block entity, as a player uses them. */
class GeneratorTest {
    /**
     * The ground is at y 63 and the generator one block above it, at (0, 64, 0).
     */
    private static final class_2338 GROUND = new class_2338(0, 63, 0);
    private static final class_2338 GENERATOR = GROUND.method_10084();

    @BeforeEach
    void reset() {
        TestGame.reset();
    }

    /** Places a new generator on the ground and uses it. */
    private static VoxelGeneratorBlockEntity openGenerator() {
        // Resetting both blocks means every call starts from the same world. Setting air at the
        // generator spot also removes a generator left by an earlier call in the same test, so
        // each call places a new one.
        GAME.server.world.method_8501(GROUND, class_2246.field_10566.method_9564());
        GAME.server.world.method_8501(GENERATOR, class_2246.field_10124.method_9564());
        GAME.player.method_31548().main.set(0, new class_1799(ModBlocks.VOXEL_GENERATOR_BLOCK_ITEM));
        // The first use places the block item against the ground's top face; the second use opens
        // the generator just placed.
        assertEquals(class_1269.field_5812, GAME.use(GROUND, class_2350.field_11036));
        assertEquals(class_1269.field_5812, GAME.use(GENERATOR, class_2350.field_11036));
        // One tick lets the server's open and its sync reach the client before the block entity is
        // read back.
        GAME.tick();
        return (VoxelGeneratorBlockEntity) GAME.server.world.method_8321(GENERATOR);
    }

    /**
     * Only visible widgets on the current screen count, and their message must match the whole
     * string.
     */
    private static boolean visible(String message) {
        for (class_364 child : GAME.client.field_1755.method_25396()) {
            if (child instanceof class_339 w && w.field_22764 && w.method_25369().getString().equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The prompt field is clicked first so the typing goes into it, and the tick lets the text
     * settle before Go is pressed.
     */
    private static void generate(String prompt) {
        GAME.click(TestGame.widget("Prompt"));
        GAME.type(prompt);
        GAME.tick();
        GAME.click(TestGame.widget("Go"));
    }

    private static class_1799 output() {
        // Slot 0 of the open handler is the generator's output slot.
        return GAME.player.field_7512.method_7611(0).method_7677();
    }

    @Test
    void placedGeneratorOpensItsScreen() {
        VoxelGeneratorBlockEntity blockEntity = openGenerator();

        assertInstanceOf(VoxelGeneratorBlockEntity.class, blockEntity);
        assertEquals(List.of("[screen] Voxel Generator"), GAME.seen());
        assertInstanceOf(VoxelGeneratorScreenHandler.class, GAME.player.field_7512);
        // A new generator starts at resolution 32, read here through property index 2.
        assertEquals(32, ((VoxelGeneratorScreenHandler) GAME.player.field_7512).getCurrentResolution());
    }

    @Test
    void accountButtonsLeadToLinkingAndToCredits() throws Exception {
        openGenerator();
        // An unlinked player sees Link Account, which leads to the device-linking screen.
        assertTrue(visible("Link Account"));
        GAME.click(TestGame.widget("Link Account"));
        assertInstanceOf(DeviceAuthScreen.class, GAME.client.field_1755);

        TestGame.link("broke@example.com");
        openGenerator();
        // This linked account has no credits entry, so the screen shows an out-of-credits message
        // and Get Credits while Go stays hidden.
        TestGame.waitFor(() -> visible("Get Credits") && TestGame.shows("Out of") && TestGame.shows("credits!"));
        assertFalse(visible("Go"));
        GAME.click(TestGame.widget("Get Credits"));
        assertInstanceOf(GetCreditsScreen.class, GAME.client.field_1755);
        class_332.Text link = GAME.frame().texts.stream().filter(t -> t.text().equals("modelhub.example")).findFirst().orElseThrow();
        assertTrue(TestGame.shows("broke@example.com"));
        // The click lands 2 pixels inside the link text, which must record the dashboard address
        // as opened.
        GAME.click(link.x() + 2, link.y() + 2);
        assertTrue(class_156.method_668().opened.contains(URI.create("https://www.modelhub.example/dashboard")));

        // Credits are added before Done, so returning to the generator shows the new balance of 40
        // together with Go.
        SERVICE.credits.put("broke@example.com", 40);
        GAME.click(TestGame.widget("Done"));
        assertInstanceOf(VoxelGeneratorScreen.class, GAME.client.field_1755);
        TestGame.waitFor(() -> visible("Go") && TestGame.shows("40"));
    }

    @Test
    void goGeneratesASchematicNamedAfterThePromptOrFailsWithoutEnoughCredits() throws Exception {
        TestGame.link("maker@example.com");
        // 30 credits pay for the first run. The second run then fails for lack of credits, ending
        // in the error state with an empty output slot.
        SERVICE.credits.put("maker@example.com", 30);
        openGenerator();
        TestGame.waitFor(() -> TestGame.shows(" credits") && visible("Go"));

        generate("castle");
        // Progress shows 50% on the way to Done.
        TestGame.waitFor(() -> visible("50%"));
        TestGame.waitFor(() -> visible("Done"));
        class_1799 schematic = output();
        // The schematic is named after the prompt.
        assertEquals("castle", schematic.method_57824(class_9334.field_49631).getString());
        GAME.frame();
        // One frame draws one entry per voxel of the schematic's grid.
        assertEquals(VoxelSchematicItem.loadGridFromStack(schematic).voxels.size(), class_286.drawn.size());

        // Replaces the generator with a new one for the second attempt.
        openGenerator();
        TestGame.waitFor(() -> TestGame.shows(" credits") && visible("Go"));
        generate("tower");
        TestGame.waitFor(() -> visible("Err"));
        assertTrue(output().method_7960());
    }

    @Test
    void resolutionButtonsRevoxelizeAndSend128PreviewAt256() throws Exception {
        TestGame.link("res@example.com");
        SERVICE.credits.put("res@example.com", 20);
        VoxelGeneratorBlockEntity blockEntity = openGenerator();
        TestGame.waitFor(() -> TestGame.shows(" credits") && visible("Go"));
        generate("spire");
        TestGame.waitFor(() -> visible("Done"));

        GAME.click(TestGame.widget("64"));
        // Waits until the block entity reports 64 and the 64 button is no longer active.
        TestGame.waitFor(() -> blockEntity.getCurrentResolution() == 64 && !TestGame.widget("64").field_22763);
        // Index 2 of the dimensions is the Z size, which follows the chosen resolution.
        assertEquals(64, VoxelSchematicItem.getDimensions(output())[2]);

        // serverGrid is a static field, so it is read and written through reflection with a null
        // instance.
        Field serverGrid = VoxelGeneratorScreen.class.getDeclaredField("serverGrid");
        serverGrid.setAccessible(true);
        GAME.click(TestGame.widget("256"));
        TestGame.waitFor(() -> blockEntity.getCurrentResolution() == 256);
        assertEquals(256, VoxelSchematicItem.getDimensions(output())[2]);
        // At 256 the output item holds the full grid, but the screen receives a grid of 128
        // instead.
        assertEquals(128, ((Voxelizer.VoxelGrid) serverGrid.get(null)).sizeZ);

        // Clearing the field, closing the screen and using the block again checks that reopening
        // also sends the 128 grid.
        serverGrid.set(null, null);
        GAME.client.field_1755.method_25419();
        assertEquals(class_1269.field_5812, GAME.use(GENERATOR, class_2350.field_11036));
        GAME.tick();
        assertEquals(128, ((Voxelizer.VoxelGrid) serverGrid.get(null)).sizeZ);
    }

    @Test
    void uploadedImageGeneratesThroughStartImageGeneration(@TempDir Path dir) throws Exception {
        TestGame.link("painter@example.com");
        SERVICE.credits.put("painter@example.com", 20);
        openGenerator();
        TestGame.waitFor(() -> TestGame.shows(" credits") && visible("Go"));

        // The file dialog can't open here, so the upload it starts is called directly.
        Method upload = VoxelGeneratorScreen.class.getDeclaredMethod("uploadImageToTripo", String.class);
        upload.setAccessible(true);
        // Writes a three-byte horse.png into the temporary folder and hands its path to the
        // upload, after which the screen shows the image tag.
        upload.invoke(GAME.client.field_1755, Files.write(dir.resolve("horse.png"), new byte[] {1, 2, 3}).toString());
        TestGame.waitFor(() -> visible("X") && TestGame.shows("[Image: horse.png]"));
        GAME.click(TestGame.widget("Go"));
        TestGame.waitFor(() -> visible("Done"));
        // Generations from an image are named [Image Upload] instead of being named after a
        // prompt.
        assertEquals("[Image Upload]", output().method_57824(class_9334.field_49631).getString());
        assertFalse(TestGame.widget("Done").field_22763);
    }

    @Test
    void takingTheSchematicReturnsTheBlockToIdle() throws Exception {
        TestGame.link("taker@example.com");
        SERVICE.credits.put("taker@example.com", 20);
        VoxelGeneratorBlockEntity blockEntity = openGenerator();
        TestGame.waitFor(() -> TestGame.shows(" credits") && visible("Go"));
        generate("arch");
        TestGame.waitFor(() -> visible("Done"));

        VoxelGeneratorScreen screen = (VoxelGeneratorScreen) GAME.client.field_1755;
        GAME.hold(340, true);
        // The screen centres a 280 by 166 area, so the output slot at (152, 47) is offset by half
        // the spare width and height, plus 4 to land inside it. A 427 by 240 screen gives (229,
        // 88).
        GAME.click((screen.field_22789 - 280) / 2 + 152 + 4, (screen.field_22790 - 166) / 2 + 47 + 4);
        GAME.hold(340, false);
        GAME.tick();
        // After the server tick, taking the output has returned the block to idle and put the
        // schematic into the main inventory.
        assertEquals(VoxelGeneratorBlockEntity.STATE_IDLE, blockEntity.getGenerationState());
        assertTrue(GAME.player.method_31548().main.stream().anyMatch(s -> s.method_7909() == ModBlocks.VOXEL_SCHEMATIC_ITEM));
        TestGame.waitFor(() -> TestGame.shows(" credits") && visible("Go"));
    }

    @Test
    void blockEntityNbtKeepsItsFieldsAndAnInterruptedGenerationReadsAsAnError() {
        VoxelGeneratorBlockEntity saved = openGenerator();
        // A schematic in the output slot makes the NBT round trip cover the item as well as the
        // plain fields.
        saved.method_5447(0, VoxelSchematicItem.createFromGrid(ModBlocks.VOXEL_SCHEMATIC_ITEM, VoxAndSchematicTest.sampleGrid(), "saved"));
        class_2487 nbt = saved.method_38244(null);

        // A new block entity, never placed in the world, is loaded from that NBT.
        VoxelGeneratorBlockEntity loaded = ModBlocks.VOXEL_GENERATOR_BLOCK_ENTITY.method_11032(GENERATOR, ModBlocks.VOXEL_GENERATOR_BLOCK.method_9564());
        loaded.method_58690(nbt, null);
        assertEquals(32, loaded.getCurrentResolution());
        assertEquals(VoxelGeneratorBlockEntity.STATE_IDLE, loaded.getGenerationState());
        assertEquals(VoxAndSchematicTest.voxels(VoxAndSchematicTest.sampleGrid()),
                VoxAndSchematicTest.voxels(VoxelSchematicItem.loadGridFromStack(loaded.method_5438(0))));
        assertEquals("saved", loaded.method_5438(0).method_57824(class_9334.field_49631).getString());

        // A generating state that is saved and loaded again must come back as an error with the
        // interruption message.
        nbt.method_10569("generationState", VoxelGeneratorBlockEntity.STATE_GENERATING);
        loaded.method_58690(nbt, null);
        assertEquals(VoxelGeneratorBlockEntity.STATE_ERROR, loaded.getGenerationState());
        assertEquals("Generation was interrupted", loaded.getErrorMessage());
    }

    @Test
    void generatorIsInTheFunctionalBlocksTab() {
        assertTrue(class_7706.entries(class_7706.field_40197).stream()
                .anyMatch(stack -> stack.method_7909() == ModBlocks.VOXEL_GENERATOR_BLOCK_ITEM));
    }
}
