package eu.mc.sync.logic.services.player;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which players have muted the Discord chat.
 */
public final class DiscordChatMutes {

    /** Where a host keeps the mutes. */
    public interface Store {
        boolean isMuted(String player);

        void setMuted(String player, boolean muted);
    }

    /** A store kept in memory: the mutes last until the server stops. */
    public static final Store IN_MEMORY = new Store() {
        private final Set<String> muted = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

        public boolean isMuted(String player) {
            return muted.contains(player);
        }

        public void setMuted(String player, boolean mute) {
            if (mute) {
                muted.add(player);
            } else {
                muted.remove(player);
            }
        }
    };

    private DiscordChatMutes() {
    }
}
