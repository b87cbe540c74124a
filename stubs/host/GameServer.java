// Stand-in for the game server that runs the show editor service, not its code: it prints what it gets and sends only what the input gives it.
package host;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class GameServer {
    /** The one channel the editor service speaks on. */
    private static final Identifier CHANNEL = Identifier.fromNamespaceAndPath("pelradex", "show_editor");
    private static final StreamCodec<ByteBuf, String> STRING = ByteBufCodecs.stringUtf8(1 << 20);

    /** Every message the client sent, in order. */
    public static final List<String> RECEIVED = new ArrayList<>();
    public static boolean connected = true;

    private GameServer() {
    }

    /** A message from the client: its bytes read back as the string the channel carries. */
    public static void receive(ByteBuf bytes) {
        String json = STRING.decode(bytes);
        RECEIVED.add(json);
        System.out.println("server got: " + json);
    }

    /** Sends the client one message on the editor channel. */
    public static void send(String json) {
        ByteBuf bytes = Unpooled.buffer();
        STRING.encode(bytes, json);
        ClientPlayNetworking.deliver(CHANNEL, bytes);
    }
}
