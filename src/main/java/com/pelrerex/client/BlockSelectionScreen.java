/*
 * Lets the player pick the block that PlacementPreviewManager uses for placement, from a grid of
 * registry blocks that have an item form. The constructor loads and sorts the blocks once into
 * allBlocks. The search field's listener rebuilds filteredBlocks from that list and resets
 * scrolling, and updateScrollLimits keeps scrollOffset, which counts rows rather than slots,
 * inside its range. method_25394 and method_25402 each recompute the same centred panel geometry
 * from the screen size to draw or hit-test the visible rows. A click on a slot stores that block
 * and closes the screen.
 */
package com.pelrerex.client;

import com.pelrerex.PelreRexMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/**
 * Screen for selecting which block to use for model placement.
 * Features a grid view with scrolling and search functionality.
 */
public class BlockSelectionScreen extends class_437 {
    
    /**
     * Layout constants in pixels, except GRID_COLS: nine 18-pixel slots make a 162-pixel-wide
     * grid, and SLOT_SIZE is also the row height used by the scroll maths.
     */
    private static final int GRID_COLS = 9;
    private static final int SLOT_SIZE = 18;
    private static final int GRID_PADDING = 8;
    private static final int SEARCH_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 20;
    
    /**
     * allBlocks is filled once by the constructor and not changed afterwards; filteredBlocks is
     * the subset on show, rebuilt by onSearchChanged, and every grid index points into it.
     */
    private final List<class_2248> allBlocks = new ArrayList<>();
    private final List<class_2248> filteredBlocks = new ArrayList<>();
    
    private class_342 searchField;
    /**
     * scrollOffset is the index of the first visible row; updateScrollLimits and method_25401 both
     * clamp it to 0..maxScrollOffset.
     */
    private int scrollOffset = 0;
    private int maxScrollOffset = 0;
    /**
     * Reset and set again during each render pass to the non-selected slot under the mouse, so the
     * tooltip reflects the current frame only.
     */
    private class_2248 hoveredBlock = null;
    
    public BlockSelectionScreen() {
        super(class_2561.method_43470("Select Placement Block"));
        // Loading here rather than in method_25426 means a resize does not rebuild or re-sort the
        // lists.
        loadBuildableBlocks();
    }
    
    /**
     * Load all blocks from the registry that can be placed.
     */
    private void loadBuildableBlocks() {
        // Walks the whole block registry; each entry that passes isValidBuildingBlock is kept in
        // registry order until the sort below.
        for (class_2248 block : class_7923.field_41175) {
            // Filter out technical/invalid blocks
            if (isValidBuildingBlock(block)) {
                allBlocks.add(block);
            }
        }
        
        // Sort alphabetically by display name
        allBlocks.sort((a, b) -> {
            // Names are lowercased with Locale.ROOT so the ordering does not depend on the default
            // locale; List.sort is stable, so blocks with equal names keep their registry order.
            String nameA = a.method_9518().getString().toLowerCase(Locale.ROOT);
            String nameB = b.method_9518().getString().toLowerCase(Locale.ROOT);
            return nameA.compareTo(nameB);
        });
        
        // At first nothing is filtered, so the grid shows every kept block.
        filteredBlocks.addAll(allBlocks);
    }
    
    /**
     * Check if a block is valid for building.
     */
    private boolean isValidBuildingBlock(class_2248 block) {
        // Exclude air and void blocks
        if (block == class_2246.field_10124 || block == class_2246.field_10543 || block == class_2246.field_10243) {
            // These three blocks are rejected before the item lookup; any other block still has to
            // pass the item check below.
            return false;
        }
        
        // Get the corresponding item
        class_1792 item = block.method_8389();
        
        // Block must have an item form
        if (item == null || item == class_1802.field_8162) {
            // A block whose item is the air item has no inventory form, so it could not be drawn
            // as an item stack in the grid and is left out.
            return false;
        }
        
        return true;
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        
        // This first placement has no 20-pixel scrollbar allowance; method_25394 moves and resizes
        // the field every frame, so this position only holds until the first render.
        int gridWidth = GRID_COLS * SLOT_SIZE;
        int contentWidth = gridWidth + GRID_PADDING * 2;
        int startX = (this.field_22789 - contentWidth) / 2;
        
        // Search field, keeping the query of the one a resize replaces
        String query = this.searchField != null ? this.searchField.method_1882() : "";
        this.searchField = new class_342(
            this.field_22793,
            startX + GRID_PADDING,
            24,
            gridWidth,
            16,
            class_2561.method_43470("Search")
        );
        this.searchField.method_47404(class_2561.method_43470("Search blocks..."));
        // The text is restored before the change listener is attached, so restoring it does not
        // call onSearchChanged: filteredBlocks and scrollOffset keep their values from before the
        // resize.
        this.searchField.method_1852(query);
        this.searchField.method_1863(this::onSearchChanged);
        // Registered for input only; method_25394 repositions it and draws it each frame.
        this.method_25429(this.searchField);
        
        // Calculate max scroll
        updateScrollLimits();
    }
    
