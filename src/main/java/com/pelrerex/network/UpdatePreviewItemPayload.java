/*
 * Defines the message that updates a preview item's state: grid hash, active flag, position,
 * rotation and dimension id string, encoded by a composite codec in that order.
 */
package com.pelrerex.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Updates the state of a preview item. */
public record UpdatePreviewItemPayload(long gridHash, boolean active, class_2338 pos, int rotation, String dimensionId) implements class_8710 {
    public static final class_8710.class_9154<UpdatePreviewItemPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("pelrerex", "update_preview_item"));

    /**
     * Each codec must match its component's type (a long for the hash, a boolean, a position, an
     * int and a string), and the receiver decodes them in the same order into the constructor.
     */
    public static final class_9139<class_9129, UpdatePreviewItemPayload> CODEC =
            class_9139.method_56906(
                    class_9135.field_48551, UpdatePreviewItemPayload::gridHash,
                    class_9135.field_48547, UpdatePreviewItemPayload::active,
                    class_2338.field_48404, UpdatePreviewItemPayload::pos,
                    class_9135.field_49675, UpdatePreviewItemPayload::rotation,
                    class_9135.field_48554, UpdatePreviewItemPayload::dimensionId,
                    UpdatePreviewItemPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
