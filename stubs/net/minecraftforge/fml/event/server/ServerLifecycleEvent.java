package net.minecraftforge.fml.event.server;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Forge's ServerLifecycleEvent: an event in the life of the running server. */
public class ServerLifecycleEvent {

    private final MinecraftServer server;

    public ServerLifecycleEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