    /**
     * Called when search text changes.
     */
    private void onSearchChanged(String query) {
        // Matches a substring of the lowercased display name, so a query such as "oak" matches any
        // name that contains it anywhere; the query is trimmed, and an empty or all-space query
        // restores the full list.
        filteredBlocks.clear();
        String lowerQuery = query.toLowerCase(Locale.ROOT).trim();
        
        if (lowerQuery.isEmpty()) {
            filteredBlocks.addAll(allBlocks);
        } else {
            for (class_2248 block : allBlocks) {
                String name = block.method_9518().getString().toLowerCase(Locale.ROOT);
                if (name.contains(lowerQuery)) {
                    filteredBlocks.add(block);
                }
            }
        }
        
        // A new result list starts at its first row.
        scrollOffset = 0;
        // scrollOffset is already zero here, so this call mainly recomputes maxScrollOffset for
        // the new result count.
        updateScrollLimits();
    }
    
    /**
     * Update scroll limits based on filtered blocks.
     */
    private void updateScrollLimits() {
        // Example: 100 blocks give ceil(100 / 9) = 12 rows; with 9 visible rows maxScrollOffset
        // becomes 3, and a larger offset is pulled back to 3. An empty list gives 0 rows and a
        // limit of 0.
        int visibleRows = getVisibleRows();
        int totalRows = (int) Math.ceil(filteredBlocks.size() / (float) GRID_COLS);
        maxScrollOffset = Math.max(0, totalRows - visibleRows);
        scrollOffset = Math.min(scrollOffset, maxScrollOffset);
    }
    
    /**
     * Calculate how many rows are visible.
     */
    private int getVisibleRows() {
        // Subtracts 94 pixels of fixed margins from the current screen height, so height 270
        // leaves 176 pixels, or 9 full rows. On a very small screen the result can be zero or
        // negative, and Math.max keeps at least one row.
        int gridHeight = this.field_22790 - HEADER_HEIGHT - 20 - 24 - 30; // Margins
        return Math.max(1, gridHeight / SLOT_SIZE);
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Semi-transparent background
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xA0000000);
        
        // Calculate dimensions
        int gridWidth = GRID_COLS * SLOT_SIZE;
        // Includes 20 pixels for the scrollbar. method_25402 repeats this arithmetic, so any
        // layout change here must be copied there or clicks land on the wrong slots. For width
        // 480: 162 + 16 + 20 = 198, and startX = 141.
        int contentWidth = gridWidth + GRID_PADDING * 2 + 20; // Extra space for scrollbar
        int startX = (this.field_22789 - contentWidth) / 2;
        int visibleRows = getVisibleRows();
        // For 9 visible rows: 20 + 20 + 162 + 16 + 10 = 228 pixels tall, centred vertically; at
        // height 270 panelY is 21.
        int panelHeight = HEADER_HEIGHT + SEARCH_HEIGHT + visibleRows * SLOT_SIZE + GRID_PADDING * 2 + 10;
        int panelY = (this.field_22790 - panelHeight) / 2;
        
        // Draw panel background
        drawPanel(context, startX - GRID_PADDING, panelY, contentWidth + GRID_PADDING * 2, panelHeight);
        
        // Draw title
        context.method_51439(
            this.field_22793,
            this.field_22785,
            startX,
            panelY + GRID_PADDING,
            0x404040,
            false
        );
        
        // Render search field
        this.searchField.method_46421(startX);
        // Repositioned every frame so the field follows the centred panel after any resize.
        this.searchField.method_46419(panelY + HEADER_HEIGHT + 2);
        this.searchField.method_25358(gridWidth);
        this.searchField.method_25394(context, mouseX, mouseY, delta);
        
