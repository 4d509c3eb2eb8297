package icu.snep.polaris

import java.nio.ByteBuffer
import java.util.concurrent.{CountDownLatch, LinkedBlockingQueue}
import org.java_websocket.WebSocket

/** The echo server stand-in on a free loopback port, keeping what it receives. */
class Capture extends echo.EchoServer(0):
  val texts  = LinkedBlockingQueue[String]()
  val frames = LinkedBlockingQueue[Array[Byte]]()
  private val started = CountDownLatch(1)
  override def onStart() = started.countDown()
  override def onMessage(ws: WebSocket, text: String) = { texts.add(text); super.onMessage(ws, text) }
  override def onMessage(ws: WebSocket, bytes: ByteBuffer) =
    frames.add(bytes.duplicate.array.slice(bytes.position, bytes.limit)); super.onMessage(ws, bytes)
  start(); started.await()
  val url = s"ws://localhost:$getPort"

def eventually(cond: => Boolean): Unit =
  assert(Iterator.fill(100)(cond || { Thread.sleep(50); false }).contains(true))
