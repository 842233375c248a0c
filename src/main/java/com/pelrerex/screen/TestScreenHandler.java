/*
 * Screen handler for the /testui screen. It registers no slots, so shift-click always yields the
 * empty stack, and every player may keep the screen open.
 */
package com.pelrerex.screen;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;

/**
 * Screen handler behind /testui. It has no slots.
 */
public class TestScreenHandler extends class_1703 {

    public TestScreenHandler(int syncId, class_1661 playerInventory) {
        super(ModScreenHandlers.TEST_SCREEN_HANDLER, syncId);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }
}
