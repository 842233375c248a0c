package com.pelrerex.block;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

/**
 * The Voxel Generator block. Its block entity runs generations and holds the output slot.
 */
public class VoxelGeneratorBlock extends class_2237 {

    public VoxelGeneratorBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return ModBlocks.VOXEL_GENERATOR_BLOCK_ENTITY.method_11032(pos, state);
    }

    /**
     * Only the server side ticks, to reset the state once the output has been taken.
     */
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        return world.method_8608() ? null
                : method_31618(type, ModBlocks.VOXEL_GENERATOR_BLOCK_ENTITY, VoxelGeneratorBlockEntity::tick);
    }

    /**
     * Opens the generator screen on the server and sends the 128 preview when the block is at 256.
     */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (!world.method_8608() && world.method_8321(pos) instanceof VoxelGeneratorBlockEntity blockEntity) {
            player.method_17355(blockEntity);
            if (player instanceof class_3222 serverPlayer) {
                blockEntity.sendGridToPlayer(serverPlayer);
            }
        }
        return class_1269.field_5812;
    }
}
