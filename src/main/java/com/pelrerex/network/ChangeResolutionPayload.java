/*
 * Defines a one-field message holding a voxel grid resolution, with its wire id and a codec for
 * that single integer.
 */
package com.pelrerex.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Change voxel grid resolution. */
public record ChangeResolutionPayload(int resolution) implements class_8710 {
    public static final class_8710.class_9154<ChangeResolutionPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("pelrerex", "change_resolution"));

    /**
     * Pairs the integer codec with the record accessor and constructor, so encoding and decoding
     * stay symmetric.
     */
    public static final class_9139<class_9129, ChangeResolutionPayload> CODEC =
            class_9139.method_56434(class_9135.field_49675, ChangeResolutionPayload::resolution, ChangeResolutionPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
