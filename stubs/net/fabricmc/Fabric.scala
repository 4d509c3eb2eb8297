// Stand-in for the Fabric Loader API and the client command part of Fabric API, which no registry
// serves: only the members that polaris and the client stand-in call.
package net.fabricmc.api:
  trait ClientModInitializer:
    def onInitializeClient(): Unit

package net.fabricmc.loader.api:
  import java.nio.file.Path
  import scala.jdk.CollectionConverters.*
  import net.fabricmc.loader.impl.Knot

  object FabricLoader:
    def getInstance: FabricLoader.type = this

    /** The game directory: the working directory, unless a test points it elsewhere. */
    var gameDir: Path = Path.of("")
    def getConfigDir: Path = gameDir.resolve("config")

    /** The entrypoints fabric.mod.json names under `key`; for the Scala adapter, each object's instance. */
    def getEntrypoints[T](key: String, kind: Class[T]): List[T] =
      Knot.mod.getAsJsonObject("entrypoints").getAsJsonArray(key).asScala.toList.map: entry =>
        val name = entry.getAsJsonObject.get("value").getAsString
        kind.cast(Class.forName(name + "$").getField("MODULE$").get(null))

package net.fabricmc.fabric.api.event:
  /** Listeners in order of registration; the host fires them. */
  class Event[T]:
    val listeners = scala.collection.mutable.ListBuffer[T]()
    def register(listener: T): Unit = listeners += listener

package net.fabricmc.fabric.api.client.command.v2:
  import com.mojang.brigadier.CommandDispatcher
  import com.mojang.brigadier.arguments.ArgumentType
  import com.mojang.brigadier.builder.{LiteralArgumentBuilder, RequiredArgumentBuilder}
  import net.fabricmc.fabric.api.event.Event
  import net.minecraft.network.chat.Component

  trait FabricClientCommandSource:
    def sendFeedback(message: Component): Unit
    def sendError(message: Component): Unit

  object ClientCommands:
    def literal(name: String) = LiteralArgumentBuilder[FabricClientCommandSource](name)
    def argument[T](name: String, kind: ArgumentType[T]) = RequiredArgumentBuilder[FabricClientCommandSource, T](name, kind)

  trait ClientCommandRegistrationCallback:
    /** `registryAccess` stands for the game's registries, which no command here reads. */
    def register(dispatcher: CommandDispatcher[FabricClientCommandSource], registryAccess: AnyRef): Unit

  object ClientCommandRegistrationCallback:
    val EVENT = Event[ClientCommandRegistrationCallback]()
