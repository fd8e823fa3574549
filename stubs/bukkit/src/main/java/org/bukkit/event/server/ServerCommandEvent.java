// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.event.server;

import org.bukkit.event.Event;

public final class ServerCommandEvent extends Event {
    private final String command;

    public ServerCommandEvent(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
