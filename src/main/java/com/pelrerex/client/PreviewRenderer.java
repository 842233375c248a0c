/*
 * Draws a placement preview into the world each frame. render asks PlacementPreviewManager for the
 * preview positions and passes them to one of two drawing paths, chosen by preview mode. Ghost
 * mode fills a translucent box that nearly fills the block at each position and traces its twelve
 * edges. Build mode draws a small shaded cube at every position, after first laying dark boxes
 * over the blocked ones and dropping the faces they share. A position counts as blocked when
 * method_45474 is false for what client.field_1687.method_8320 returns there, and that test picks
 * the colours throughout. Each path translates by the negated camera position, sets blend, depth,
 * cull and shader state, fills and draws buffers from the shared tessellator, then resets part of
 * that state.
 */
package com.pelrerex.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashSet;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Renders placement previews with support for both GHOST and BUILD modes.
 * Supports mixed air/solid selections with different rendering styles.
 */
public class PreviewRenderer {

    // Configuration - easily adjustable
    private static final float GHOST_ALPHA = 0.70f;     // Semi-transparent for GHOST
    /**
     * Tint for clear positions, shared by the ghost boxes and the build cubes. In ghost mode the
     * top and bottom faces use it as is.
     */
    private static final float GHOST_RED = 0.4f;
    private static final float GHOST_GREEN = 0.7f;
    private static final float GHOST_BLUE = 0.9f;

    // Blocked version is DARK
    private static final float GHOST_BLOCKED_ALPHA = 0.35f;
    /**
     * Tint for blocked positions. It is used by the ghost boxes, by the culled boxes of build mode
     * and, scaled, by the build cubes.
     */
    private static final float GHOST_BLOCKED_RED = 0.15f;   // Dark navy blue
    private static final float GHOST_BLOCKED_GREEN = 0.3f;
    private static final float GHOST_BLOCKED_BLUE = 0.4f;

    // Selection outline
    private static final float GHOST_OUTLINE_R = 0.1f;
    /**
     * Outline colour for clear positions only; blocked outlines use fixed values set in
     * addGhostBlockOutlines. GHOST_OUTLINE_A is the alpha for both kinds.
     */
    private static final float GHOST_OUTLINE_G = 0.2f;
    private static final float GHOST_OUTLINE_B = 0.5f;
    private static final float GHOST_OUTLINE_A = 1.0f;

    /**
     * Per-frame entry point. It draws nothing unless the manager is active, the preview is
     * visible, both client fields below are non-null and at least one position is returned.
     */
    public static void render(WorldRenderContext context) {
        var manager = PlacementPreviewManager.getInstance();
        if (!manager.isActive() || !manager.isPreviewVisible()) {
            return;
        }

        // field_1687 is read by both drawing paths for the blocked test, so a null value has to
        // end the frame here before any render state is touched.
        var client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return;

        // Positions are recomputed on every call. The list is iterated as given, so a duplicate
        // entry has its quads added once per occurrence.
        var previewPositions = manager.calculatePreviewPositions();
        if (previewPositions.isEmpty()) {
            return;
        }

        var mode = manager.getPreviewMode();

        // GHOST_V2 takes the ghost path and BUILD_V2 takes the build path. No code in this class
        // tells a V2 mode apart from its base mode.
        switch (mode) {
            case GHOST, GHOST_V2 -> renderGhostMode(context, previewPositions, client);
            case BUILD, BUILD_V2 -> renderBuildMode(context, previewPositions, client);
            // Any other mode renders as GHOST
            default -> renderGhostMode(context, previewPositions, client);
        }
    }

