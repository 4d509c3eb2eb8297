// Stand-in for the Fabric Loader API and Fabric API's client commands: only what polaris and the
// client stand-in call.
package net.fabricmc.api:
  trait ClientModInitializer:
    def onInitializeClient(): Unit

package net.fabricmc.loader.api:
  import java.nio.file.Path
  import scala.jdk.CollectionConverters.*
  import net.fabricmc.loader.impl.Knot

  object FabricLoader:
    def getInstance: FabricLoader.type = this

    /** The working directory, unless a test points it elsewhere. */
    var gameDir: Path = Path.of("")
    def getConfigDir: Path = gameDir.resolve("config")

    /** For the Scala adapter: each object's instance. */
    def getEntrypoints[T](key: String, kind: Class[T]): List[T] =
      Knot.mod.getAsJsonObject("entrypoints").getAsJsonArray(key).asScala.toList.map: entry =>
        val name = entry.getAsJsonObject.get("value").getAsString
        kind.cast(Class.forName(name + "$").getField("MODULE$").get(null))

package net.fabricmc.fabric.api.event:
  /**
   * Listeners sit in a public list that callers walk themselves, whereas Fabric's Event is reached
   * through register and its invoker.
   */
  class Event[T]:
    val listeners = scala.collection.mutable.ListBuffer[T]()
    def register(listener: T): Unit = listeners += listener

package net.fabricmc.fabric.api.client.command.v2:
  import com.mojang.brigadier.CommandDispatcher
  import com.mojang.brigadier.arguments.StringArgumentType
  import com.mojang.brigadier.builder.{LiteralArgumentBuilder, RequiredArgumentBuilder}
  import net.fabricmc.fabric.api.event.Event
  import net.minecraft.network.chat.Component

  trait FabricClientCommandSource:
    def sendFeedback(message: Component): Unit
    def sendError(message: Component): Unit

  object ClientCommands:
    def literal(name: String) = LiteralArgumentBuilder[FabricClientCommandSource](name)
    def argument(name: String, kind: StringArgumentType) = RequiredArgumentBuilder[FabricClientCommandSource](name, kind)

  trait ClientCommandRegistrationCallback:
    def register(dispatcher: CommandDispatcher[FabricClientCommandSource], registryAccess: AnyRef): Unit

  object ClientCommandRegistrationCallback:
    val EVENT = Event[ClientCommandRegistrationCallback]()
