/*
 * Carries a speedrun timer's display state and its elapsed milliseconds as a custom network
 * payload. CODEC encodes it, and TYPE identifies it under the allmobsexplode namespace.
 */
package dev.zenvofen.allmobsexplode.fabric;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SpeedrunTimerPayload(int state, long elapsedMillis) implements CustomPacketPayload {
    /**
     * state is meant to hold one of these three constants.
     */
    public static final int HIDDEN = 0;
    public static final int ACTIVE = 1;
    public static final int COMPLETED = 2;

    public static final CustomPacketPayload.Type<SpeedrunTimerPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("allmobsexplode", "speedrun_timer")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedrunTimerPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                // The decoder below reads the variable-length int and then the long in this same
                // order, so both sides must change together.
                buffer.writeVarInt(payload.state);
                buffer.writeVarLong(payload.elapsedMillis);
            },
            buffer -> new SpeedrunTimerPayload(buffer.readVarInt(), buffer.readVarLong())
    );

    @Override
    public CustomPacketPayload.Type<SpeedrunTimerPayload> type() {
        return TYPE;
    }
}
