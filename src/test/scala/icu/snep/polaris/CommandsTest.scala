/*
 * Tests the mod's client commands and its link against a local WebSocket server. Capture binds an
 * OS-chosen loopback port and queues each text and binary message it receives. The suite points
 * the loader's game directory at a fresh one whose config names that server. It then runs commands
 * through its own dispatcher, whose source records only the latest reply. The tests share the
 * server, config file and link, and munit runs them in order, so each starts from what the one
 * before left.
 */
package icu.snep.polaris

import com.mojang.brigadier.CommandDispatcher
import java.net.URI
import java.nio.ByteBuffer
import java.nio.file.{Files, Path}
import java.util.concurrent.{CountDownLatch, LinkedBlockingQueue}
import java.util.concurrent.TimeUnit.SECONDS
import net.fabricmc.fabric.api.client.command.v2.{ClientCommandRegistrationCallback, FabricClientCommandSource}
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.network.chat.Component
import org.java_websocket.WebSocket

/** The echo server stand-in on a free loopback port, keeping what it receives. */
class Capture extends echo.EchoServer(0):
  val texts   = LinkedBlockingQueue[String]()
  val frames  = LinkedBlockingQueue[Array[Byte]]()
  val started = CountDownLatch(1)
  override def onStart() = started.countDown()
  override def onMessage(ws: WebSocket, text: String) = texts.add(text)
  /**
   * Copies only the bytes from position to limit, since the backing array can hold more than this
   * one frame.
   */
  override def onMessage(ws: WebSocket, bytes: ByteBuffer) = frames.add(bytes.array.slice(bytes.position, bytes.limit))
  // Blocking on the latch until onStart means getPort below reports the bound port instead of the
  // 0 passed in.
  start(); started.await()
  val url = s"ws://localhost:$getPort"

/** A fresh game directory whose config/polaris.json5 names `server`. */
def gameDir(server: String): Path =
  val dir = Files.createTempDirectory("polaris")
  Files.createDirectories(dir.resolve("config"))
  Files.writeString(dir.resolve("config/polaris.json5"), s"""{"server": "$server"}""")
  dir

/**
 * Evaluates cond up to 100 times, sleeping 50 ms after each false result and stopping at the first
 * true, so it waits about 5 s before the assert fails.
 */
def eventually(cond: => Boolean) = assert(Iterator.fill(100)(cond || { Thread.sleep(50); false }).contains(true))

class CommandsTest extends munit.FunSuite:
  private val server = Capture()
  import server.url
  FabricLoader.getInstance.gameDir = gameDir(url)
  private val config = FabricLoader.getInstance.getConfigDir.resolve("polaris.json5")

  private val dispatcher = CommandDispatcher[FabricClientCommandSource]()
  private var said = ""
  private val source = new FabricClientCommandSource:
    def sendFeedback(message: Component) = said = message.getString
    def sendError(message: Component) = said = "error: " + message.getString
  /**
   * said keeps the earlier text when a command sends nothing back.
   */
  private def run(command: String) = { dispatcher.execute(command, source); said.replace("[polaris] ", "") }
  private def up(to: String) = eventually(run("polaris") == s"connected to $to, 0 snapshots sent")

  test("start dials the configured server; connect, reconnect and disconnect steer the link"):
    Polaris.onInitializeClient()
    ClientCommandRegistrationCallback.EVENT.listeners.foreach(_.register(dispatcher, null))
    up(url)
    assertEquals(run("polaris connect http://x"), "error: not a ws(s) url: http://x")
    assertEquals(run("polaris connect ws://a b"), "error: bad url: ws://a b")
    assertEquals(run(s"polaris connect $url/b"), s"connecting to $url/b...")
    up(s"$url/b")
    run("polaris reconnect")
    up(s"$url/b")
    assertEquals(run("polaris disconnect"), "disconnected")
    assertEquals(run("polaris disconnect"), "error: not connected")
    assertEquals(run("polaris status"), s"disconnected (server: $url)")
    // After a disconnect, reconnect dials the configured url again, not the /b target used last.
    run("polaris reconnect")
    up(url)

  test("server saves the configured server with its comment; the running link keeps its target"):
    assertEquals(run("polaris server ws://localhost:9/x"), "server set to ws://localhost:9/x; /polaris connect to use it")
    assert(Files.readString(config).contains("// a websocket url to the polaris server\n  \"server\": \"ws://localhost:9/x\""))
    // Changing the value in memory and then loading shows that the saved file, not the object,
    // supplies the value.
    Config.HANDLER.instance.server = "changed"
    Config.HANDLER.load()
    assertEquals(run("polaris server"), "server: ws://localhost:9/x")
    up(url)

  test("link events: connected and hi sent, closed by the server, connect failed"):
    val events = LinkedBlockingQueue[String]()
    server.texts.clear()
    Link.connect(URI(url), events.add(_))
    assertEquals(events.poll(5, SECONDS), s"connected to $url")
    eventually(server.texts.contains("hi from polaris"))
    server.getConnections.forEach(_.close(4000, "bye"))
    assertEquals(events.poll(5, SECONDS), "closed: 4000 bye")
    // The test expects nothing to listen on port 9, so the attempt should fail within the poll.
    Link.connect(URI("ws://localhost:9"), events.add(_))
    assert(events.poll(5, SECONDS).startsWith("connect failed: "))
