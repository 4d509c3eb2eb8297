// Stand-in for the Minecraft client (no registry serves it; the game is not rebuilt): a client thread
// ticking 20 times a second and running the work given to `execute`, chat printed to standard output,
// typed `/` lines run as client commands, and a world read from a small JSON file.
package net.minecraft.client

import com.google.gson.Gson
import com.mojang.brigadier.CommandDispatcher
import com.mojang.datafixers.util.Either
import java.nio.file.{Files, Path}
import java.util.{Optional, UUID}
import java.util.concurrent.LinkedBlockingQueue
import java.util.function.Consumer
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.command.v2.{ClientCommandRegistrationCallback, FabricClientCommandSource}
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.core.Vec3i
import net.minecraft.network.chat.Component
import net.minecraft.resources.*
import net.minecraft.world.*
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.waypoints.*
import scala.util.Try

class Minecraft:
  var player: LocalPlayer = null
  var level: ClientLevel = null
  private var connection: ClientPacketListener = null
  val gameRenderer = GameRenderer()
  private val tasks = LinkedBlockingQueue[Runnable]()
  private val commands = CommandDispatcher[FabricClientCommandSource]()

  def getConnection: ClientPacketListener = connection
  def getCameraEntity: Entity = player
  def getDeltaTracker: DeltaTracker = DeltaTracker()
  def execute(task: Runnable): Unit = tasks.add(task)

  def tick(): Unit =
    while !tasks.isEmpty do tasks.poll().run()
    Option(level).foreach(_.gameTime += 1)

  private object source extends FabricClientCommandSource:
    def sendFeedback(message: Component) = println(message.getString)
    def sendError(message: Component) = println(s"[error] ${message.getString}")

  /** `/quit` ends the client, `/tp x y z yaw` moves the camera, another `/` line is a client command. */
  private def typed(line: String): Unit =
    try line.trim match
      case "/quit"                => sys.exit()
      case s"/tp $x $y $z $yaw"   => gameRenderer.mainCamera.moveTo(Vec3(x.toDouble, y.toDouble, z.toDouble), yaw.toFloat)
      case s"/$command"           => commands.execute(command, source)
      case _                      =>
    catch case e: Exception => source.sendError(Component.literal(e.getMessage))

  private def join(file: String): Unit =
    val world = Gson().fromJson(Files.readString(Path.of(file)), classOf[Minecraft.World])
    val pos = world.player.pos
    gameRenderer.mainCamera.moveTo(Vec3(pos(0), pos(1), pos(2)), world.player.yaw)
    player = LocalPlayer(UUID.fromString(world.player.uuid))
    level = ClientLevel(ResourceKey(Identifier.parse(world.dimension)))
    connection = ClientPacketListener(world.waypoints.toList.map(Minecraft.waypoint))

object Minecraft:
  private val instance = Minecraft()
  def getInstance(): Minecraft = instance

  /** Started by the loader; `args(0)`, if given, names the world file to join. */
  def main(args: Array[String]): Unit =
    val mc = instance
    args.headOption.foreach(mc.join)
    FabricLoader.getInstance.getEntrypoints("client", classOf[ClientModInitializer]).foreach(_.onInitializeClient())
    ClientCommandRegistrationCallback.EVENT.listeners.foreach(_.register(mc.commands, null))
    Thread(() =>
      io.Source.stdin.getLines().foreach(line => mc.execute(() => mc.typed(line)))
      mc.execute(() => sys.exit())
    ).start()
    while true do
      mc.tick()
      Thread.sleep(50)

  /** A world file, as stubs/world.json; each waypoint has a block, a chunk or an azimuth, and may have a colour. */
  private case class World(dimension: String, player: PlayerFile, waypoints: Array[WaypointFile])
  private case class PlayerFile(uuid: String, pos: Array[Double], yaw: Float)
  private case class WaypointFile(id: String, color: String, block: Array[Int], chunk: Array[Int], azimuth: Float)

  private def waypoint(w: WaypointFile): TrackedWaypoint =
    val id = Try(UUID.fromString(w.id)).fold(_ => Either.right[UUID, String](w.id), Either.left[UUID, String](_))
    val icon = Waypoint.Icon(Optional.ofNullable(w.color).map(Integer.parseInt(_, 16)))
    if w.block != null then TrackedWaypoint.Vec3iWaypoint(id, icon, Vec3i(w.block(0), w.block(1), w.block(2)))
    else if w.chunk != null then TrackedWaypoint.ChunkWaypoint(id, icon, ChunkPos(w.chunk(0), w.chunk(1)))
    else TrackedWaypoint.AzimuthWaypoint(id, icon, w.azimuth)

class LocalPlayer(uuid: UUID) extends Entity(uuid):
  def sendSystemMessage(message: Component): Unit = println(message.getString)

class ClientLevel(val dimension: ResourceKey):
  val tickRateManager = TickRateManager()
  var gameTime = 0L
  def getGameTime: Long = gameTime

class DeltaTracker:
  def getGameTimeDeltaPartialTick(runsNormally: Boolean): Float = 0f

class Camera:
  var position = Vec3(0, 0, 0)
  var yaw = 0f
  def moveTo(position: Vec3, yaw: Float): Unit = { this.position = position; this.yaw = yaw }

class GameRenderer:
  val mainCamera = Camera()

/** Here also the waypoint manager. */
class ClientPacketListener(waypoints: List[TrackedWaypoint]):
  def getWaypointManager: ClientPacketListener = this
  def forEachWaypoint(viewer: Entity, action: Consumer[TrackedWaypoint]): Unit = waypoints.foreach(action.accept)
