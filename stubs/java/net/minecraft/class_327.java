package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/** Stand-in for the host's text renderer: widths in GUI pixels from AWT's default font. */
public class class_327 {
    static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 8);
    private static final FontMetrics METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(FONT);

    public final int field_2000 = 9;

    public int method_1727(String text) {
        return METRICS.stringWidth(text);
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }
}