    /**
     * Render blocks in "ghost" style - solid tinted collision boxes with outlines.
     */
    private static void renderGhostMode(WorldRenderContext context, List<class_2338> positions,
                                         class_310 client) {
        var camera = context.camera();
        class_243 cameraPos = camera.method_19326();
        class_4587 matrices = context.matrixStack();

        // Shifting by the negated camera position lets the absolute block coordinates written
        // below land relative to the camera. The closing method_22909 matches this method_22903,
        // so any early exit added in between must call it too.
        matrices.method_22903();
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

        // Enable blending for transparency
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With culling off, each face is drawn whichever way its four vertices wind, and whether
        // it is seen from outside or from inside a box.
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        // Here the ghost faces write depth, so anything drawn after them that lies behind a face
        // fails the depth test. Build mode turns this off for its boxes.
        RenderSystem.depthMask(true);  // Write to depth buffer
        RenderSystem.lineWidth(4.0f);  // Thick outlines

        // Use the position_color shader
        RenderSystem.setShader(class_757::method_34540);

        // The top matrix is read once, after the camera translation. Every vertex in both passes
        // is transformed by it.
        var matrix = matrices.method_23760().method_23761();
        var tessellator = class_289.method_1348();

        // Pass 1: Render filled block faces
        RenderSystem.polygonOffset(-3.0f, -3.0f);
        RenderSystem.enablePolygonOffset();

        // Quad buffer. Each position adds six faces of four vertices, 24 vertices per block.
        var buffer = tessellator.method_60827(
            class_293.class_5596.field_27382,
            class_290.field_1576
        );

        for (var pos : positions) {
            // The same blocked test runs again in pass 2, because each pass walks the list on its
            // own. Both passes must agree so that a box and its edges share one colour scheme.
            boolean isBlocked = !client.field_1687.method_8320(pos).method_45474();
            addGhostBlockQuads(buffer, matrix, pos, isBlocked);
        }

        // Faces are drawn before outlines with depth writes on, so the edges are depth-tested
        // against the faces already written.
        class_286.method_43433(buffer.method_60800());

        // Pass 2: Render outline edges
        RenderSystem.polygonOffset(-4.0f, -4.0f);

        // Line buffer in the same vertex format. addGhostBlockOutlines emits each edge as two
        // consecutive vertices, 24 vertices for 12 edges per position.
        var lineBuffer = tessellator.method_60827(
            class_293.class_5596.field_29344,
            class_290.field_1576
        );

        for (var pos : positions) {
            boolean isBlocked = !client.field_1687.method_8320(pos).method_45474();
            addGhostBlockOutlines(lineBuffer, matrix, pos, isBlocked);
        }

        class_286.method_43433(lineBuffer.method_60800());

        // Cleanup
        RenderSystem.disablePolygonOffset();
        RenderSystem.lineWidth(1.0f);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();

        matrices.method_22909();
    }

    /**
     * Add ghost block quads (solid tinted faces) to the buffer.
     * Format: POSITION_COLOR - 4 components per vertex (x, y, z, rgba)
     */
    private static void addGhostBlockQuads(class_287 buffer,
                                            Matrix4f matrix,
                                            class_2338 pos, boolean isBlocked) {
        // Integer block coordinates converted to floats. They are the box's lower corner before
        // the inset.
        float px = pos.method_10263();
        float py = pos.method_10264();
        float pz = pos.method_10260();

        // Tint color - dark blue for blocked, light blue for clear
        float r = isBlocked ? GHOST_BLOCKED_RED : GHOST_RED;
        float g = isBlocked ? GHOST_BLOCKED_GREEN : GHOST_GREEN;
        float b = isBlocked ? GHOST_BLOCKED_BLUE : GHOST_BLUE;
        float a = isBlocked ? GHOST_BLOCKED_ALPHA : GHOST_ALPHA;

        // Slightly inset for better visibility
        float x0 = px + 0.001f;
        // Example: at x 5 the box spans 5.001 to 5.999, so its faces sit just inside the block's
        // own faces. addGhostBlockOutlines uses the same bounds, so the edges fall on the box
        // corners.
        float y0 = py + 0.001f;
        float z0 = pz + 0.001f;
        float x1 = px + 0.999f;
        float y1 = py + 0.999f;
        float z1 = pz + 0.999f;

        // Bottom face (y = y0)
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r, g, b, a);

