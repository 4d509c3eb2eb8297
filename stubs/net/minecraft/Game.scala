// Stand-in for the parts of Minecraft that polaris and the client stand-in use: chat text,
// identifiers, maths, colours, positions and the tracked waypoints of the locator bar.
package net.minecraft:
  enum ChatFormatting:
    case GRAY, RED, WHITE

package net.minecraft.network.chat:
  import net.minecraft.ChatFormatting

  /** Plain text: the style is not kept. */
  class Component(text: String):
    def withStyle(format: ChatFormatting): Component = this
    /**
     * This returns a new component with the joined text, whereas Minecraft's
     * MutableComponent.append adds the sibling to itself and returns itself.
     */
    def append(sibling: Component): Component = Component(text + sibling.getString)
    def getString: String = text

  object Component:
    def literal(text: String): Component = Component(text)

package net.minecraft.resources:
  case class Identifier(namespace: String, path: String):
    override def toString = s"$namespace:$path"

  object Identifier:
    def fromNamespaceAndPath(namespace: String, path: String) = Identifier(namespace, path)
    /**
     * Any text is accepted here, while Minecraft checks the characters and throws on invalid ones.
     */
    def parse(id: String): Identifier = id.split(":", 2) match
      case Array(namespace, path) => Identifier(namespace, path)
      case _                      => Identifier("minecraft", id)

  class ResourceKey(val identifier: Identifier)

package net.minecraft.util:
  import java.awt.Color

  object Mth:
    def floor(value: Double): Int = Math.floor(value).toInt
    /** Wrapped into [-180, 180). */
    def wrapDegrees(degrees: Double): Double =
      val d = degrees % 360
      if d >= 180 then d - 360 else if d < -180 then d + 360 else d

  object ARGB:
    def color(alpha: Int, rgb: Int): Int = alpha << 24 | rgb & 0xFFFFFF
    def setBrightness(color: Int, brightness: Float): Int =
      val hsb = Color.RGBtoHSB(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, null)
      color & 0xFF000000 | Color.HSBtoRGB(hsb(0), hsb(1), brightness) & 0xFFFFFF

package net.minecraft.core:
  class Vec3i(val getX: Int, val getY: Int, val getZ: Int)

package net.minecraft.world.level:
  case class ChunkPos(x: Int, z: Int)

package net.minecraft.world:
  import java.util.UUID

  case class Vec3(x: Double, y: Double, z: Double)

  class Entity(uuid: UUID):
    def getUUID: UUID = uuid

  class TickRateManager:
    /**
     * This is always false, so no entity counts as frozen, unlike Minecraft's manager, which
     * answers from its freeze state.
     */
    def isEntityFrozen(entity: Entity): Boolean = false

package net.minecraft.world.waypoints:
  import com.mojang.datafixers.util.Either
  import java.util.{Optional, UUID}
  import net.minecraft.client.{Camera, ClientLevel, GameRenderer}
  import net.minecraft.core.Vec3i
  import net.minecraft.util.Mth
  import net.minecraft.world.{Entity, Vec3}
  import net.minecraft.world.level.ChunkPos
  import TrackedWaypoint.PitchDirection

  trait PartialTickSupplier:
    def apply(entity: Entity): Float

  object Waypoint:
    class Icon(val color: Optional[Integer])

  abstract class TrackedWaypoint(val id: Either[UUID, String], val icon: Waypoint.Icon):
    /** The yaw that faces the waypoint from `from` (yaw 0 faces +z, 90 faces -x). */
    protected def bearing(from: Vec3): Double
    def yawAngleToCamera(level: ClientLevel, camera: Camera, partialTick: PartialTickSupplier): Double =
      Mth.wrapDegrees(bearing(camera.position) - camera.yaw)
    def pitchDirectionToCamera(level: ClientLevel, projector: GameRenderer, partialTick: PartialTickSupplier) =
      PitchDirection.NONE

  object TrackedWaypoint:
    enum PitchDirection:
      case NONE, UP, DOWN

    private def towards(from: Vec3, x: Double, z: Double) = Math.toDegrees(Math.atan2(from.x - x, z - from.z))

    private[minecraft] class Vec3iWaypoint(id: Either[UUID, String], icon: Waypoint.Icon, vector: Vec3i)
        extends TrackedWaypoint(id, icon):
      protected def bearing(from: Vec3) = towards(from, vector.getX + 0.5, vector.getZ + 0.5)
      /** UP or DOWN when the block is more than 45° above or below the level camera. */
      override def pitchDirectionToCamera(level: ClientLevel, projector: GameRenderer, partialTick: PartialTickSupplier) =
        val eye  = projector.mainCamera.position
        val rise = vector.getY + 0.5 - eye.y
        val flat = Math.hypot(vector.getX + 0.5 - eye.x, vector.getZ + 0.5 - eye.z)
        if rise > flat then PitchDirection.UP else if -rise > flat then PitchDirection.DOWN else PitchDirection.NONE

    private[minecraft] class ChunkWaypoint(id: Either[UUID, String], icon: Waypoint.Icon, chunkPos: ChunkPos)
        extends TrackedWaypoint(id, icon):
      protected def bearing(from: Vec3) = towards(from, chunkPos.x * 16 + 8, chunkPos.z * 16 + 8)

    private[minecraft] class AzimuthWaypoint(id: Either[UUID, String], icon: Waypoint.Icon, angle: Float)
        extends TrackedWaypoint(id, icon):
      protected def bearing(from: Vec3) = angle
