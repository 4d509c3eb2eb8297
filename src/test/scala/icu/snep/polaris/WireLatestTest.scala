/*
 * Checks the byte layout that Wire.snap produces and how Latest paces its sends, completing each
 * send's promise by hand.
 */
package icu.snep.polaris

import java.util.{HexFormat, UUID}
import scala.collection.mutable.{ListBuffer, Queue}
import scala.concurrent.Promise
import Snap.{Blip, Pos}

class WireLatestTest extends munit.FunSuite:
  private def hex(bytes: Array[Byte]) = HexFormat.of.formatHex(bytes)

  test("Wire.snap: the header of the comment's example, then one blip of each kind"):
    val uuid  = UUID.fromString("00000000-0000-0001-0000-000000000002")
    val blips = List(Blip(Left(uuid), 10, 1, 0x123456, Pos.Block(1, 2, 3)),
      Blip(Right("ab"), -5, 0, 0xabcdef, Pos.Chunk(-1, 2)), Blip(Right("n"), 0, 2, 0, Pos.Azimuth))
    // Worked values: -1700 is 65536 - 1700 = 63836, written f95c, and the blip yaw -5 becomes
    // fffb.
    assertEquals(hex(Wire.snap(Snap(7, "end", 1, -2, 3, -1700, blips))),
      "0200" + "0000000000000007" + "03656e64" + "00000001fffffffe00000003" + "f95c" + "0003"
      + "00" + "00000000000000010000000000000002" + "000a01123456" + "00" + "000000010000000200000003"
      + "01" + "026162" + "fffb00abcdef" + "01" + "ffffffff00000002"
      + "01" + "016e" + "000002000000" + "02")

  test("Latest sends only the newest waiting bytes, and goes on after a failed send"):
    val sent    = ListBuffer[String]()
    val pending = Queue[Promise[Unit]]()
    val latest  = Latest { bytes => sent += String(bytes); pending.enqueue(Promise()).last.future }
    // a is sent at once and its future stays open, so c replaces b while that send is still open.
    Seq("a", "b", "c").foreach(s => latest.offer(s.getBytes))
    assertEquals(sent.toList, List("a"))
    // Failing the open send still lets the waiting c go out.
    pending.dequeue().failure(Exception("down"))
    assertEquals(sent.toList, List("a", "c"))
    pending.dequeue().success(())
    // Nothing is in flight after c succeeds, so d is sent at once.
    latest.offer("d".getBytes)
    assertEquals(sent.toList, List("a", "c", "d"))
