package net.minecraftforge.fml.event.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Forge's FMLServerStartedEvent: the server has started. */
public class FMLServerStartedEvent extends ServerLifecycleEvent {
    public FMLServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
