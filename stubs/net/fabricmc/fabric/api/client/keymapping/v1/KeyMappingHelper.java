// Stand-in for the Fabric API's key mapping helper, not its code.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** Every KeyMapping already joins the host's one list when it is made, so this hands it back. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        return mapping;
    }
}
