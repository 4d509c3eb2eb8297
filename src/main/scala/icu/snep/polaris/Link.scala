/*
 * Keeps one websocket link that streams game snapshots. connect moves the state from Off through
 * Dialing to Up, and each tick call runs the Up state's streamer. Every connect takes a fresh
 * generation number. Socket callbacks change state only through move, which refuses once the
 * generation differs, so a superseded connection's late result or close cannot touch a newer link.
 */
package icu.snep.polaris

import net.minecraft.client.Minecraft

import java.net.URI
import java.util.concurrent.atomic.{AtomicInteger, AtomicLong, AtomicReference}
import scala.annotation.tailrec
import scala.concurrent.duration.*
import scala.concurrent.{Await, ExecutionContext}
import scala.util.{Failure, Success, Try}
import Polaris.LOGGER

object Link:
  enum State:
    case Off
    case Dialing(gen: Int, url: URI)
    case Up(gen: Int, url: URI, conn: Websockets.Conn, tick: Runnable, sent: AtomicLong)

  private val current = new AtomicReference[State](State.Off)
  private val lastGen = new AtomicInteger(0)

  /**
   * Both are nanoseconds compared against System.nanoTime differences: a 0.25 s minimum between
   * offered snapshots, and a ping every 30 s.
   */
  private val minGap    = 250_000_000L
  private val pingEvery = 30_000_000_000L

  def state: State = current.get

  def tick(): Unit = current.get match
    case State.Up(_, _, _, tick, _) => tick.run()
    case _                     =>

  def parse(s: String): Either[String, URI] =
    Try(URI.create(s.trim)).toEither.left.map(_ => s"bad url: $s")
      .flatMap(url => if Set("ws", "wss")(url.getScheme) then Right(url) else Left(s"not a ws(s) url: $s"))

  private def genOf(state: State): Int = state match
    // -1 never matches a real generation, because lastGen starts at 0 and is incremented before
    // use, so move never succeeds from Off.
    case State.Off             => -1
    case State.Dialing(gen, _)    => gen
    case State.Up(gen, _, _, _, _) => gen

  @tailrec
  private def move(gen: Int, to: State): Boolean =
    val cur = current.get
    // A mismatch means this generation was replaced or disconnected; a failed compareAndSet with a
    // matching generation just retries.
    if genOf(cur) != gen    then false
    else if current.compareAndSet(cur, to) then true
    else move(gen, to)

  def connect(url: URI, say: String => Unit): Unit =
    disconnect()
    val gen = lastGen.incrementAndGet()
    // Dialing is set before dialing so the callbacks' move calls find their generation.
    current.set(State.Dialing(gen, url))
    Websockets.connect(url, handle(gen, say)).onComplete {
      case Failure(e) =>
        if move(gen, State.Off) then say(s"connect failed: ${e.getMessage}")
      case Success(conn) =>
        val sent = new AtomicLong(0)
        if move(gen, State.Up(gen, url, conn, streamer(conn, sent), sent)) then
          conn.send("hi from polaris")
          say(s"connected to $url")
        else conn.close()
    }(ExecutionContext.parasitic)

  def disconnect(): Boolean = current.getAndSet(State.Off) match
    case State.Off             => false
    case State.Dialing(_, _)    => true
    case State.Up(_, _, c, _, _) => c.close(); true

  def shutdown(): Unit = current.getAndSet(State.Off) match
    case State.Up(_, _, c, _, _) => Try(Await.ready(c.close(), 1.second))
    case _                      =>

  private def streamer(conn: Websockets.Conn, sent: AtomicLong): Runnable =
    val out = new Latest(bytes =>
      conn.sendBinary(bytes).andThen {
        case Success(_) => sent.incrementAndGet()
        case Failure(e) => LOGGER.warn("ws send failed", e)
      }(ExecutionContext.parasitic)
    )
    // These persist in the closure across tick calls.
    var last: Option[Snap] = None
    var offered = System.nanoTime()
    var pinged  = System.nanoTime()
    () =>
      val now = System.nanoTime()
      if now - pinged >= pingEvery then { pinged = now; conn.send("ping") }
      Try(Snap.take(Minecraft.getInstance())).fold(
        e => LOGGER.error("snapshot failed", e),
        _.foreach { snap =>
          // time is zeroed so snapshots that differ only in time count as unchanged
          val key = snap.copy(time = 0L)
          // With a snapshot change arriving 0.1 s after the last offer, it is skipped, and last
          // stays unchanged, so it is offered on a later tick once 0.25 s has passed.
          if !last.contains(key) && now - offered >= minGap then
            last = Some(key)
            offered = now
            out.offer(Wire.snap(snap))
        }
      )

  private def handle(gen: Int, say: String => Unit)(ev: Websockets.Event): Unit = ev match
    case Websockets.Event.Text("pong") =>
    case Websockets.Event.Text(s)    => LOGGER.info(s"ws <- $s")
    case Websockets.Event.Binary(b)  => LOGGER.debug(s"ws <- ${b.length} bytes")
    // Only the live generation reports closure; a stale socket's close is silent.
    case Websockets.Event.Closed(code, why) =>
      if move(gen, State.Off) then say(s"closed: $code $why")
    case Websockets.Event.Error(e) =>
      if move(gen, State.Off) then say(s"ws died: ${e.getMessage}")
