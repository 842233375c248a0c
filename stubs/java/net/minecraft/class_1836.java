package net.minecraft;

/** Stand-in for the host's tooltip type. */
public enum class_1836 {
    BASIC
}
