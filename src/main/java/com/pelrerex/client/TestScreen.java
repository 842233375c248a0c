/*
 * Builds a container screen with a prompt text field, an upload button, a Go button and a side
 * panel that holds a slowly rotating 3D preview of a voxel grid above six resolution buttons.
 * Initialization lays out every widget relative to the main panel's corner and loads a first grid
 * from VoxelGridLoader. A resolution click reloads the grid, keeping the old one if the loader
 * returns null. The upload button opens a native file dialog on a separate thread and hands the
 * chosen path back through field_22787.execute, and the background pass then shows the shortened
 * filename. Key and character input reach the prompt field first whenever it reports focus.
 */
package com.pelrerex.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.pelrerex.VoxelGridLoader;
import com.pelrerex.PelreRexMod;
import com.pelrerex.glb.Voxelizer;
import com.pelrerex.screen.TestScreenHandler;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4587;
import net.minecraft.class_465;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class TestScreen extends class_465<TestScreenHandler> {

    private static final class_2960 TEXTURE =
            class_2960.method_60656("textures/gui/container/dispenser.png");

    /**
     * The main panel, this gap and the side panel are centred together as one block of 176 + 4 +
     * 100 = 280 pixels.
     */
    private static final int SIDE_PANEL_WIDTH = 100;
    private static final int SIDE_PANEL_GAP = 4;

    /**
     * Six values, laid out three per row in two rows by method_25426.
     */
    private static final int[] RESOLUTION_OPTIONS = {32, 48, 64, 96, 128, 256};

    private class_342 promptField;
    private class_4185 goButton;
    private class_4185 uploadButton;

    /**
     * May be null; drawVoxelPreview then draws nothing. A resolution change replaces it only with
     * a non-null grid.
     */
    private Voxelizer.VoxelGrid voxelGrid;
    /**
     * Degrees, advanced 0.5 on each background draw and kept in [0, 360).
     */
    private float rotationAngle = 0;

    /**
     * Stays null until a file is picked, and is only written inside the task queued with
     * field_22787.execute.
     */
    private String selectedFilePath = null;

    public TestScreen(TestScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        // 176 by 166 is the region of TEXTURE copied as the main panel background in method_2389.
        this.field_2792 = 176;
        this.field_2779 = 166;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int totalWidth = this.field_2792 + SIDE_PANEL_GAP + SIDE_PANEL_WIDTH;
        // Centres the combined 280-pixel block instead of the main panel alone: with field_22789
        // of 400, field_2776 = (400 - 280) / 2 = 60.
        this.field_2776 = (this.field_22789 - totalWidth) / 2;

        // Centres the width measured for field_22785 inside the 176-pixel main panel.
        this.field_25267 = (this.field_2792 - this.field_22793.method_27525(this.field_22785)) / 2;
        this.field_25268 = 6;
        this.field_25270 = 72;

        // Text field: spans from left edge area to before upload button
        this.promptField = new class_342(
                this.field_22793,
                this.field_2776 + 8,
                this.field_2800 + 20,
                142,
                16,
                class_2561.method_43470("Prompt")
        );
        this.promptField.method_1880(256);
        this.promptField.method_47404(class_2561.method_43470("Enter prompt..."));
        this.method_25429(this.promptField);

        // Upload button at top-right of the main panel
        this.uploadButton = class_4185.method_46430(
                class_2561.method_43470("+"),
                button -> onUploadClicked()
        ).method_46434(this.field_2776 + 152, this.field_2800 + 18, 16, 18).method_46431();
        this.method_37063(this.uploadButton);

        this.goButton = class_4185.method_46430(
                class_2561.method_43470("Go"),
                button -> onGoClicked()
        ).method_46434(this.field_2776 + 8, this.field_2800 + 44, 30, 20).method_46431();
        this.method_37063(this.goButton);

        this.voxelGrid = VoxelGridLoader.loadGrid();

        // Resolution buttons - 3 per row, 2 rows
        int panelX = this.field_2776 + this.field_2792 + SIDE_PANEL_GAP;
        // Must match previewSize in method_2389. The preview sits 8 pixels below field_2800, so
        // the buttons start 6 pixels below its lower edge.
        int previewSize = 84;
        int buttonsStartY = this.field_2800 + 8 + previewSize + 6;
        int buttonWidth = 28;
        int buttonHeight = 16;
        int buttonGapX = 3;
        int buttonGapY = 2;
        int buttonsPerRow = 3;

        for (int i = 0; i < RESOLUTION_OPTIONS.length; i++) {
            // The final copy lets each button's lambda capture its own resolution value.
            final int resolution = RESOLUTION_OPTIONS[i];
            int row = i / buttonsPerRow;
            int col = i % buttonsPerRow;
            // For i = 4: row 1, col 1, so x = panelX + 5 + 31 = panelX + 36 and y = buttonsStartY
            // + 18. One row spans 5 + 3 * 28 + 2 * 3 = 95 of the panel's 100 pixels.
            int buttonX = panelX + 5 + col * (buttonWidth + buttonGapX);
            int buttonY = buttonsStartY + row * (buttonHeight + buttonGapY);

            class_4185 resButton = class_4185.method_46430(
                    class_2561.method_43470(String.valueOf(resolution)),
                    button -> onResolutionClicked(resolution)
            ).method_46434(buttonX, buttonY, buttonWidth, buttonHeight).method_46431();
            this.method_37063(resButton);
        }
    }

    private void onResolutionClicked(int resolution) {
        // A null result leaves the current grid and its preview unchanged.
        Voxelizer.VoxelGrid newGrid = VoxelGridLoader.loadGridAtResolution(resolution);
        if (newGrid != null) {
            voxelGrid = newGrid;
        }
    }

    private void onGoClicked() {

    }

    private void onUploadClicked() {
        // The dialog call blocks until the user picks or cancels, so it runs off the thread that
        // calls this handler.
        new Thread(() -> {
            // The pattern strings live on this thread's MemoryStack and are freed when the try
            // block ends, so the dialog call must stay inside it.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Capacity 4 matches the four patterns. flip() then resets the position to 0 with
                // a limit of 4, so the dialog reads all of them.
                PointerBuffer filterPatterns = stack.mallocPointer(4);
                filterPatterns.put(stack.UTF8("*.png"));
                filterPatterns.put(stack.UTF8("*.jpg"));
                filterPatterns.put(stack.UTF8("*.jpeg"));
                filterPatterns.put(stack.UTF8("*.gif"));
                filterPatterns.flip();

                String result = TinyFileDialogs.tinyfd_openFileDialog(
                        "Select Image",
                        null,
                        filterPatterns,
                        "Image Files (*.png, *.jpg, *.jpeg, *.gif)",
                        false
                );

                // A null result from tinyfd_openFileDialog means the dialog was cancelled, and the
                // previous selection is kept.
                if (result != null) {
                    this.field_22787.execute(() -> {
                        selectedFilePath = result;
                        PelreRexMod.LOGGER.info("Selected file: " + result);
                    });
                }
            }
        }, "FilePickerThread").start();
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // The side panel and preview are drawn first, to the right of the main panel and the same
        // height.
        int panelX = this.field_2776 + this.field_2792 + SIDE_PANEL_GAP;
        int panelY = this.field_2800;
        int panelHeight = this.field_2779;
        drawSidePanel(context, panelX, panelY, SIDE_PANEL_WIDTH, panelHeight);

        int previewSize = 84;
        int previewX = panelX + 8;
        int previewY = panelY + 8;
        drawVoxelPreview(context, previewX, previewY, previewSize);

        // Main panel background
        context.method_25290(TEXTURE, this.field_2776, this.field_2800, 0f, 0f,
                this.field_2792, this.field_2779, 256, 256);

        // Cover the dispenser grid area and draw a dark bar behind the prompt field
        context.method_25294(this.field_2776 + 7, this.field_2800 + 16, this.field_2776 + 169, this.field_2800 + 71, 0xFFC6C6C6);
        // Black bar behind the prompt field, spanning y + 19 to y + 37 around the 16-pixel-high
        // field placed at y + 20.
        context.method_25294(this.field_2776 + 7, this.field_2800 + 19, this.field_2776 + 169, this.field_2800 + 37, 0xFF000000);

        // Arrow pointing to the output slot
        int arrowX = this.field_2776 + 44;
        int arrowY = this.field_2800 + 52;
        // Drawn from x + 44, the arrow is 102 pixels long and reaches x + 146, just left of the
        // slot border at x + 150.
        drawArrow(context, arrowX, arrowY, 0xFF808080);

        // Output slot
        int slotX = this.field_2776 + 151;
        int slotY = this.field_2800 + 46;
        // An 18-pixel dark square with a 16-pixel grey fill inset by one pixel, drawn in that
        // order so the fill leaves a one-pixel border.
        context.method_25294(slotX - 1, slotY - 1, slotX + 17, slotY + 17, 0xFF373737);
        context.method_25294(slotX, slotY, slotX + 16, slotY + 16, 0xFF8B8B8B);

        // Show selected filename if any
        if (selectedFilePath != null) {
            Path path = Paths.get(selectedFilePath);
            String filename = path.getFileName().toString();
            // Names up to 18 characters show whole. A 25-character name keeps its first 15
            // characters plus "...", giving 18.
            if (filename.length() > 18) {
                filename = filename.substring(0, 15) + "...";
            }
            context.method_51433(this.field_22793, filename, this.field_2776 + 42, this.field_2800 + 50, 0x404040, false);
        }
    }

    private void drawSidePanel(class_332 context, int panelX, int panelY, int panelWidth, int panelHeight) {
        // Bevelled frame: black outline, grey fill, then one-pixel white lines on the top and left
        // edges and dark grey lines on the bottom and right.
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF000000);
        context.method_25294(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFFC6C6C6);
        context.method_25294(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 2, 0xFFFFFFFF);
        context.method_25294(panelX + 1, panelY + 1, panelX + 2, panelY + panelHeight - 1, 0xFFFFFFFF);
        context.method_25294(panelX + 1, panelY + panelHeight - 2, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFF555555);
        context.method_25294(panelX + panelWidth - 2, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFF555555);
    }

    private void drawArrow(class_332 context, int ax, int ay, int color) {
        // The shaft is 95 by 4 pixels. The head's columns then narrow from 8 to 6 to 4 pixels
        // high, ending in a 4-pixel-long tip 2 pixels high.
        context.method_25294(ax, ay + 2, ax + 95, ay + 6, color);
        context.method_25294(ax + 95, ay, ax + 96, ay + 8, color);
        context.method_25294(ax + 96, ay + 1, ax + 97, ay + 7, color);
        context.method_25294(ax + 97, ay + 2, ax + 98, ay + 6, color);
        context.method_25294(ax + 98, ay + 3, ax + 102, ay + 5, color);
    }

    private void drawVoxelPreview(class_332 context, int boxX, int boxY, int boxSize) {
        // With no grid, not even the preview frame is drawn.
        if (voxelGrid == null) return;

        context.method_25294(boxX - 1, boxY - 1, boxX + boxSize + 1, boxY + boxSize + 1, 0xFF373737);
        context.method_25294(boxX, boxY, boxX + boxSize, boxY + boxSize, 0xFF1A1A1A);

        // The angle advances once per call, so the spin speed follows how often the background is
        // drawn.
        rotationAngle += 0.5f;
        if (rotationAngle >= 360) rotationAngle -= 360;

        int maxDim = Math.max(Math.max(voxelGrid.sizeX, voxelGrid.sizeY), voxelGrid.sizeZ);
        // Guards the division in voxelScale below.
        if (maxDim == 0) return;

        float centerX = voxelGrid.sizeX / 2.0f;
        float centerY = voxelGrid.sizeY / 2.0f;
        float centerZ = voxelGrid.sizeZ / 2.0f;
        // The largest dimension fills 70% of the box: for maxDim 64, 84 * 0.7 / 64 is about 0.92
        // pixels per voxel.
        float voxelScale = boxSize * 0.7f / maxDim;

        int boxCenterX = boxX + boxSize / 2;
        int boxCenterY = boxY + boxSize / 2;

        class_4587 matrices = context.method_51448();
        // Must pair with method_22909 at the end so the transforms below don't leak into later
        // drawing.
        matrices.method_22903();

        // Vertices take these steps in reverse order. First the grid centre moves to the origin,
        // then it is scaled with Y negated so up stays up on screen. It is then spun about Y,
        // tilted 30 degrees about X, and moved to the box centre at depth 100.
        matrices.method_46416(boxCenterX, boxCenterY, 100);
        matrices.method_22907(new Quaternionf().rotationX((float) Math.toRadians(-30)));
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(rotationAngle)));
        matrices.method_22905(voxelScale, -voxelScale, voxelScale);
        // centerZ is used on the vertical axis and centerY on depth, matching the swapped voxel[2]
        // and voxel[1] passed to renderVoxelCube.
        matrices.method_46416(-centerX, -centerZ, -centerY);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The depth test lets nearer faces hide farther ones. Culling is off so every face draws
        // whatever its winding, and all three states are restored after the loop.
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();

        RenderSystem.setShader(class_757::method_34540);

        class_289 tessellator = class_289.method_1348();

        // Each entry is an int triple read as x, y, z. Each voxel is sent as its own draw.
        for (int[] voxel : voxelGrid.voxels) {
            renderVoxelCube(matrices, tessellator, voxel[0], voxel[2], voxel[1]);
        }

        RenderSystem.enableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.disableBlend();

        matrices.method_22909();
    }

    private void renderVoxelCube(class_4587 matrices,
                                  class_289 tessellator,
                                  int vx, int vy, int vz) {
        // Moves a unit cube to the voxel's grid coordinates inside the preview transform, restored
        // before returning.
        matrices.method_22903();
        matrices.method_46416(vx, vy, vz);

        Matrix4f matrix = matrices.method_23760().method_23761();
        // The 24 vertices below are written in groups of four, one face each.
        class_287 buffer = tessellator.method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1576);

        // Light blue base colour, darkened per face for flat shading. For example, the bottom face
        // gets r = 0.3 * 0.4 = 0.12.
        float r = 0.3f, g = 0.7f, b = 0.9f, a = 1.0f;
        float x0 = 0, y0 = 0, z0 = 0;
        float x1 = 1, y1 = 1, z1 = 1;

        float topMult = 1.0f;
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r * topMult, g * topMult, b * topMult, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r * topMult, g * topMult, b * topMult, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r * topMult, g * topMult, b * topMult, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r * topMult, g * topMult, b * topMult, a);

        float frontMult = 0.8f;
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r * frontMult, g * frontMult, b * frontMult, a);

        float rightMult = 0.6f;
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r * rightMult, g * rightMult, b * rightMult, a);

        // The z0 face reuses frontMult, so both faces along Z share the same shade.
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r * frontMult, g * frontMult, b * frontMult, a);

        // The x0 face reuses rightMult, so both faces along X share the same shade.
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r * rightMult, g * rightMult, b * rightMult, a);

        float bottomMult = 0.4f;
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r * bottomMult, g * bottomMult, b * bottomMult, a);
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r * bottomMult, g * bottomMult, b * bottomMult, a);
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r * bottomMult, g * bottomMult, b * bottomMult, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r * bottomMult, g * bottomMult, b * bottomMult, a);

        // Finishes this cube's buffer and draws it at once, before the matrix is popped.
        class_286.method_43433(buffer.method_60800());

        matrices.method_22909();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // The prompt field is drawn after super so it appears over the background and panels, and
        // method_2380 runs last.
        this.promptField.method_25394(context, mouseX, mouseY, delta);
        this.method_2380(context, mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The prompt field gets the click first. On a hit it becomes the focused element and super
        // never sees the click.
        if (this.promptField.method_25402(mouseX, mouseY, button)) {
            this.method_25395(this.promptField);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.promptField.method_25370()) {
            // 256 is the GLFW escape key. While the field is focused, escape only removes its
            // focus, so the screen stays open.
            if (keyCode == 256) {
                this.promptField.method_25365(false);
                return true;
            }
            // Other keys return the field's own result without falling back to super, so screen
            // key bindings are ignored while typing.
            return this.promptField.method_25404(keyCode, scanCode, modifiers);
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Characters go to the prompt field only while it reports focus.
        if (this.promptField.method_25370()) {
            return this.promptField.method_25400(chr, modifiers);
        }
        return super.method_25400(chr, modifiers);
    }
}
