/*
 * Encodes a Snap as a big-endian byte array: version, type tag, time, dimension name, x/y/z and
 * yaw, then the blip count and each blip's id, yaw, pitch, colour and position. The exact size is
 * computed first so that the single allocated buffer fits exactly, so the size sum and the write
 * order must change together.
 */
package icu.snep.polaris

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets.UTF_8
import Snap._

// byte order is network/big-endian
object Wire:
  val VER   = 2
  val Tsnap = 0

  private def utf8(s: String): Array[Byte] =
    // Capped at 255 bytes so the length fits in the single length byte written before it.
    s.getBytes(UTF_8).take(255)

  // tag byte plus coordinates
  private def posSize(pos: Pos): Int =
    pos match
      case _: Pos.Block => 1 + 3*4
      case _: Pos.Chunk => 1 + 2*4
      case Pos.Azimuth  => 1

  def snap(snap: Snap): Array[Byte] =
    val dim = utf8(snap.dim)
    val ids = snap.blips.map(_.id.map(utf8))

    val size = 1 + 1 + 8 + 1 + dim.length + 12 + 2 + 2 + snap.blips.lazyZip(ids).map{(b, id) =>
      // A UUID id takes a tag plus 16 bytes. A name id takes a tag, a length byte and the name
      // bytes, so "ab" with a Chunk position needs 4+2+1+3+9 = 19 bytes.
      id.fold(_ => 1+16, 2 + _.length) + 2 + 1 + 3 + posSize(b.pos)
      }.sum

    val buf = ByteBuffer.allocate(size)
      .put  (VER  .toByte)
      .put  (Tsnap.toByte)
      .putLong (snap.time)
      .put  (dim.length.toByte)
      .put  (dim)
      .putInt  (snap.x)
      .putInt  (snap.y)
      .putInt  (snap.z)
      .putShort(snap.yaw.toShort)
      .putShort(snap.blips.size.toShort)

    for (blip, id) <- snap.blips.lazyZip(ids) do
      id.fold(
        uuid =>
          buf
            .put     (0.toByte)
            .putLong (uuid.getMostSignificantBits)
            .putLong (uuid.getLeastSignificantBits),
        name =>
          buf
            .put     (1.toByte)
            .put     (name.length.toByte)
            .put     (name),
      )

      buf
        .putShort(blip.yaw  .toShort)
        .put     (blip.pitch.toByte)
        .put     ((blip.rgb >> 16).toByte)
        .put     ((blip.rgb >>  8).toByte)
        .put     ( blip.rgb       .toByte)

      blip.pos match
        case Pos.Block(x, y, z) =>
          buf
            .put     (0.toByte)
            .putInt  (x)
            .putInt  (y)
            .putInt  (z)

        case Pos.Chunk(x, z) =>
          buf
            .put     (1.toByte)
            .putInt  (x)
            .putInt  (z)

        case Pos.Azimuth =>
          buf
            .put     (2.toByte)

    buf.array()