        // Calculate grid position
        int gridStartX = startX;
        // The grid starts below the header, the search strip and the padding; with panelY 21 this
        // is 21 + 20 + 20 + 8 + 6 = 75.
        int gridStartY = panelY + HEADER_HEIGHT + SEARCH_HEIGHT + GRID_PADDING + 6;
        
        // Reset hovered block
        hoveredBlock = null;
        
        // Get currently selected block for highlighting
        class_2248 currentBlock = PlacementPreviewManager.getInstance().getPlacementBlock();
        
        // Render block grid
        for (int row = 0; row < visibleRows; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                // scrollOffset counts rows, so the index is row-based: offset 2, row 0, col 4
                // gives (2 + 0) * 9 + 4 = 22.
                int index = (scrollOffset + row) * GRID_COLS + col;
                if (index >= filteredBlocks.size()) {
                    // The break only leaves the column loop; later rows are also past the end and
                    // break at their first column, so a partial last row is drawn without empty
                    // slots.
                    break;
                }
                
                class_2248 block = filteredBlocks.get(index);
                int slotX = gridStartX + col * SLOT_SIZE;
                int slotY = gridStartY + row * SLOT_SIZE;
                
                // Check if mouse is hovering
                boolean isHovered = mouseX >= slotX && mouseX < slotX + SLOT_SIZE
                              && mouseY >= slotY && mouseY < slotY + SLOT_SIZE;
                
                // Check if this is the selected block
                boolean isSelected = (block == currentBlock);
                
                // Draw slot background
                if (isSelected) {
                    // Blue highlight for selected block
                    context.method_25294(slotX, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, 0xFF4080FF);
                } else if (isHovered) {
                    // Gray hover highlight
                    context.method_25294(slotX, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, 0xFFAAAAAA);
                    // Hover is recorded only in this branch, so the selected block gets no tooltip
                    // even when the mouse is over it.
                    hoveredBlock = block;
                } else {
                    // Gray
                    context.method_25294(slotX, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, 0xFF8B8B8B);
                }
                
                // Draw slot border
                context.method_25294(slotX, slotY, slotX + SLOT_SIZE, slotY + 1, 0xFF373737); // Top
                // Dark top and left edges with white right and bottom edges give the slot an inset
                // look.
                context.method_25294(slotX, slotY, slotX + 1, slotY + SLOT_SIZE, 0xFF373737); // Left
                context.method_25294(slotX + SLOT_SIZE - 1, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, 0xFFFFFFFF); // Right
                context.method_25294(slotX, slotY + SLOT_SIZE - 1, slotX + SLOT_SIZE, slotY + SLOT_SIZE, 0xFFFFFFFF); // Bottom
                
                // Render block item
                class_1799 stack = new class_1799(block);
                // Offset by one pixel so the item sits inside the slot's one-pixel border.
                context.method_51427(stack, slotX + 1, slotY + 1);
            }
        }
        
        // Draw scroll indicator if needed
        if (maxScrollOffset > 0) {
            // Placed 4 pixels right of the grid, inside the 20-pixel allowance added to
            // contentWidth.
            int scrollBarX = gridStartX + gridWidth + 4;
            int scrollBarY = gridStartY;
            int scrollBarHeight = visibleRows * SLOT_SIZE;
            
            // Background
            context.method_25294(scrollBarX, scrollBarY, scrollBarX + 6, scrollBarY + scrollBarHeight, 0xFF373737);
            
            // Thumb
            float scrollPercent = scrollOffset / (float) maxScrollOffset;
            // The thumb shows the visible share of all rows, with a minimum of 20 pixels: 9 of 12
            // rows on a 162-pixel bar gives 162 * 9 / 12 = 121. The divisor here is at least 2,
            // because maxScrollOffset > 0 means more rows exist than the one or more visible.
            int thumbHeight = Math.max(20, scrollBarHeight * visibleRows / (int) Math.ceil(filteredBlocks.size() / (float) GRID_COLS));
            // The thumb travels over the bar height minus its own height, so offset 0 puts it at
            // the top and maxScrollOffset at the bottom.
            int thumbY = scrollBarY + (int) ((scrollBarHeight - thumbHeight) * scrollPercent);
            context.method_25294(scrollBarX + 1, thumbY, scrollBarX + 5, thumbY + thumbHeight, 0xFFC6C6C6);
        }
        
        // Draw tooltip for hovered block
        if (hoveredBlock != null) {
            // Drawn after the grid and scrollbar so they do not cover it.
            context.method_51438(this.field_22793, hoveredBlock.method_9518(), mouseX, mouseY);
        }
        
        // Draw other widgets
        super.method_25394(context, mouseX, mouseY, delta);
    }
    
    /**
     * Draw a Minecraft-style panel.
     */
    private void drawPanel(class_332 context, int x, int y, int width, int height) {
        // Outer shadow
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        
        // Inner background
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFFC6C6C6);
        
        // Top/left highlight
        context.method_25294(x + 1, y + 1, x + width - 1, y + 2, 0xFFFFFFFF);
        // Each fill paints over the earlier ones, so the order matters: the black fill is left as
        // a one-pixel frame, and these white lines and the grey ones below form the raised edge.
        context.method_25294(x + 1, y + 1, x + 2, y + height - 1, 0xFFFFFFFF);
        
        // Bottom/right shadow
        context.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, 0xFF555555);
        context.method_25294(x + width - 2, y + 1, x + width - 1, y + height - 1, 0xFF555555);
    }
    
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Check search field
        if (this.searchField.method_25402(mouseX, mouseY, button)) {
            // A click inside the search field focuses it and ends handling, so the grid is not
            // tested for that click.
            this.method_25395(searchField);
            return true;
        }
        
        // Calculate grid bounds
        int gridWidth = GRID_COLS * SLOT_SIZE;
        // Same geometry as method_25394, including the scrollbar allowance, so the hit boxes match
        // the drawn slots.
        int contentWidth = gridWidth + GRID_PADDING * 2 + 20;
        int startX = (this.field_22789 - contentWidth) / 2;
        int visibleRows = getVisibleRows();
        int panelHeight = HEADER_HEIGHT + SEARCH_HEIGHT + visibleRows * SLOT_SIZE + GRID_PADDING * 2 + 10;
        int panelY = (this.field_22790 - panelHeight) / 2;
        int gridStartX = startX;
        int gridStartY = panelY + HEADER_HEIGHT + SEARCH_HEIGHT + GRID_PADDING + 6;
        
        // Check block grid clicks
        for (int row = 0; row < visibleRows; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                // Only slots that exist are tested; empty space after the last block falls through
                // to the default handler.
                int index = (scrollOffset + row) * GRID_COLS + col;
                if (index >= filteredBlocks.size()) {
                    break;
                }
                
                int slotX = gridStartX + col * SLOT_SIZE;
                int slotY = gridStartY + row * SLOT_SIZE;
                
                if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE
                    && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                    // Block selected
                    class_2248 selectedBlock = filteredBlocks.get(index);
                    // Written to PlacementPreviewManager, the same place method_25394 reads to
                    // highlight the selected slot, before the screen closes.
                    PlacementPreviewManager.getInstance().setPlacementBlock(selectedBlock);
                    PelreRexMod.LOGGER.info("Selected placement block: " + selectedBlock.method_9518().getString());
                    this.method_25419();
                    return true;
                }
            }
        }
        
        return super.method_25402(mouseX, mouseY, button);
    }
    
    /**
     * Scrolls by whole rows: a positive vertical amount lowers scrollOffset, and the result is
     * clamped to 0..maxScrollOffset. It reports the event as handled wherever the mouse is.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Handle scrolling
        scrollOffset -= (int) verticalAmount;
        scrollOffset = Math.max(0, Math.min(maxScrollOffset, scrollOffset));
        return true;
    }
    
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Forward to search field if focused
        if (this.searchField.method_25370()) {
            // While the field has focus, Escape only removes that focus, and a second Escape
            // reaches the branch below and closes the screen; all other keys go to the field and
            // are not passed to super.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.searchField.method_25365(false);
                return true;
            }
            return this.searchField.method_25404(keyCode, scanCode, modifiers);
        }
        
        // Handle ESC to close
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }
        
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Typed characters reach the field only while it is focused.
        if (this.searchField.method_25370()) {
            return this.searchField.method_25400(chr, modifiers);
        }
        return super.method_25400(chr, modifiers);
    }
    
    public boolean method_25421() {
        // Returning false keeps the game running behind this screen.
        return false;
    }
    
    protected void method_57735(class_332 context) {
        // Intentionally empty: no blur is drawn
    }
    
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Background is drawn in method_25394 instead
    }
}
