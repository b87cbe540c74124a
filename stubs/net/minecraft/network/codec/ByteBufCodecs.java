// Stand-in for the game's buffer codecs, not its code: a string as a VarInt byte length and its UTF-8 bytes.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    /** Refuses a string of more than {@code max} characters, either way. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int max) {
        return new StreamCodec<>() {
            @Override
            public String decode(ByteBuf buffer) {
                int length = readVarInt(buffer);
                if (length < 0 || length > max * 3L || length > buffer.readableBytes()) {
                    // The game reports bad strings with Netty's DecoderException and
                    // EncoderException; this stub throws IllegalArgumentException in both
                    // directions.
                    throw new IllegalArgumentException("string of " + length + " bytes, at most " + max + " characters");
                }
                String text = buffer.readCharSequence(length, StandardCharsets.UTF_8).toString();
                if (text.length() > max) throw new IllegalArgumentException("string longer than " + max);
                return text;
            }

            @Override
            public void encode(ByteBuf buffer, String value) {
                if (value.length() > max) throw new IllegalArgumentException("string longer than " + max);
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                writeVarInt(buffer, bytes.length);
                buffer.writeBytes(bytes);
            }
        };
    }

    private static int readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too long");
    }

    private static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }
}
