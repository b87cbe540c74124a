/*
 * Carries every editor message, in both directions, as one JSON string; the codec reads and writes
 * it, and the type identifies the channel.
 */
package pro.pelradex.eventseditor;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Every editor message as one custom payload carrying a JSON string.
 */
public record EditorPayload(String json) implements CustomPacketPayload {

    /**
     * EditorClient checks canSend against this type before sending, so a server without this
     * channel gets a toast instead.
     */
    public static final Type<EditorPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("pelradex", "show_editor"));

    /**
     * Rejects JSON strings longer than 1 << 20 (1,048,576).
     */
    public static final StreamCodec<ByteBuf, EditorPayload> CODEC =
            ByteBufCodecs.stringUtf8(1 << 20).map(EditorPayload::new, EditorPayload::json);

    @Override
    public Type<EditorPayload> type() {
        return TYPE;
    }
}
