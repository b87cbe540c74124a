// Stand-in launcher, the host's part: loads the mod from fabric.mod.json and runs the game stand-in at 20 ticks a second, one input line a tick at most.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.gizmos.Gizmos;

public final class Launcher {
    private static final long TICK_NANOS = 50_000_000L;

    private static Minecraft client;
    private static long nextTick;
    private static int mouseX;
    private static int mouseY;
    private static int pressed = 1;

    private Launcher() {
    }

    public static void main(String[] args) throws InterruptedException {
        System.setProperty("java.awt.headless", "true");
        // Maven's -q leaves its own level in this property, which would hide the mod's log.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        start();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (IOException ignored) {
                // the end of input: the game keeps ticking
            }
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (client.running()) {
            String line = input.poll(TICK_NANOS / 2, TimeUnit.NANOSECONDS);
            if (line == null) tick();
            else step(line);
        }
    }

    /** Starts the game in a world, connected to the server stand-in, with each client entrypoint of the mod. */
    public static Minecraft start() {
        client = new Minecraft();
        nextTick = System.nanoTime();
        try (var in = Launcher.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("no fabric.mod.json on the class path");
            JsonObject manifest = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the "client" list is read, and each entry must be a plain class name whose
            // no-argument constructor can be called. Fabric Loader also runs the "main"
            // entrypoints first and accepts object entries that carry an adapter and a value. Here
            // an object entry fails at getAsString.
            for (JsonElement entry : manifest.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance())
                        .onInitializeClient();
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the mod", e);
        }
        return client;
    }

    /** Takes one input line, then ticks (more than once for {@code wait N}). */
    public static void step(String line) {
        int ticks = 1 + input(line.strip());
        for (int i = 0; i < ticks && client.running(); i++) tick();
    }

    /** One tick at the pace of 20 a second. */
    public static void tick() {
        long wait = nextTick - System.nanoTime();
        if (wait > 0) {
            try {
                TimeUnit.NANOSECONDS.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        nextTick = Math.max(nextTick, System.nanoTime() - TICK_NANOS) + TICK_NANOS;
        client.tick(mouseX, mouseY);
    }

    /** Carries out one line; returns how many more ticks pass without input. */
    private static int input(String line) {
        String[] w = line.split("\\s+");
        List<String> words = List.of(w);
        boolean ctrl = words.contains("ctrl");
        boolean shift = words.contains("shift");
        InputConstants.HELD.clear();
        if (ctrl) InputConstants.HELD.add(224);
        if (shift) InputConstants.HELD.add(225);
        Screen screen = client.gui.screen();
        switch (w[0]) {
            case "key" -> {
                Integer code = InputConstants.KEYS.get(w.length > 1 ? w[1] : "");
                if (code == null) {
                    System.out.println("unknown key: " + line);
                    return 0;
                }
                KeyEvent event = new KeyEvent(code, ctrl, shift);
                if (screen == null) {
                    // With no screen open, a key only adds a click to the mappings bound to that
                    // code. Nothing here calls setDown, so no mapping reads as held down, as it
                    // would in the game while the key is pressed.
                    KeyMapping.click(code);
                } else {
                    screen.keyPressed(event);
                    if (client.gui.screen() != null) client.gui.screen().keyReleased(event);
                }
            }
            case "type" -> {
                String text = line.substring(Math.min(line.length(), 5));
                if (screen != null) text.chars().forEach(c -> screen.charTyped((char) c));
            }
            case "click", "press" -> {
                mouse(w);
                pressed = w.length > 3 ? List.of("", "left", "middle", "right").indexOf(w[3]) : 1;
                if (pressed < 1) pressed = 1;
                MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, pressed, shift);
                if (screen != null) screen.mouseClicked(event, false);
                if (w[0].equals("click") && client.gui.screen() != null) client.gui.screen().mouseReleased(event);
            }
            case "drag" -> {
                int fromX = mouseX;
                int fromY = mouseY;
                mouse(w);
                if (screen != null) {
                    screen.mouseDragged(new MouseButtonEvent(mouseX, mouseY, pressed, shift), mouseX - fromX, mouseY - fromY);
                }
            }
            case "release" -> {
                mouse(w);
                if (screen != null) screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, pressed, shift));
            }
            case "scroll" -> {
                mouse(w);
                if (screen != null) screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(w[3]));
            }
            case "hover" -> mouse(w);
            case "tp" -> {
                if (client.player != null) {
                    client.player.x = Double.parseDouble(w[1]);
                    client.player.y = Double.parseDouble(w[2]);
                    client.player.z = Double.parseDouble(w[3]);
                    if (w.length > 5) {
                        client.player.yaw = Float.parseFloat(w[4]);
                        client.player.pitch = Float.parseFloat(w[5]);
                    }
                }
            }
            case "server" -> GameServer.send(line.substring(line.indexOf(' ') + 1));
            case "leave" -> {
                for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) {
                    listener.onPlayDisconnect(null, client);
                }
                GameServer.connected = false;
                client.level = null;
                client.player = null;
            }
            case "wait" -> {
                return Integer.parseInt(w[1]);
            }
            case "shot" -> {
                File file = new File(w[1]);
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                try {
                    ImageIO.write(client.gameRenderer.mainRenderTarget().image, "png", file);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot write " + file, e);
                }
            }
            case "gizmos" -> Gizmos.DRAWN.forEach(System.out::println);
            case "quit" -> client.stop();
            case "" -> {
            }
            default -> System.out.println("unknown input: " + line);
        }
        return 0;
    }

    private static void mouse(String[] w) {
        mouseX = Integer.parseInt(w[1]);
        mouseY = Integer.parseInt(w[2]);
    }
}
