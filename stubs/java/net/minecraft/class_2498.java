package net.minecraft;

/** Stand-in for the host's block sound group. */
public class class_2498 {
    public static final class_2498 field_11533 = new class_2498(); // metal
}
