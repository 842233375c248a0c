package net.minecraft;

/** Stand-in for the host's named screen handler factory. */
public interface class_3908 extends class_3914 {
    class_2561 method_5476();
}
