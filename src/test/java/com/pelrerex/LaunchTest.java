/*
 * Checks the mod at start-up and through chat commands. Each test resets the game, then joins
 * players or sends a line of input and compares the chat lines that come back. It covers the
 * one-time generator given to creative players and the /voxelgen logout, status and generate
 * replies for an unlinked player. It also covers /testui rendering the cached grid and
 * re-voxelizing it.
 */
package com.pelrerex;

import static com.pelrerex.TestGame.GAME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrerex.block.ModBlocks;

import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod as the stand-in game starts it from fabric.mod.json, driven by lines of input. */
class LaunchTest {
    @BeforeEach
    void reset() {
        TestGame.reset();
    }

    /**
     * Sums stack counts rather than slots, so two generators in one stack count as 2.
     */
    private static int generators(class_1661 inventory) {
        int count = 0;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            count += stack.method_7909() == ModBlocks.VOXEL_GENERATOR_BLOCK_ITEM ? stack.method_7947() : 0;
        }
        return count;
    }

    @Test
    void creativePlayersGetOneGeneratorOnJoinAndSurvivalPlayersNone() {
        GAME.server.join("Player", true);
        assertEquals(1, generators(GAME.player.method_31548()));
        // Joining a second time under the same name must not add another generator.
        GAME.server.join("Player", true);
        assertEquals(1, generators(GAME.player.method_31548()));

        // A survival player, joined with the false flag, gets no generator.
        class_3222 survivor = GAME.server.join("Survivor", false);
        assertEquals(0, generators(survivor.method_31548()));
    }

    @Test
    void logoutWhenNotLinked() throws Exception {
        assertEquals(List.of("You are not currently logged in."), GAME.line("/voxelgen logout"));
    }

    @Test
    void statusWhenNotLinkedHintsAtLinking() throws Exception {
        assertEquals(List.of("Not logged in.", "Use /voxelgen link to connect your account."), GAME.line("/voxelgen status"));
        // The last message is the hint; its first sibling carries a click event that runs the link
        // command.
        class_2561 hint = GAME.player.messages.get(GAME.player.messages.size() - 1);
        class_2561 link = hint.method_10855().get(0);
        assertEquals("/voxelgen link", link.method_10866().clickEvent().value());
    }

    @Test
    void generatingNeedsALinkedAccount() throws Exception {
        List<String> seen = GAME.line("/voxelgen castle");
        assertEquals("You must link your account first.", seen.get(0));
        assertTrue(seen.get(1).startsWith("Use /voxelgen link"));
    }

    @Test
    void testUiPreviewsThePlaceholderAndRevoxelizesItAtAChosenResolution() throws Exception {
        assertEquals(List.of("[screen] Test UI"), GAME.line("/testui"));
        GAME.frame();
        // Before any choice the cached grid is 32 wide, and one frame draws each of its voxels
        // once.
        assertEquals(32, VoxelGridLoader.getCachedGrid().sizeX);
        assertEquals(VoxelGridLoader.getCachedGrid().voxels.size(), class_286.drawn.size());

        // Clicking 64 replaces the cached grid right away, and the next frame draws the new grid's
        // voxels.
        GAME.click(TestGame.widget("64"));
        assertEquals(64, VoxelGridLoader.getCachedGrid().sizeX);
        GAME.frame();
        assertEquals(VoxelGridLoader.getCachedGrid().voxels.size(), class_286.drawn.size());
    }
}
