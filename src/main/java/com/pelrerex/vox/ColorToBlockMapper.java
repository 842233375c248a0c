/*
 * Picks a block state for an RGBA color by nearest match against a fixed table of reference
 * colors. The static block fills a map keyed by packed 24-bit RGB values before any lookup runs.
 * getBlockForColor returns null for colors with alpha below 128; otherwise it scores every entry
 * with colorDistance and keeps the closest.
 */
package com.pelrerex.vox;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;

public class ColorToBlockMapper {
    /**
     * Keys are 0xRRGGBB ints built by addMapping; a repeated RGB triple would replace the earlier
     * block rather than add a second entry.
     */
    private static final Map<Integer, class_2248> COLOR_BLOCK_MAP = new HashMap<>();

    static {
        // White
        addMapping(255, 255, 255, class_2246.field_10107);
        addMapping(200, 200, 200, class_2246.field_10172);

        // Gray
        addMapping(150, 150, 150, class_2246.field_10038);
        // Several keys share one block, which widens the range of colors that lands on it.
        addMapping(100, 100, 100, class_2246.field_10038);
        addMapping(50, 50, 50, class_2246.field_10458);

        // Black
        addMapping(0, 0, 0, class_2246.field_10458);

        // Brown
        addMapping(139, 90, 43, class_2246.field_10439);
        addMapping(150, 100, 50, class_2246.field_10439);
        addMapping(120, 80, 40, class_2246.field_10123);
        addMapping(100, 70, 30, class_2246.field_10123);

        // Dark browns
        addMapping(80, 50, 20, class_2246.field_10113);

        // Red
        addMapping(255, 0, 0, class_2246.field_10058);
        addMapping(200, 50, 50, class_2246.field_10328);
        addMapping(150, 50, 50, class_2246.field_10328);

        // Orange
        addMapping(255, 165, 0, class_2246.field_10210);
        addMapping(255, 140, 0, class_2246.field_10184);

        // Yellow
        addMapping(255, 255, 0, class_2246.field_10542);
        addMapping(255, 215, 0, class_2246.field_10143);

        // Green
        addMapping(0, 255, 0, class_2246.field_10421);
        addMapping(0, 200, 0, class_2246.field_10367);
        addMapping(0, 150, 0, class_2246.field_10526);
        addMapping(0, 100, 0, class_2246.field_28681);

        // Blue
        addMapping(0, 0, 255, class_2246.field_10011);
        addMapping(50, 50, 200, class_2246.field_10409);
        addMapping(100, 150, 255, class_2246.field_10242);

        // Cyan
        addMapping(0, 255, 255, class_2246.field_10308);

        // Purple
        addMapping(255, 0, 255, class_2246.field_10585);
        addMapping(200, 0, 200, class_2246.field_10206);

        // Pink
        addMapping(255, 200, 200, class_2246.field_10434);

        // Tan/Skin tones
        addMapping(210, 180, 140, class_2246.field_10102);
        addMapping(245, 222, 179, class_2246.field_9979);
        addMapping(222, 184, 135, class_2246.field_10148);
    }

    private static void addMapping(int r, int g, int b, class_2248 block) {
        // Packs each channel into its own byte, e.g. (139, 90, 43) becomes 139*65536 + 90*256 + 43
        // = 9132587; channels outside 0..255 would spill into neighbouring bytes.
        int key = (r << 16) | (g << 8) | b;
        COLOR_BLOCK_MAP.put(key, block);
    }

    public static class_2680 getBlockForColor(VoxParser.Color color) {
        // Alpha lies in 0..255 because Color masks it, so 127 and below count as transparent and
        // the caller gets null instead of a block.
        if (color.a < 128) {
            return null; // Transparent, skip
        }

        class_2248 bestMatch = class_2246.field_10107;
        double bestDistance = Double.MAX_VALUE;

        // HashMap iteration order is not insertion order, and the strict less-than keeps the first
        // of several equally close entries, so ties depend on that order.
        for (var entry : COLOR_BLOCK_MAP.entrySet()) {
            int key = entry.getKey();
            int mr = (key >> 16) & 0xFF;
            int mg = (key >> 8) & 0xFF;
            int mb = key & 0xFF;

            double distance = colorDistance(color.r, color.g, color.b, mr, mg, mb);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestMatch = entry.getValue();
            }
        }

        // Returns the result of method_9564 on the winning block rather than the block itself.
        return bestMatch.method_9564();
    }

    /**
     * Only the relative order of scores matters, since the caller just keeps the smallest.
     */
    private static double colorDistance(int r1, int g1, int b1, int r2, int g2, int b2) {
        // Weighted euclidean distance in RGB
        double rDiff = (r1 - r2) * 0.3;
        double gDiff = (g1 - g2) * 0.59;
        double bDiff = (b1 - b2) * 0.11;
        // Green differences weigh most and blue least, e.g. (255,0,0) against (200,50,50) gives
        // 16.5, -29.5 and -5.5, so sqrt(272.25 + 870.25 + 30.25) ≈ 34.2.
        return Math.sqrt(rDiff * rDiff + gDiff * gDiff + bDiff * bDiff);
    }
}
