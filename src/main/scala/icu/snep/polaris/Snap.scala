/*
 * Builds a snapshot of the camera's block position, yaw, dimension and game time, plus one Blip
 * per tracked waypoint other than the viewer's own. take yields None if the connection, level or
 * camera entity is null. Waypoint yaws become absolute by adding the camera yaw. Waypoints that
 * posOf cannot classify are dropped.
 */
package icu.snep.polaris

import net.minecraft.client.Minecraft
import net.minecraft.util.Mth.wrapDegrees
import net.minecraft.util.{ARGB, Mth}
import net.minecraft.world.waypoints.{PartialTickSupplier, TrackedWaypoint}

import java.util.UUID
import scala.jdk.OptionConverters.*
import icu.snep.polaris.mixin.{Vec3iWaypointAccess, ChunkWaypointAccess, AzimuthWaypointAccess}

case class Snap(time: Long, dim: String, x: Int, y: Int, z: Int, yaw: Int, blips: List[Snap.Blip])

object Snap:
    case class Blip(id: Either[UUID, String], yaw: Int, pitch: Int, rgb: Int, pos: Pos)

    enum Pos:
        case Block(x: Int, y: Int, z: Int)
        case Chunk(cx: Int, cz: Int)
        case Azimuth

    def take(mc: Minecraft): Option[Snap] = for
        conn <- Option(mc.getConnection)
        level <- Option(mc.level)
        viewer <- Option(mc.getCameraEntity)
    yield
        val rates = level.tickRateManager
        val partial: PartialTickSupplier =
            // The delta tracker is asked for the partial tick with a flag that is true only for
            // entities the tick-rate manager is not freezing.
            e => mc.getDeltaTracker.getGameTimeDeltaPartialTick(!rates.isEntityFrozen(e))
        val camera = mc.gameRenderer.mainCamera
        val self = Left(viewer.getUUID)
        val blips = List.newBuilder[Blip]

        // The icon color, or the id-hash fallback, has its alpha byte cleared, so rgb keeps only
        // the low 24 bits.
        conn.getWaypointManager.forEachWaypoint(viewer, waypoint =>
            val id = waypoint.id.map(Left(_), Right(_))
            if id != self then posOf(waypoint).foreach: pos =>
                val yaw = tenths(camera.yaw + waypoint.yawAngleToCamera(level, camera, partial))
                val pitch = waypoint.pitchDirectionToCamera(level, mc.gameRenderer, partial).ordinal
                val color = waypoint.icon.color.toScala
                    .fold(fallbackColor(id))(Int.unbox)
                blips += Blip(id, yaw, pitch, color & 0x00FFFFFF, pos)
        )

        // Flooring gives the containing block even for negative coordinates. A camera yaw of
        // 190.04 wraps to -169.96 and is stored as -1700.
        val eye = camera.position
        Snap(level.getGameTime, level.dimension.identifier.toString,
             Mth.floor(eye.x), Mth.floor(eye.y), Mth.floor(eye.z), tenths(camera.yaw), blips.result())

    // Wrapped angle in tenths of a degree.
    private def tenths(deg: Double) = Math.round(wrapDegrees(deg) * 10).toInt

    private def fallbackColor(id: Either[UUID, String]) =
        // Uses the id's hash as an opaque color at brightness 0.9, so the same id always gets the
        // same color.
        ARGB.setBrightness(ARGB.color(255, id.fold(_.hashCode, _.hashCode)), 0.9f)

    /**
     * Matches on the mixin accessor interfaces, and any other waypoint kind gives None.
     */
    private def posOf(waypoint: TrackedWaypoint) = waypoint match
        case vec: Vec3iWaypointAccess =>
            val p = vec.getVector
            Some(Pos.Block(p.getX, p.getY, p.getZ))
        case chunk: ChunkWaypointAccess =>
            val p = chunk.getChunkPos
            Some(Pos.Chunk(p.x, p.z))
        case _: AzimuthWaypointAccess =>
            Some(Pos.Azimuth)
        case _ => None
