/*
 * Sets up the client mod at startup: it logs a marker, loads the config, sets Hooks.tick to drive
 * Link.tick, registers client commands and adds a JVM shutdown hook for Link. Last, it connects to
 * the configured server.
 */
package icu.snep.polaris

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.minecraft.resources.Identifier
import org.slf4j.LoggerFactory

object Polaris extends ClientModInitializer:
    val MOD_ID = "polaris"
    val LOGGER = LoggerFactory.getLogger(MOD_ID)

    def id(path: String): Identifier =
        Identifier.fromNamespaceAndPath(MOD_ID, path)

    override def onInitializeClient() =
        LOGGER.info("🛰️")

        // Loaded before the server address is read below.
        Config.HANDLER.load()

        Hooks.tick = () => Link.tick()
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, _) =>
            Commands.register(dispatcher)
        )

        sys.addShutdownHook(Link.shutdown())

        // A parse failure is only logged and no connection is tried; a success connects with
        // Commands.say as the callback.
        Link
            .parse(Config.HANDLER.instance().server)
            .fold(
                LOGGER.error,
                Link.connect(_, Commands.say)
            )
