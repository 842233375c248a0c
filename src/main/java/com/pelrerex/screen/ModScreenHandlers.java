/*
 * Registers two screen handler types under pelrerex ids when the class is first initialized.
 */
package com.pelrerex.screen;

import com.pelrerex.PelreRexMod;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

public class ModScreenHandlers {

    private static class_2960 id(String name) {
        return class_2960.method_60655("pelrerex", name);
    }

    public static final class_3917<VoxelGeneratorScreenHandler> VOXEL_GENERATOR_SCREEN_HANDLER =
            class_2378.method_10230(class_7923.field_41187, id("voxel_generator"),
                    new class_3917<>(VoxelGeneratorScreenHandler::new, class_7701.field_40182));

    public static final class_3917<TestScreenHandler> TEST_SCREEN_HANDLER =
            class_2378.method_10230(class_7923.field_41187, id("test"),
                    new class_3917<>(TestScreenHandler::new, class_7701.field_40182));

    /**
     * Only logs, but calling it forces the class to initialize, which runs the static field
     * initializers above and so registers both handler types.
     */
    public static void register() {
        PelreRexMod.LOGGER.info("Registering screen handlers");
    }
}
