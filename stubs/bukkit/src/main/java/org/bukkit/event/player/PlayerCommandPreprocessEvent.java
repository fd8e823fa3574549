// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.event.player;

import org.bukkit.event.Event;

public final class PlayerCommandPreprocessEvent extends Event {
    private final String message;

    public PlayerCommandPreprocessEvent(String message) {
        this.message = message;
    }

    // The typed line, with its leading slash.
    public String getMessage() {
        return message;
    }
}
