/*
 * Ties the flow-command service to the server's lifetime. The constructor subscribes to Forge's
 * event bus. Server start gives the shared adapter its server and then starts the service.
 * Stopping shuts the service down and only then clears the server.
 */
package eu.mc.sync.forge;

import eu.mc.sync.logic.services.flowcommand.FlowCommandService;
import eu.mc.sync.logic.services.flowcommand.HttpFlowCommandTransport;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;

/**
 * The mod as Forge loads it: creates the platform adapter, hands it the server while the server runs, and
 * keeps the flow commands fetched meanwhile.
 */
@Mod(MCSyncMod.MOD_ID)
public class MCSyncMod {

    public static final String MOD_ID = "mcsync";

    final ForgePlatformAdapter platform = new ForgePlatformAdapter();

    final FlowCommandService flowCommands = new FlowCommandService(platform, new HttpFlowCommandTransport(platform));

    public MCSyncMod() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarted(FMLServerStartedEvent event) {
        // The adapter gets the server before start, so anything the service does through the
        // shared adapter already sees it.
        platform.setServer(event.getServer());
        flowCommands.start();
        platform.logInfo("MC-Sync runs with the server.");
    }

    @SubscribeEvent
    public void onServerStopping(FMLServerStoppingEvent event) {
        flowCommands.shutdown();
        // Clearing comes after shutdown, so the server stays set while the service stops.
        platform.setServer(null);
        platform.logInfo("MC-Sync lets the server go.");
    }
}
