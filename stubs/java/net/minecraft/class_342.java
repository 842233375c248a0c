package net.minecraft;

import java.util.function.Consumer;

/** Stand-in for the host's text field: takes focus by a click, then typed characters and backspace. */
public class class_342 extends class_339 {
    private static final int KEY_BACKSPACE = 259;

    private final class_327 renderer;
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.renderer = renderer;
    }

    /**
     * The host also cuts existing text longer than the new limit and reports the change; here it
     * stays until the next edit.
     */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (changedListener != null) {
            changedListener.accept(this.text);
        }
    }

    public String method_1882() {
        return text;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
    }

    private boolean takesInput() {
        return field_22764 && method_25370() && editable;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!takesInput() || Character.isISOControl(chr)) {
            return false;
        }
        if (text.length() < maxLength) {
            method_1852(text + chr);
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The host also handles delete, arrows, home, end and clipboard shortcuts, and deletes at
        // the cursor; here only backspace works, always at the end.
        if (!takesInput() || keyCode != KEY_BACKSPACE) {
            return false;
        }
        if (!text.isEmpty()) {
            method_1852(text.substring(0, text.length() - 1));
        }
        return true;
    }

    @Override
    protected void renderWidget(class_332 context) {
        context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        if (text.isEmpty() && placeholder != null) {
            context.method_51439(renderer, placeholder, x + 4, y + (height - 8) / 2, 0x707070, true);
        } else {
            context.method_51433(renderer, text, x + 4, y + (height - 8) / 2, editable ? 0xE0E0E0 : 0x707070, true);
        }
    }
}
