/*
 * Wraps the JDK WebSocket client in Scala Futures. connect builds a socket whose listener joins
 * fragmented text and binary messages and passes them, along with close and error, as Event values
 * to one callback. Conn turns sending and closing into Future[Unit].
 */
package icu.snep.polaris

import java.io.ByteArrayOutputStream
import java.net.URI
import java.net.http.WebSocket
import java.net.http.WebSocket.Listener
import java.net.http.HttpClient
import java.nio.ByteBuffer
import java.util.concurrent.CompletionStage
import scala.concurrent.{ExecutionContext, Future}
import scala.jdk.FutureConverters.*

object Websockets:
    enum Event:
        case Text(text: String)
        case Binary(bytes: Array[Byte])
        case Closed(code: Int, why: String)
        case Error(cause: Throwable)

    final class Conn(ws: WebSocket):
        def send(s: String): Future[Unit] = unit(ws.sendText(s, true))
        def sendBinary(bytes: Array[Byte]): Future[Unit] =
            unit(ws.sendBinary(ByteBuffer.wrap(bytes), true))
        def close(): Future[Unit] = unit(ws.sendClose(WebSocket.NORMAL_CLOSURE, "bye"))

    /**
     * Drops the stage's result; the parasitic context runs the map on the completing thread
     * instead of a pool.
     */
    private def unit(stage: CompletionStage[?]): Future[Unit] =
        stage.asScala.map(_ => ())(using ExecutionContext.parasitic)

    /**
     * Created on the first connect and shared by every later connection.
     */
    private lazy val http = HttpClient.newHttpClient()

    def connect(url: URI, on: Event => Unit): Future[Conn] =
        http
            .newWebSocketBuilder()
            .buildAsync(url, listener(on))
            .asScala
            .map(Conn(_))(using ExecutionContext.parasitic)

    // Emits only once the last fragment of a message has arrived, then requests the next one.
    private def frame(ws: WebSocket, last: Boolean)(emit: => Unit): CompletionStage[?] =
        if last then emit
        // The JDK socket delivers only as many messages as requested, so skipping this would stall
        // the listener after one fragment.
        ws.request(1)
        // A null stage tells the socket the passed data is no longer needed once the method
        // returns.
        null

    private def listener(on: Event => Unit): Listener =
        new Listener:
            // Collects text fragments across onText calls until the last one arrives, then is
            // cleared for the next message.
            val text = new StringBuilder
            override def onText(ws: WebSocket, data: CharSequence, last: Boolean) =
                text.append(data)
                frame(ws, last) {
                    on(Event.Text(text.result()))
                    text.clear()
                }
            val binary = new ByteArrayOutputStream
            override def onBinary(ws: WebSocket, data: ByteBuffer, last: Boolean) =
                // Copies the fragment out right away, because the buffer must not be read after
                // the method returns.
                val bytes = Array.ofDim[Byte](data.remaining()); data.get(bytes)
                binary.write(bytes)
                frame(ws, last) {
                    on(Event.Binary(binary.toByteArray))
                    binary.reset()
                }
            override def onClose(ws: WebSocket, code: Int, why: String) =
                on(Event.Closed(code, why)); null
            // No further request is made, since an error ends the socket.
            override def onError(ws: WebSocket, e: Throwable) = on(Event.Error(e))
