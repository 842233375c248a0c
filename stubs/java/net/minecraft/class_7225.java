package net.minecraft;

/** Stand-in for the host's registry wrapper; its lookup is passed through NBT calls. */
public interface class_7225 {
    interface class_7874 {
    }
}
