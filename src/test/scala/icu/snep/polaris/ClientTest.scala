package icu.snep.polaris

import java.nio.file.Path
import java.util.HexFormat
import java.util.concurrent.TimeUnit.{MILLISECONDS, SECONDS}

class ClientTest extends munit.FunSuite:
  test("the started client streams a snapshot of the world to the configured server, and only on change"):
    val server = Capture()
    val dir    = gameDir(server.url)
    val client = ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString,
      "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.Knot", Path.of("stubs/world.json").toAbsolutePath.toString)
      .directory(dir.toFile).redirectErrorStream(true).redirectOutput(dir.resolve("client.log").toFile).start()
    try
      val frame = HexFormat.of.formatHex(server.frames.poll(20, SECONDS))
      def text(s: String) = HexFormat.of.formatHex(s.getBytes)
      // the time left out; floor of (10.5, 64, -3.2) and yaw -170.0; three blips, the player's own left out:
      // a block, a chunk and an azimuth waypoint (id, yaw, pitch, colour, position), the last in the fallback colour
      assertEquals(frame.take(4) + frame.drop(20), "0200" + "13" + text("minecraft:overworld")
        + "0000000a00000040fffffffc" + "f95c" + "0003"
        + "000d2f7a4491b34e7c8a552b6e9c3d1f08" + "fe4500ff8800" + "0000000028000000460000001b"
        + "0104" + text("base") + "00cf0033aaff" + "01fffffffe00000005"
        + "0105" + text("north") + "f8f800cfe610" + "02")
      assertEquals(server.frames.poll(600, MILLISECONDS), null)
      def typed(line: String) = { client.getOutputStream.write(s"$line\n".getBytes); client.getOutputStream.flush() }
      typed("/tp 0 70 0 90")
      assert(HexFormat.of.formatHex(server.frames.poll(5, SECONDS)).contains("0000000000000046000000000384"))
      typed("/quit")
      assert(client.waitFor(10, SECONDS))
    finally
      client.destroy()
      server.stop()
