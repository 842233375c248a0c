package net.minecraft;

/** Stand-in for the host's clickable widget: bounds, message, active and visible flags, focus. */
public abstract class class_339 implements class_364 {
    protected int x;
    protected int y;
    protected int width;
    protected final int height;
    private class_2561 message;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) {
            renderWidget(context);
        }
    }

    protected abstract void renderWidget(class_332 context);

    protected abstract void onClick(double mouseX, double mouseY);

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The host also plays the click sound before onClick; this stub plays none.
        if (field_22763 && field_22764 && button == 0 && isMouseOver(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /**
     * Unlike the host, which also requires active and visible, this checks the bounds only.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }
}
