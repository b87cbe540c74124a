// Stand-in for the Fabric API's client entrypoint type, not its code.
package net.fabricmc.api;

/** What a {@code client} entrypoint of fabric.mod.json implements; the launcher calls it once. */
public interface ClientModInitializer {
    void onInitializeClient();
}
