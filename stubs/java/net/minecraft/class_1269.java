package net.minecraft;

/** Stand-in for the host's action result. */
public enum class_1269 {
    field_5812, // success
    field_5811, // pass
    field_5814  // fail
}
