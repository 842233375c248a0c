/*
 * Defines the message that asks for a preview to be activated, carrying a position and a facing
 * ordinal, with its wire id and a codec that writes the two fields in the order listed.
 */
package com.pelrerex.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Requests a preview to be activated at this position with the given facing.
 */
public record ActivatePreviewPayload(class_2338 position, int facingOrdinal) implements class_8710 {
    public static final class_8710.class_9154<ActivatePreviewPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("pelrerex", "activate_preview"));

    /**
     * Writes the position first and the facing second, then reads them back in that order into the
     * record constructor, so both ends agree on the layout.
     */
    public static final class_9139<class_9129, ActivatePreviewPayload> CODEC =
            class_9139.method_56435(
                    class_2338.field_48404, ActivatePreviewPayload::position,
                    class_9135.field_49675, ActivatePreviewPayload::facingOrdinal,
                    ActivatePreviewPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
