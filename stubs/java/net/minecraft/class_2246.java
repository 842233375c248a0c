package net.minecraft;

/**
 * Stand-in for the host's blocks: air and its kinds, dirt, and the colour blocks that
 * ColorToBlockMapper names (each named here after the colour given beside its use there).
 */
public class class_2246 {
    /**
     * Only these blocks exist in this stub, while the host's block class declares every block of
     * the game.
     */
    public static final class_2248 field_10124 = air("air");
    public static final class_2248 field_10543 = air("void_air");
    public static final class_2248 field_10243 = air("cave_air");
    public static final class_2248 field_10566 = block("dirt");
    public static final class_2248 field_10107 = block("white_concrete");
    public static final class_2248 field_10172 = block("light_gray_concrete");
    public static final class_2248 field_10038 = block("gray_concrete");
    public static final class_2248 field_10458 = block("black_concrete");
    public static final class_2248 field_10439 = block("brown_concrete");
    public static final class_2248 field_10123 = block("brown_terracotta");
    public static final class_2248 field_10113 = block("dark_oak_planks");
    public static final class_2248 field_10058 = block("red_concrete");
    public static final class_2248 field_10328 = block("red_terracotta");
    public static final class_2248 field_10210 = block("orange_concrete");
    public static final class_2248 field_10184 = block("orange_terracotta");
    public static final class_2248 field_10542 = block("yellow_concrete");
    public static final class_2248 field_10143 = block("gold_block");
    public static final class_2248 field_10421 = block("lime_concrete");
    public static final class_2248 field_10367 = block("lime_terracotta");
    public static final class_2248 field_10526 = block("green_concrete");
    public static final class_2248 field_28681 = block("moss_block");
    public static final class_2248 field_10011 = block("blue_concrete");
    public static final class_2248 field_10409 = block("blue_terracotta");
    public static final class_2248 field_10242 = block("light_blue_concrete");
    public static final class_2248 field_10308 = block("cyan_concrete");
    public static final class_2248 field_10585 = block("magenta_concrete");
    public static final class_2248 field_10206 = block("purple_concrete");
    public static final class_2248 field_10434 = block("pink_concrete");
    public static final class_2248 field_10102 = block("sandstone");
    public static final class_2248 field_9979 = block("birch_planks");
    public static final class_2248 field_10148 = block("oak_planks");

    private static class_2248 air(String path) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path),
                new class_2248(class_4970.class_2251.method_9637().method_9634()));
    }

    /**
     * Every non-air block gets default settings here, with none of the host's per-block hardness,
     * sound or map colour.
     */
    private static class_2248 block(String path) {
        class_2248 block = class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path),
                new class_2248(class_4970.class_2251.method_9637()));
        // The stub registers each non-air block's item here, while the host registers block items
        // in its item class instead.
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), new class_1747(block, new class_1792.class_1793()));
        return block;
    }
}
