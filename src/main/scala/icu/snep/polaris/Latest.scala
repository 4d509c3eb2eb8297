package icu.snep.polaris

import java.util.concurrent.atomic.{AtomicBoolean, AtomicReference}
import scala.concurrent.{ExecutionContext, Future}

/** A single-slot mailbox that keeps only the newest bytes.
  *
  * [[offer]] replaces whatever is waiting. At most one send is in flight; when
  * it completes the newest slot is taken and sent, so a slow link skips to now
  * instead of playing back history.
  */
final class Latest(send: Array[Byte] => Future[Unit]):
  private val slot = new AtomicReference[Array[Byte]](null)
  private val busy = new AtomicBoolean(false)

  def offer(bytes: Array[Byte]): Unit =
    slot.set(bytes)
    pump()

  private def pump(): Unit =
    // Only the caller that flips `busy` sends; others just leave their bytes in the slot.
    if busy.compareAndSet(false, true) then
      slot.getAndSet(null) match
        case null =>
          busy.set(false)
          // an offer may have landed between the take and the release
          if slot.get != null then pump()
        case bytes =>
          // Runs after a failed send too, so failures never wedge the mailbox; parasitic runs it
          // on the completing thread.
          send(bytes).onComplete { _ =>
            busy.set(false)
            pump()
          }(ExecutionContext.parasitic)
