// Stand-in for the Bukkit API: only the members AllMobsExplode calls.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Objective {
    private final String name;
    final Map<String, Integer> scores = new LinkedHashMap<>();
    String displayName;
    DisplaySlot slot;
    // Null once unregistered.
    private Scoreboard board;

    Objective(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
        displayName = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    // A slot shows one objective, so the one there before loses it.
    public void setDisplaySlot(DisplaySlot slot) {
        for (Objective other : board.objectives.values()) {
            if (other.slot == slot) {
                other.slot = null;
            }
        }
        this.slot = slot;
    }

    /**
     * Unlike Bukkit, an unregistered objective still hands out scores.
     */
    public Score getScore(String entry) {
        return new Score(this, entry);
    }

    public void unregister() {
        if (board == null) {
            throw new IllegalStateException("Objective " + name + " is already unregistered");
        }
        board.objectives.remove(name);
        board = null;
    }
}
