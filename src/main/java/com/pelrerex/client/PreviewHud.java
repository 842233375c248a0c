package com.pelrerex.client;

import com.pelrerex.item.VoxelSchematicItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Ekranın sol üst köşesinde preview bilgisi gösterir
 */
public class PreviewHud {
    
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int SHADOW_COLOR = 0x000000;
    /**
     * The alpha byte 0x80 gives about half opacity.
     */
    private static final int BACKGROUND_COLOR = 0x80000000; // Yarı saydam siyah
    private static final int PADDING = 5;
    private static final int LINE_HEIGHT = 10;
    
    public static void render(class_332 context, class_9779 tickCounter) {
        PlacementPreviewManager preview = PlacementPreviewManager.getInstance();
        
        // Nothing is drawn unless a preview is active, a player exists and the main hand holds a
        // VoxelSchematicItem.
        if (!preview.isActive()) {
            return;
        }
        
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }
        
        // Main hand item kontrolü - sadece schematic item'larında göster
        class_1799 mainHand = client.field_1724.method_6047();
        if (!(mainHand.method_7909() instanceof VoxelSchematicItem)) {
            return; // Schematic item değilse gösterme
        }
        
        class_327 textRenderer = client.field_1772;
        
        // Creative mode ve lock durumunu kontrol et
        boolean isCreative = client.field_1724.method_7337();
        boolean isLocked = preview.isLocked();
        
        // Blok adını al
        String blockName = preview.getPlacementBlock().method_9518().getString();
        
        // Build mode (lock edilmiş): sadece build mode komutlarını göster
        String[] lines;
        // Creative always gets the edit layout, even while locked. Only survival with a lock shows
        // build mode.
        if (!isCreative && isLocked) {
            // Build mode (survival'da lock edilmiş)
            List<String> linesList = new ArrayList<>();
            linesList.add("Build mode");
            // Empty strings still take a LINE_HEIGHT row and act as spacers.
            linesList.add("");
            linesList.add("Y: Return to edit mode");
            String hKey = preview.isPreviewVisible() ? "H: Hide preview" : "H: Show preview";
            linesList.add(hKey);
            lines = linesList.toArray(new String[0]);
        } else {
            // Edit mode (creative'de veya lock edilmemiş survival'da)
            List<String> linesList = new ArrayList<>();
            
            // Movement kontrolleri
            linesList.add("Arrow Keys: Move");
            linesList.add("B / N: Up/Down");
            // Read every frame, so a rebound key shows up immediately.
            String rotateKey = PelreRexClient.ROTATE_KEY.method_16007().getString();
            linesList.add("Rotate: " + rotateKey);
            
            // Enter: Creative'de confirm placement, survival'da build mode
            if (isCreative) {
                linesList.add("Enter: Confirm placement");
            } else {
                linesList.add("Enter: Build mode");
            }
            
            // H: Show/Hide preview
            String hKey = preview.isPreviewVisible() ? "H: Hide preview" : "H: Show preview";
            linesList.add(hKey);
            
            // Cancel
            linesList.add("C: Cancel");
            
            // Creative mode'da ekstra seçenekler
            if (isCreative) {
                linesList.add("");
                linesList.add("I: Select placement block");
                // blockName is computed on every call but only shown here in creative.
                linesList.add("Block: " + blockName);
            }
            
            lines = linesList.toArray(new String[0]);
        }
        
        // En uzun satırı bul (genişlik için)
        int maxWidth = 0;
        for (String line : lines) {
            int width = textRenderer.method_1727(line);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        
        // Background çiz
        int boxWidth = maxWidth + PADDING * 2;
        // With 4 build mode lines: 4 * 10 + 10 = 50 px tall.
        int boxHeight = lines.length * LINE_HEIGHT + PADDING * 2;
        int boxX = PADDING; // Sol kenara yakın
        int boxY = PADDING; // Üst kenara yakın
        
        context.method_25294(boxX, boxY, boxX + boxWidth, boxY + boxHeight, BACKGROUND_COLOR);
        
        // Text çiz
        int textX = boxX + PADDING;
        int textY = boxY + PADDING;
        
        for (String line : lines) {
            context.method_51433(
                textRenderer,
                line,
                textX,
                textY,
                TEXT_COLOR,
                true // shadow
            );
            textY += LINE_HEIGHT;
        }
    }
}
