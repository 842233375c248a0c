package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** Stand-in for the host's server world. */
public class class_3218 extends class_1937 {
    public class_3218(MinecraftServer server) {
        super(false, server, null);
    }
}
