package net.minecraft;

/** Stand-in for the host's screen handler factory. */
@FunctionalInterface
public interface class_3914 {
    class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player);
}
