package net.minecraft;

/** Stand-in for the host's hit result (the crosshair target). */
public abstract class class_239 {
    public abstract class_240 method_17783();

    public enum class_240 {
        field_1332 // block
    }
}
