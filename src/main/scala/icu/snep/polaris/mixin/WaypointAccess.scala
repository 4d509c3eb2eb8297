/*
 * Mixin accessor interfaces onto TrackedWaypoint's nested waypoint kinds: two expose the stored
 * block vector or chunk position, and the azimuth one has no accessor and serves only as a type to
 * match on.
 */
package icu.snep.polaris.mixin

import net.minecraft.core.Vec3i
import net.minecraft.world.level.ChunkPos
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.gen.Accessor

/** Accessors onto the non-public waypoint kinds of TrackedWaypoint, which Snap matches on. */
@Mixin(targets = Array("net.minecraft.world.waypoints.TrackedWaypoint$Vec3iWaypoint"))
trait Vec3iWaypointAccess:
  @Accessor def getVector: Vec3i

@Mixin(targets = Array("net.minecraft.world.waypoints.TrackedWaypoint$ChunkWaypoint"))
trait ChunkWaypointAccess:
  @Accessor def getChunkPos: ChunkPos

@Mixin(targets = Array("net.minecraft.world.waypoints.TrackedWaypoint$AzimuthWaypoint"))
trait AzimuthWaypointAccess
