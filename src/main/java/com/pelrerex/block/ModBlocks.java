/*
 * Creates and registers the generator block, its block entity type, its block item and the
 * schematic item as static final fields, all under the "pelrerex" namespace. The fields initialise
 * in declaration order when the class loads, so VOXEL_GENERATOR_BLOCK already exists when the
 * block entity type and block item that reference it are built. register() logs and hooks the
 * block item into the class_7706.field_40197 creative tab event. Calling it also initialises the
 * class, which runs the registrations if nothing has done so yet.
 */
package com.pelrerex.block;

import com.pelrerex.PelreRexMod;
import com.pelrerex.item.VoxelSchematicItem;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

/**
 * Registry for custom blocks, block entities, and items.
 */
public class ModBlocks {

    /**
     * Every id this class registers uses the "pelrerex" namespace with the given name as its
     * path.
     */
    private static class_2960 id(String name) {
        // The path comes straight from name, so the same name in two different registries yields
        // two separate ids.
        return class_2960.method_60655("pelrerex", name);
    }

    /**
     * Strength 2.0 and sound group class_2498.field_11533 are applied to the settings before the
     * block is constructed.
     */
    public static final class_2248 VOXEL_GENERATOR_BLOCK = registerBlock("voxel_generator",
            new VoxelGeneratorBlock(class_4970.class_2251.method_9637()
                    .method_9632(2.0f)
                    .method_9626(class_2498.field_11533)));

    /**
     * The builder takes the constructor reference and VOXEL_GENERATOR_BLOCK as its only valid
     * block, so this field must stay below that one. It is registered inline rather than through a
     * helper, under its own distinct path.
     */
    public static final class_2591<VoxelGeneratorBlockEntity> VOXEL_GENERATOR_BLOCK_ENTITY =
            class_2378.method_10230(class_7923.field_41181,
                    id("voxel_generator_block_entity"),
                    FabricBlockEntityTypeBuilder.create(VoxelGeneratorBlockEntity::new,
                            VOXEL_GENERATOR_BLOCK).build());

    /**
     * Reuses the block's path "voxel_generator", but it is registered in field_41178 rather than
     * the block registry, so the two ids do not clash.
     */
    public static final class_1792 VOXEL_GENERATOR_BLOCK_ITEM = registerItem("voxel_generator",
            new class_1747(VOXEL_GENERATOR_BLOCK, new class_1792.class_1793()));

    public static final class_1792 VOXEL_SCHEMATIC_ITEM = registerItem("voxel_schematic",
            new VoxelSchematicItem(new class_1792.class_1793().method_7889(1)));

    /**
     * Returns the registered block so that the call can initialise a static field directly.
     */
    private static class_2248 registerBlock(String name, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, id(name), block);
    }

    private static class_1792 registerItem(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, id(name), item);
    }

    /**
     * The creative-tab listener only runs when that event fires, which happens after this method
     * has returned.
     */
    public static void register() {
        PelreRexMod.LOGGER.info("Registering mod blocks and items");

        // Add block item to creative tab
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197)
                .register(entries -> entries.method_45421(VOXEL_GENERATOR_BLOCK_ITEM));
    }
}
