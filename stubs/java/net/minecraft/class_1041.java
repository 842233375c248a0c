package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the host's window: a headless image twice the GUI size, and the keys held down.
 */
public class class_1041 {
    public static final int SCALE = 2;
    public final int scaledWidth;
    public final int scaledHeight;
    public final BufferedImage image;
    public final Set<Integer> heldKeys = new HashSet<>();

    class_1041(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        this.image = new BufferedImage(scaledWidth * SCALE, scaledHeight * SCALE, BufferedImage.TYPE_INT_RGB);
    }

    public long method_4490() {
        return 1L;
    }
}
