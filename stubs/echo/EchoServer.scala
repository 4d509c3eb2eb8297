// Stand-in for the polaris server: a WebSocket server on a loopback port that prints what it
// receives (binary as hex) and sends it back. Run: EchoServer PORT
package echo

import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.HexFormat
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class EchoServer(port: Int) extends WebSocketServer(InetSocketAddress("127.0.0.1", port)):
  def onStart() = println(s"echo server on ws://localhost:$getPort")
  def onOpen(ws: WebSocket, handshake: ClientHandshake) = println(s"open ${ws.getRemoteSocketAddress}")
  def onClose(ws: WebSocket, code: Int, reason: String, remote: Boolean) = println(s"closed: $code $reason")
  def onError(ws: WebSocket, e: Exception) = println(s"error: $e")
  def onMessage(ws: WebSocket, text: String) =
    println(s"text: $text")
    ws.send(text)
  override def onMessage(ws: WebSocket, bytes: ByteBuffer) =
    println(s"binary: ${HexFormat.of.formatHex(bytes.array, bytes.position, bytes.limit)}")
    ws.send(bytes)

object EchoServer:
  def main(args: Array[String]): Unit = EchoServer(args(0).toInt).start()
