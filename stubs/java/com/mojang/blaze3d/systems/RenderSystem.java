/*
 * setShader never calls its supplier and lineWidth ignores its width, while Blaze3D applies both.
 */
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.class_5944;

/** Stand-in for Blaze3D's render state calls; the stand-in has no GPU state to set. */
public class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void setShader(Supplier<class_5944> shader) {
    }

    public static void lineWidth(float width) {
    }

    public static void polygonOffset(float factor, float units) {
    }

    public static void enablePolygonOffset() {
    }

    public static void disablePolygonOffset() {
    }
}
