/*
 * Draws a speedrun timer in the client HUD from timer payloads sent by the server. Each payload
 * resets the timer's base time. Between payloads the shown time is advanced locally from
 * System.nanoTime, and it is held still while the game is paused. A disconnect hides the timer.
 */
package dev.zenvofen.allmobsexplode.fabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class AllMobsExplodeClient implements ClientModInitializer {
    private static final Identifier TIMER_HUD =
            Identifier.fromNamespaceAndPath("allmobsexplode", "speedrun_timer_hud");
    private static final TimerState TIMER = new TimerState();

    @Override
    public void onInitializeClient() {
        // execute queues the update on the client thread, where render also reads and writes these
        // same fields.
        ClientPlayNetworking.registerGlobalReceiver(SpeedrunTimerPayload.TYPE, (payload, context) ->
                context.client().execute(() -> TIMER.update(payload)));

        ClientPlayConnectionEvents.DISCONNECT.register((networkHandler, client) -> TIMER.clear());

        HudElementRegistry.addLast(TIMER_HUD, (graphics, deltaTracker) -> TIMER.render(graphics));
    }

    // The state is one of SpeedrunTimerPayload's HIDDEN, ACTIVE and COMPLETED.
    private static final class TimerState {
        private int state = SpeedrunTimerPayload.HIDDEN;
        private long baseElapsedMillis;
        private long lastSyncNanos;
        private long frozenElapsedMillis;
        private long completedUntilNanos;
        private boolean wasPaused;

        /**
         * Each payload becomes the new base for local interpolation. Clearing wasPaused means a
         * pause that is already in progress freezes again from this fresh base.
         */
        void update(SpeedrunTimerPayload payload) {
            state = payload.state();
            baseElapsedMillis = payload.elapsedMillis();
            lastSyncNanos = System.nanoTime();
            frozenElapsedMillis = baseElapsedMillis;
            wasPaused = false;
            // A completed time stays on screen for 10 seconds.
            completedUntilNanos = state == SpeedrunTimerPayload.COMPLETED
                    ? lastSyncNanos + 10_000_000_000L
                    : 0L;
        }

        void clear() {
            state = SpeedrunTimerPayload.HIDDEN;
            completedUntilNanos = 0L;
            wasPaused = false;
        }

        void render(GuiGraphicsExtractor graphics) {
            Minecraft minecraft = Minecraft.getInstance();
            if (state == SpeedrunTimerPayload.HIDDEN || minecraft.level == null) {
                return;
            }

            long now = System.nanoTime();
            // Once the 10-second display window has passed, the timer is cleared, so later frames
            // return at the HIDDEN check.
            if (state == SpeedrunTimerPayload.COMPLETED && now > completedUntilNanos) {
                clear();
                return;
            }

            boolean paused = state == SpeedrunTimerPayload.ACTIVE && minecraft.isPaused();
            long elapsed;
            if (state == SpeedrunTimerPayload.COMPLETED) {
                elapsed = baseElapsedMillis;
            } else if (paused) {
                // Only the first paused frame takes a snapshot, so the shown time stops where the
                // pause began.
                if (!wasPaused) {
                    frozenElapsedMillis = interpolated(now);
                }
                elapsed = frozenElapsedMillis;
            } else {
                // On the first frame after a pause, the base is moved to the frozen value, so
                // paused time is not counted. For example, if the timer froze at 5000 ms and
                // stayed paused for 3 s, the next frame shows about 5000 ms, not 8000 ms.
                if (wasPaused) {
                    baseElapsedMillis = frozenElapsedMillis;
                    lastSyncNanos = now;
                }
                elapsed = interpolated(now);
            }
            wasPaused = paused;

            String text = SpeedrunManager.formatTime(elapsed);
            int color = paused ? 0xFF55AAFF : 0xFF55FF55;
            int x = 8;
            int y = 8;
            int width = minecraft.font.width(text);
            // The translucent backing box extends 4 px past the text on each side, from 3 px above
            // the text to 11 px below its top.
            graphics.fill(x - 4, y - 3, x + width + 4, y + 11, 0xA0000000);
            graphics.text(minecraft.font, text, x, y, color, true);
        }

        private long interpolated(long now) {
            // Math.max stops a negative gap from lowering the time. Integer division truncates
            // nanoseconds to whole milliseconds.
            long delta = Math.max(0L, now - lastSyncNanos) / 1_000_000L;
            return baseElapsedMillis + delta;
        }
    }
}
