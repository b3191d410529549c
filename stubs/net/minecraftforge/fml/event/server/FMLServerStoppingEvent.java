package net.minecraftforge.fml.event.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Forge's FMLServerStoppingEvent: the server is stopping. */
public class FMLServerStoppingEvent extends ServerLifecycleEvent {
    public FMLServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