        // Top face (y = y1)
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r, g, b, a);

        // North face (z = z0)
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r, g * 0.8f, b * 0.8f, a);
        // North and south faces scale green and blue by 0.8 and keep red. For a clear position
        // this gives (0.4, 0.56, 0.72, 0.70), a shade apart from the top face.
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r, g * 0.8f, b * 0.8f, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r, g * 0.8f, b * 0.8f, a);
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r, g * 0.8f, b * 0.8f, a);

        // South face (z = z1)
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r, g * 0.8f, b * 0.8f, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r, g * 0.8f, b * 0.8f, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r, g * 0.8f, b * 0.8f, a);
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r, g * 0.8f, b * 0.8f, a);

        // West face (x = x0)
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
        // West and east faces scale all three channels by 0.9. For a blocked position this gives
        // (0.135, 0.27, 0.36) at alpha 0.35.
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);

        // East face (x = x1)
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
    }

    /**
     * Add ghost block outlines (12 edges) to the buffer.
     * Format: POSITION_COLOR - 4 components per vertex (x, y, z, rgba)
     */
    private static void addGhostBlockOutlines(class_287 lineBuffer,
                                               Matrix4f matrix,
                                               class_2338 pos, boolean isBlocked) {
        // No faces, only edges: one colour per position with no per-face shading.
        float px = pos.method_10263();
        float py = pos.method_10264();
        float pz = pos.method_10260();

        // The blocked outline (0.05, 0.10, 0.25) is exactly half of each channel of the clear
        // outline (0.1, 0.2, 0.5).
        float outR = isBlocked ? 0.05f : GHOST_OUTLINE_R;
        float outG = isBlocked ? 0.10f : GHOST_OUTLINE_G;
        float outB = isBlocked ? 0.25f : GHOST_OUTLINE_B;
        float outA = GHOST_OUTLINE_A;

        // Same inset as the quads. Consecutive vertices pair up into one edge. The bottom and top
        // squares each take four pairs with every corner appearing twice, and the last four pairs
        // join each bottom corner to the top corner above it.
        float x0 = px + 0.001f;
        float y0 = py + 0.001f;
        float z0 = pz + 0.001f;
        float x1 = px + 0.999f;
        float y1 = py + 0.999f;
        float z1 = pz + 0.999f;

        // Bottom face edges
        lineBuffer.method_22918(matrix, x0, y0, z0).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y0, z0).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y0, z0).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y0, z1).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y0, z1).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x0, y0, z1).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x0, y0, z1).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x0, y0, z0).method_22915(outR, outG, outB, outA);

        // Top face edges
        lineBuffer.method_22918(matrix, x0, y1, z0).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y1, z0).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y1, z0).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y1, z1).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y1, z1).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x0, y1, z1).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x0, y1, z1).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x0, y1, z0).method_22915(outR, outG, outB, outA);

        // Vertical edges
        lineBuffer.method_22918(matrix, x0, y0, z0).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x0, y1, z0).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y0, z0).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y1, z0).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y0, z1).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x1, y1, z1).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x0, y0, z1).method_22915(outR, outG, outB, outA);
        lineBuffer.method_22918(matrix, x0, y1, z1).method_22915(outR, outG, outB, outA);
    }

    /**
     * Add ghost block quads with face culling - only render faces that are exposed.
     * Faces shared with another blocked position in the selection are culled.
     */
    private static void addCulledGhostBlockQuads(class_287 buffer,
                                                  Matrix4f matrix,
                                                  class_2338 pos,
                                                  HashSet<class_2338> positionSet,
                                                  class_310 client) {
        // Called only for blocked positions, from pass 1 of renderBuildMode. It therefore always
        // uses the blocked tint and needs no isBlocked flag.
        float px = pos.method_10263();
        float py = pos.method_10264();
        float pz = pos.method_10260();

        // BLOCKED COLOR - dark blue
        float r = GHOST_BLOCKED_RED;
        float g = GHOST_BLOCKED_GREEN;
        float b = GHOST_BLOCKED_BLUE;
        float a = GHOST_BLOCKED_ALPHA;

        // Inset, vertex order and per-face shading match addGhostBlockQuads, so a culled box looks
        // like a blocked ghost box minus its dropped faces.
        float x0 = px + 0.001f;
        float y0 = py + 0.001f;
        float z0 = pz + 0.001f;
        float x1 = px + 0.999f;
        float y1 = py + 0.999f;
        float z1 = pz + 0.999f;

        // Check each neighbor - only cull if neighbor exists in selection AND is blocked
        class_2338 down = pos.method_10074();
        class_2338 up = pos.method_10084();
        class_2338 north = pos.method_10095();
        class_2338 south = pos.method_10072();
        class_2338 west = pos.method_10067();
        class_2338 east = pos.method_10078();

        // Render face only if: neighbor is not in selection, OR neighbor is in selection but NOT blocked (clear = no collision box)
        boolean renderDown = !positionSet.contains(down) || client.field_1687.method_8320(down).method_45474();
        // Example: two blocked positions side by side, both in the set. Each sees the other as a
        // blocked member, so neither draws the wall between them. If one of them were clear, the
        // other would draw that wall, and the clear one gets no box at all. A neighbour outside
        // the set always gets the face, whatever stands there.
        boolean renderUp = !positionSet.contains(up) || client.field_1687.method_8320(up).method_45474();
        boolean renderNorth = !positionSet.contains(north) || client.field_1687.method_8320(north).method_45474();
        boolean renderSouth = !positionSet.contains(south) || client.field_1687.method_8320(south).method_45474();
        boolean renderWest = !positionSet.contains(west) || client.field_1687.method_8320(west).method_45474();
        boolean renderEast = !positionSet.contains(east) || client.field_1687.method_8320(east).method_45474();

        // DOWN face (y0)
        if (renderDown) {
            buffer.method_22918(matrix, x0, y0, z0).method_22915(r, g, b, a);
            buffer.method_22918(matrix, x1, y0, z0).method_22915(r, g, b, a);
            buffer.method_22918(matrix, x1, y0, z1).method_22915(r, g, b, a);
            buffer.method_22918(matrix, x0, y0, z1).method_22915(r, g, b, a);
        }

        // UP face (y1)
        if (renderUp) {
            buffer.method_22918(matrix, x0, y1, z1).method_22915(r, g, b, a);
            buffer.method_22918(matrix, x1, y1, z1).method_22915(r, g, b, a);
            buffer.method_22918(matrix, x1, y1, z0).method_22915(r, g, b, a);
            buffer.method_22918(matrix, x0, y1, z0).method_22915(r, g, b, a);
        }

        // NORTH face (z0)
        if (renderNorth) {
            buffer.method_22918(matrix, x0, y0, z0).method_22915(r, g * 0.8f, b * 0.8f, a);
            buffer.method_22918(matrix, x0, y1, z0).method_22915(r, g * 0.8f, b * 0.8f, a);
            buffer.method_22918(matrix, x1, y1, z0).method_22915(r, g * 0.8f, b * 0.8f, a);
            buffer.method_22918(matrix, x1, y0, z0).method_22915(r, g * 0.8f, b * 0.8f, a);
        }

        // SOUTH face (z1)
        if (renderSouth) {
            buffer.method_22918(matrix, x1, y0, z1).method_22915(r, g * 0.8f, b * 0.8f, a);
            buffer.method_22918(matrix, x1, y1, z1).method_22915(r, g * 0.8f, b * 0.8f, a);
            buffer.method_22918(matrix, x0, y1, z1).method_22915(r, g * 0.8f, b * 0.8f, a);
            buffer.method_22918(matrix, x0, y0, z1).method_22915(r, g * 0.8f, b * 0.8f, a);
        }

        // WEST face (x0)
        if (renderWest) {
            buffer.method_22918(matrix, x0, y0, z1).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
            buffer.method_22918(matrix, x0, y1, z1).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
            buffer.method_22918(matrix, x0, y1, z0).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
            buffer.method_22918(matrix, x0, y0, z0).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
        }

        // EAST face (x1)
        if (renderEast) {
            buffer.method_22918(matrix, x1, y0, z0).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
            buffer.method_22918(matrix, x1, y1, z0).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
            buffer.method_22918(matrix, x1, y1, z1).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
            buffer.method_22918(matrix, x1, y0, z1).method_22915(r * 0.9f, g * 0.9f, b * 0.9f, a);
        }
    }

    /**
     * Render blocks in "build" style - a small cube at every position, with dark ghost boxes over blocked ones.
     */
    private static void renderBuildMode(WorldRenderContext context, List<class_2338> positions,
                                         class_310 client) {
        var camera = context.camera();
        class_243 cameraPos = camera.method_19326();
        class_4587 matrices = context.matrixStack();

        // Same camera translation and stack pairing as in renderGhostMode; any early exit between
        // the push and the pop must still pop.
        matrices.method_22903();
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.lineWidth(4.0f);
        RenderSystem.setShader(class_757::method_34540);

        var matrix = matrices.method_23760().method_23761();
        var tessellator = class_289.method_1348();

        // Find the targeted block position (what player is looking at)
        class_2338 targetPos = null;
        // The set copy gives constant-time membership tests for the target check and for neighbour
        // culling. Duplicates collapse here but not in the list loops.
        HashSet<class_2338> positionSet = new HashSet<>(positions);
        // Only a hit of kind class_240.field_1332 is cast to class_3965. A null field_1765 or any
        // other hit kind leaves targetPos null, and pos.equals(null) is false, so no cube is
        // marked.
        if (client.field_1765 != null && client.field_1765.method_17783() == class_239.class_240.field_1332) {
            class_3965 blockHit = (class_3965) client.field_1765;
            // The placement position is the block adjacent to the hit face
            class_2338 placementPos = blockHit.method_17777().method_10093(blockHit.method_17780());
            // The neighbour of the hit is only marked when it is one of the preview positions. A
            // hit aimed outside the preview marks nothing.
            if (positionSet.contains(placementPos)) {
                targetPos = placementPos;
            }
        }

        // Pass 1: Render ghost blocks WITHOUT depth writing
        RenderSystem.polygonOffset(-3.0f, -3.0f);
        RenderSystem.enablePolygonOffset();
        // The boxes enclose the small cubes drawn in pass 2. With depth writes off, a box face
        // nearer the camera leaves no depth behind, so the cube inside still passes the depth test
        // and shows through the translucent box.
        RenderSystem.depthMask(false);  // Don't write to depth buffer

        var ghostBuffer = tessellator.method_60827(
            class_293.class_5596.field_27382,
            class_290.field_1576
        );

        // Records whether any quads went into ghostBuffer. When every position is clear, that
        // buffer is never drawn.
        boolean hasBlockedPositions = false;
        for (var pos : positions) {
            boolean isBlocked = !client.field_1687.method_8320(pos).method_45474();
            if (isBlocked) {
                addCulledGhostBlockQuads(ghostBuffer, matrix, pos, positionSet, client);
                hasBlockedPositions = true;
            }
        }

        if (hasBlockedPositions) {
            class_286.method_43433(ghostBuffer.method_60800());
        }

        // Pass 2: Render collision blocks WITH depth writing
        RenderSystem.depthMask(true);  // Write to depth buffer

        // Every position, clear or blocked, gets a cube. The cubes come after the boxes so they
        // blend over them, and clear positions get no box in this mode.
        var buffer = tessellator.method_60827(
            class_293.class_5596.field_27382,
            class_290.field_1576
        );

        for (var pos : positions) {
            boolean isBlocked = !client.field_1687.method_8320(pos).method_45474();
            // Matches only the one position equal to targetPos, and nothing when targetPos is
            // null.
            boolean isTargeted = pos.equals(targetPos);
            addBuildBlockQuads(buffer, matrix, pos, isBlocked, isTargeted);
        }

        class_286.method_43433(buffer.method_60800());

        // Same reset as ghost mode. Depth writes were turned back on for pass 2, so they end on.
        RenderSystem.disablePolygonOffset();
        RenderSystem.lineWidth(1.0f);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();

        matrices.method_22909();
    }

    /**
     * Add small solid block quads (colored block) to the buffer with slight face differentiation.
     */
    private static void addBuildBlockQuads(class_287 buffer,
                                            Matrix4f matrix,
                                            class_2338 pos, boolean isBlocked, boolean isTargeted) {
        float px = pos.method_10263();
        float py = pos.method_10264();
        float pz = pos.method_10260();

        // Small cube centered in the block, 1/8 of a block wide
        float x0 = px + 0.4375f;
        // Example: at x 5 the cube spans 5.4375 to 5.5625, well inside the 5.001 to 5.999 box a
        // blocked position also gets.
        float y0 = py + 0.4375f;
        float z0 = pz + 0.4375f;
        float x1 = px + 0.5625f;
        float y1 = py + 0.5625f;
        float z1 = pz + 0.5625f;

        // Base color - darken if this position is targeted
        float targetMult = isTargeted ? 0.5f : 1.0f;
        // Targeting halves r, g and b. A targeted blocked cube has red 0.15 × 0.5 = 0.075, and its
        // bottom face halves that again to 0.0375.
        float r = (isBlocked ? GHOST_BLOCKED_RED : GHOST_RED) * targetMult;
        float g = (isBlocked ? GHOST_BLOCKED_GREEN : GHOST_GREEN) * targetMult;
        float b = (isBlocked ? GHOST_BLOCKED_BLUE : GHOST_BLUE) * targetMult;
        // Alpha is set here, not read from GHOST_ALPHA or GHOST_BLOCKED_ALPHA, so changing those
        // constants does not change the cube's opacity. It is 0.9 when targeted, blocked or not;
        // otherwise 0.5 when blocked and 0.7 when clear.
        float a = isTargeted ? 0.9f : (isBlocked ? 0.5f : 0.7f); // More opaque when targeted

        // Render 6 faces of the small cube with different shading for 3D effect

        // Bottom face (y0) - darkest
        float botMult = 0.5f;
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r * botMult, g * botMult, b * botMult, a);
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r * botMult, g * botMult, b * botMult, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r * botMult, g * botMult, b * botMult, a);
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r * botMult, g * botMult, b * botMult, a);

        // Top face (y1) - brightest
        float topMult = 1.0f;
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r * topMult, g * topMult, b * topMult, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r * topMult, g * topMult, b * topMult, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r * topMult, g * topMult, b * topMult, a);
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r * topMult, g * topMult, b * topMult, a);

        // North face (z0)
        float sideMult1 = 0.7f;
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r * sideMult1, g * sideMult1, b * sideMult1, a);
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r * sideMult1, g * sideMult1, b * sideMult1, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r * sideMult1, g * sideMult1, b * sideMult1, a);
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r * sideMult1, g * sideMult1, b * sideMult1, a);

        // South face (z1)
        float sideMult2 = 0.7f;
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r * sideMult2, g * sideMult2, b * sideMult2, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r * sideMult2, g * sideMult2, b * sideMult2, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r * sideMult2, g * sideMult2, b * sideMult2, a);
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r * sideMult2, g * sideMult2, b * sideMult2, a);

        // West face (x0)
        float sideMult3 = 0.85f;
        // West and east share 0.85, and north and south share 0.7. A clear, untargeted cube
        // therefore has a west face of (0.34, 0.595, 0.765) and a north face of (0.28, 0.49,
        // 0.63).
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r * sideMult3, g * sideMult3, b * sideMult3, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r * sideMult3, g * sideMult3, b * sideMult3, a);
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r * sideMult3, g * sideMult3, b * sideMult3, a);
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r * sideMult3, g * sideMult3, b * sideMult3, a);

        // East face (x1)
        float sideMult4 = 0.85f;
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r * sideMult4, g * sideMult4, b * sideMult4, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r * sideMult4, g * sideMult4, b * sideMult4, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r * sideMult4, g * sideMult4, b * sideMult4, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r * sideMult4, g * sideMult4, b * sideMult4, a);
    }
}
