/*
 * Defines the message confirming a placement: position, rotation, a flag marking a schematic
 * placement, and a block id string, each written by the codec in that fixed order.
 */
package com.pelrerex.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Confirms a placement at a position with rotation, schematic flag and block id. */
public record ConfirmPlacementPayload(class_2338 position, int rotation, boolean isSchematic, String blockId) implements class_8710 {
    public static final class_8710.class_9154<ConfirmPlacementPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("pelrerex", "confirm_placement"));

    /**
     * The four codec and getter pairs must match the record's component types and order (position,
     * int, boolean, string); swapping two would make the receiver read fields from the wrong
     * bytes.
     */
    public static final class_9139<class_9129, ConfirmPlacementPayload> CODEC =
            class_9139.method_56905(
                    class_2338.field_48404, ConfirmPlacementPayload::position,
                    class_9135.field_49675, ConfirmPlacementPayload::rotation,
                    class_9135.field_48547, ConfirmPlacementPayload::isSchematic,
                    class_9135.field_48554, ConfirmPlacementPayload::blockId,
                    ConfirmPlacementPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
