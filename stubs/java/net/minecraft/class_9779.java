package net.minecraft;

/** Stand-in for the host's render tick counter. */
public interface class_9779 {
}
