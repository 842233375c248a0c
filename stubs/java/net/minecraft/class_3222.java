package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** Stand-in for the host's server player. */
public class class_3222 extends class_1657 {
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, String name, boolean creative) {
        super(name, creative);
        this.server = server;
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3218 method_51469() {
        // The host returns the player's own world.
        return server.world;
    }
}
