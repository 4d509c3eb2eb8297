package icu.snep.polaris

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType.{getString, greedyString}
import com.mojang.brigadier.context.CommandContext
import net.fabricmc.fabric.api.client.command.v2.{ClientCommands, FabricClientCommandSource}
import net.minecraft.ChatFormatting
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component

import icu.snep.polaris.Link.State

/**
 * Chat commands and their shared helpers; `say` is also the link's status sink.
 */
object Commands:
  type Context = CommandContext[Source]
  type Source  = FabricClientCommandSource
  import ClientCommands.{argument, literal}

  /** A chat message with the `[polaris] ` prefix; red when `error`. */
  private def message(s: String, error: Boolean = false): Component =
    Component.literal("[polaris] ").withStyle(ChatFormatting.GRAY)
      .append(Component.literal(s).withStyle(if error then ChatFormatting.RED else ChatFormatting.WHITE))

  /** Log and print to the local player's chat. Safe from any thread; a no-op
    * in chat when no player is in the world. Also the sink used for link
    * status, which can change on the network thread.
    */
  def say(s: String): Unit =
    Polaris.LOGGER.info(s)
    val mc = Minecraft.getInstance()
    // Chat must be touched on the client thread, so the send is queued there; `mc.player` is null
    // outside a world and is then skipped.
    mc.execute(() => Option(mc.player).foreach(_.sendSystemMessage(message(s))))

  /** The configured server, from the loaded config instance. */
  private def configured: String = Config.HANDLER.instance.server

  /** The server the running link is pointed at, falling back to the config. */
  private def current: String = Link.state match
    // Reconnect redials what is running, so a URL passed to connect survives it even when it
    // differs from the config.
    case Link.State.Dialing(_, url)     => url.toString
    case Link.State.Up(_, uri, _, _, _) => uri.toString
    case Link.State.Off                 => configured

  /**
   * Result 1 marks the command as succeeded.
   */
  private def ok(ctx: Context, s: String): Int =
    ctx.getSource.sendFeedback(message(s))
    1

  /**
   * Result 0 accompanies the red error.
   */
  private def no(ctx: Context, s: String): Int =
    ctx.getSource.sendError(message(s, error = true))
    0

  private def status(ctx: Context): Int =
    val s = Link.state match
      case State.Off                         => s"disconnected (server: $configured)"
      case State.Dialing(_, url)             => s"connecting to $url..."
      case State.Up(_, uri, _, _, sent)      => s"connected to $uri, ${sent.get} snapshots sent"
    ok(ctx, s)

  /**
   * A parse failure is only reported and leaves the link untouched.
   */
  private def dial(ctx: Context, s: String): Int =
    Link.parse(s).fold(no(ctx, _), url =>
      Link.connect(url, say)
      ok(ctx, s"connecting to $url..."),
    )

  /**
   * Only stores and saves the URL; a running link keeps its target until the next connect.
   */
  private def server(ctx: Context, s: String): Int =
    Link.parse(s).fold(no(ctx, _), url =>
      Config.HANDLER.instance.server = url.toString
      Config.HANDLER.save()
      ok(ctx, s"server set to $url; /polaris connect to use it"),
    )

  /**
   * URL arguments are greedy, so the whole rest of the line reaches `Link.parse`.
   */
  def register(dispatcher: CommandDispatcher[Source]): Unit =
    dispatcher.register(
      literal("polaris")
        // bare `/polaris` reports the status rather than failing
        .executes(status)
        .`then`(literal("status").executes(status))
        .`then`(literal("connect")
          .executes(ctx => dial(ctx, configured))
          .`then`(argument("url", greedyString()).executes(ctx => dial(ctx, getString(ctx, "url")))))
        .`then`(literal("disconnect").executes(ctx =>
          if Link.disconnect() then ok(ctx, "disconnected") else no(ctx, "not connected")))
        .`then`(literal("reconnect").executes(ctx => dial(ctx, current)))
        .`then`(literal("server")
          .executes(ctx => ok(ctx, s"server: $configured"))
          .`then`(argument("url", greedyString()).executes(ctx => server(ctx, getString(ctx, "url"))))))
end Commands
