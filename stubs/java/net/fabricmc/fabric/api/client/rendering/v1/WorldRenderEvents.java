package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

/** Stand-in for Fabric API's world render events. */
public final class WorldRenderEvents {
    /**
     * Only one of Fabric API's stages.
     */
    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = new Event<>();

    @FunctionalInterface
    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }
}
