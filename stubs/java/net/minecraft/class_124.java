package net.minecraft;

/** Stand-in for the host's chat formatting colours. */
public enum class_124 {
    field_1054, // yellow
    field_1060, // green
    field_1061, // red
    field_1063, // dark gray
    field_1065, // gold
    field_1075, // aqua
    field_1080  // gray
}
