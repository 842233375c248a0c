package com.pelrerex.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Triggers voxel generation.
 *
 * For text generation: imageToken is empty.
 * For image generation: prompt is EMPTY and imageToken contains the image token.
 */
public record StartGenerationPayload(String prompt, String imageToken, String authToken) implements class_8710 {
    public static final class_8710.class_9154<StartGenerationPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("pelrerex", "start_generation"));

    public static final class_9139<class_9129, StartGenerationPayload> CODEC =
            class_9139.method_56436(
                    class_9135.field_48554, StartGenerationPayload::prompt,
                    class_9135.field_48554, StartGenerationPayload::imageToken,
                    class_9135.field_48554, StartGenerationPayload::authToken,
                    StartGenerationPayload::new
            );

    /** Factory for text-based generation (no image). */
    public static StartGenerationPayload fromPrompt(String prompt, String authToken) {
        return new StartGenerationPayload(prompt, "", authToken != null ? authToken : "");
    }

    /** Factory for image-based generation (token only, prompt is empty). */
    public static StartGenerationPayload fromImage(String imageToken, String authToken) {
        return new StartGenerationPayload("", imageToken, authToken != null ? authToken : "");
    }

    /** Returns true if this is an image generation request. */
    public boolean isImageGeneration() {
        return imageToken != null && !imageToken.isEmpty();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
