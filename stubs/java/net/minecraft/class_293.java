package net.minecraft;

/** Stand-in for the host's vertex format and draw mode. */
public class class_293 {
    public enum class_5596 {
        field_27382, // quads
        field_29344  // lines
    }
}
