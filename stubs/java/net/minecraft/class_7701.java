package net.minecraft;

/** Stand-in for the host's feature flags. */
public class class_7701 {
    public static final class_7701 field_40182 = new class_7701(); // vanilla set
}
