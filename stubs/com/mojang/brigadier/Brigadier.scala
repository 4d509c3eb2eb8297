// Stand-in for Mojang's Brigadier: only what polaris and the client stand-in call. A typed line is
// matched word by word against the registered tree; the only argument kind is the greedy string.
package com.mojang.brigadier:
  import builder.{ArgumentBuilder, LiteralArgumentBuilder}
  import context.CommandContext

  @FunctionalInterface trait Command[S]:
    def run(context: CommandContext[S]): Int

  class CommandDispatcher[S]:
    private val root = LiteralArgumentBuilder[S]("")

    def register(command: LiteralArgumentBuilder[S]): Unit = root.`then`(command)

    /** Runs a typed command (without its `/`); an unknown or incomplete one throws. */
    def execute(input: String, source: S): Int =
      @annotation.tailrec
      def walk(node: ArgumentBuilder[S], rest: String, args: Map[String, String]): Int =
        if rest.isEmpty then node.command match
          case Some(command) => command.run(CommandContext(source, args))
          case None          => throw IllegalArgumentException(s"incomplete command: $input")
        else node.children.view.flatMap(child => child.parse(rest).map((child, _))).headOption match
          case Some((child, (values, left))) => walk(child, left, args ++ values)
          case None                          => throw IllegalArgumentException(s"unknown command: $input")
      walk(root, input.trim, Map.empty)

package com.mojang.brigadier.builder:
  import com.mojang.brigadier.Command
  import com.mojang.brigadier.arguments.StringArgumentType

  abstract class ArgumentBuilder[S]:
    private[brigadier] var command: Option[Command[S]] = None
    private[brigadier] val children = collection.mutable.ListBuffer[ArgumentBuilder[S]]()
    def executes(command: Command[S]): this.type = { this.command = Some(command); this }
    def `then`(child: ArgumentBuilder[S]): this.type = { children += child; this }
    /** The arguments read at the start of `input`, and what is left. */
    private[brigadier] def parse(input: String): Option[(Map[String, String], String)]

  class LiteralArgumentBuilder[S](literal: String) extends ArgumentBuilder[S]:
    private[brigadier] def parse(input: String) =
      val word = input.takeWhile(_ != ' ')
      Option.when(word == literal)((Map.empty, input.drop(word.length).trim))

  class RequiredArgumentBuilder[S](name: String, kind: StringArgumentType) extends ArgumentBuilder[S]:
    private[brigadier] def parse(input: String) = Some((Map(name -> input), ""))

package com.mojang.brigadier.arguments:
  import com.mojang.brigadier.context.CommandContext

  class StringArgumentType

  object StringArgumentType:
    def greedyString(): StringArgumentType = StringArgumentType()
    def getString(context: CommandContext[?], name: String): String = context.getArgument(name, classOf[String])

package com.mojang.brigadier.context:
  class CommandContext[S](source: S, arguments: Map[String, String]):
    def getSource: S = source
    def getArgument[V](name: String, kind: Class[V]): V = kind.cast(arguments(name))
