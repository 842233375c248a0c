package net.minecraft;

/**
 * Stand-in for the host's handled screen: the background and title of a screen handler's GUI,
 * its slots with their items, and slot clicks, which go to the server's handler as the host's
 * click packets do.
 */
public abstract class class_465<T extends class_1703> extends class_437 {
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;
    protected final T field_2797;
    protected int field_25267 = 8;
    protected int field_25268 = 6;
    protected int field_25270;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.field_25270 = field_2779 - 94;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        for (class_1735 slot : field_2797.field_7761) {
            context.method_51427(slot.method_7677(), field_2776 + slot.x, field_2800 + slot.y);
        }
        // Only the title is drawn here; the host's handled screen also draws the player
        // inventory's title.
        context.method_51439(field_22793, field_22785, field_2776 + field_25267, field_2800 + field_25268, 0x404040, false);
    }

    private class_1735 slotAt(double mouseX, double mouseY) {
        for (class_1735 slot : field_2797.field_7761) {
            double x = mouseX - field_2776 - slot.x;
            double y = mouseY - field_2800 - slot.y;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) {
                return slot;
            }
        }
        return null;
    }

    protected void method_2380(class_332 context, int mouseX, int mouseY) {
        class_1735 slot = slotAt(mouseX, mouseY);
        if (slot != null && slot.method_7681()) {
            context.tooltip(field_22793, slot.method_7677().method_7950(class_1792.class_9635.DEFAULT, field_22787.field_1724, class_1836.BASIC), mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        class_1735 slot = slotAt(mouseX, mouseY);
        if (slot == null) {
            return false;
        }
        // The button is ignored here, so every button makes the same click; the host's screen
        // tells left and right clicks apart.
        field_22787.field_1724.field_7512.clickSlot(field_2797.field_7761.indexOf(slot), method_25442(), field_22787.field_1724);
        return true;
    }

    @Override
    public void method_25393() {
        method_37432();
    }

    protected void method_37432() {
    }

    @Override
    public void method_25419() {
        field_22787.field_1724.closeHandledScreen();
        super.method_25419();
    }
}
