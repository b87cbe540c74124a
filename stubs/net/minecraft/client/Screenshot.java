// Stand-in for the game's screenshot writer, not its code: the render target as PNG under <dir>/screenshots.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {
    }

    public static void grab(File dir, String name, Minecraft.RenderTarget target, int downscale, Consumer<Component> done) {
        File file = new File(new File(dir, "screenshots"), name);
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(target.image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        done.accept(Component.literal("Saved screenshot as " + file.getPath()));
    }
}
