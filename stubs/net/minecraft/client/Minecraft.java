// Stand-in for the game client, not its code: one world, one player, an 854 x 480 window, and the tick that runs them.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    private static Minecraft instance;

    public final Gui gui = new Gui();
    /** The loaded world, or null after a disconnect. */
    public Object level = new Object();
    public Entity player = new Entity();
    public final Options options = new Options();
    public final Font font = new Font();
    public final File gameDirectory = new File("run");
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private boolean running = true;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Entity getCameraEntity() {
        return player;
    }

    public Window getWindow() {
        return window;
    }

    /** Queues the task for the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void stop() {
        running = false;
    }

    public boolean running() {
        return running;
    }

    /** One tick: the queued tasks, the tick listeners, the open screen's tick, then the frame. */
    public void tick(int mouseX, int mouseY) {
        Gizmos.DRAWN.clear();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
        if (gui.screen() != null) gui.screen().tick();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(gameRenderer.mainRenderTarget().image);
        // Each frame starts with one flat fill over the whole image: a fixed colour while a level
        // is loaded, and black after leave. No world is drawn.
        g.fill(0, 0, WIDTH, HEIGHT, level != null ? 0xFF78A7FF : 0xFF000000);
        for (HudElementRegistry.HudElement element : HudElementRegistry.ELEMENTS) element.extractRenderState(g, new DeltaTracker());
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractBackground(g, mouseX, mouseY, 0);
            screen.extractRenderState(g, mouseX, mouseY, 0);
        }
        g.dispose();
    }

    public final class Gui {
        private Screen screen;

        public Screen screen() {
            return screen;
        }

        public void setScreen(Screen next) {
            if (screen != null) screen.removed();
            screen = next;
            if (next != null) next.init(Minecraft.this, WIDTH, HEIGHT);
        }
    }

    /** The player, who is also the camera entity. */
    public static final class Entity {
        public double x = 0.5, y = 64, z = 0.5;
        public float yaw, pitch;

        public Vec3 position() {
            return new Vec3(x, y, z);
        }

        public float getYRot() {
            return yaw;
        }

        public float getXRot() {
            return pitch;
        }

        public float getEyeHeight() {
            // Fixed at 1.62 whatever the pose, where the game lowers the eye height while
            // sneaking.
            return 1.62f;
        }

        public void turn(double dx, double dy) {
            yaw += (float) (dx * 0.15);
            pitch = Math.max(-90, Math.min(90, pitch + (float) (dy * 0.15)));
        }
    }

    public static final class Window {
        public int getScreenWidth() {
            return WIDTH;
        }
    }

    public static final class GameRenderer {
        private final RenderTarget main = new RenderTarget();

        public RenderTarget mainRenderTarget() {
            return main;
        }
    }

    /** What a frame is drawn into. */
    public static final class RenderTarget {
        public final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
    }
}
