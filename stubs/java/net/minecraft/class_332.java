package net.minecraft;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Stand-in for the host's draw context: fills, gradients, text and items painted onto the
 * window's image, through the matrix stack's 2D transform. Each string drawn is kept with its
 * position, so a reader of the frame can find it.
 */
public class class_332 {
    public record Text(String text, int x, int y) {
    }

    private final Graphics2D graphics;
    private final class_4587 matrices = new class_4587();
    public final List<Text> texts = new ArrayList<>();

    public class_332(class_1041 window) {
        graphics = window.image.createGraphics();
        graphics.scale(class_1041.SCALE, class_1041.SCALE);
        graphics.setFont(class_327.FONT);
    }

    private void draw(Runnable painting) {
        AffineTransform saved = graphics.getTransform();
        Matrix4f m = matrices.method_23760().method_23761();
        graphics.transform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        painting.run();
        graphics.setTransform(saved);
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        draw(() -> {
            graphics.setColor(new Color(color, true));
            graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        });
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
        draw(() -> {
            graphics.setPaint(new GradientPaint(x1, y1, new Color(colorStart, true), x1, y2, new Color(colorEnd, true)));
            graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
        });
    }

    /** Textures are not loaded by the stand-in; the textured area is painted in the GUI's panel gray. */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        method_25294(x, y, x + width, y + height, 0xFFC6C6C6);
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        Vector3f at = matrices.method_23760().method_23761().transformPosition(x, y, 0, new Vector3f());
        texts.add(new Text(text, Math.round(at.x), Math.round(at.y)));
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        draw(() -> {
            if (shadow) {
                graphics.setColor(new Color((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, true));
                graphics.drawString(text, x + 1, y + 8);
            }
            graphics.setColor(new Color(argb, true));
            graphics.drawString(text, x, y + 7);
        });
        return x + renderer.method_1727(text);
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    public void method_51438(class_327 renderer, class_2561 text, int x, int y) {
        tooltip(renderer, List.of(text), x, y);
    }

    void tooltip(class_327 renderer, List<class_2561> lines, int x, int y) {
        int width = lines.stream().mapToInt(renderer::method_27525).max().orElse(0);
        method_25294(x + 10, y - 14, x + 18 + width, y - 8 + lines.size() * 10, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            method_51439(renderer, lines.get(i), x + 14, y - 10 + i * 10, 0xFFFFFF, true);
        }
    }

    /** Items have no models in the stand-in; each is a square in a colour taken from its id. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) {
            method_25294(x, y, x + 16, y + 16, 0xFF000000 | class_7923.field_41178.method_10221(stack.method_7909()).hashCode() & 0xFFFFFF);
        }
    }
}
