package net.minecraft;

/** Stand-in for the host's item-convertible: blocks and items that item stacks are made from. */
public interface class_1935 {
    class_1792 method_8389();
}
