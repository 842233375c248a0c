package net.minecraft;

/** Stand-in for the host's shader program. */
public class class_5944 {
}
