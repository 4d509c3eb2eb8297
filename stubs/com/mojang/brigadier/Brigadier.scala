// Stand-in for Mojang's Brigadier, which no registry serves: only the members that polaris and the
// client stand-in call. A typed line is matched word by word against the registered tree.
package com.mojang.brigadier:
  import builder.{ArgumentBuilder, LiteralArgumentBuilder}
  import context.CommandContext

  trait Command[S]:
    def run(context: CommandContext[S]): Int

  class CommandDispatcher[S]:
    private val root = LiteralArgumentBuilder[S]("")

    def register(command: LiteralArgumentBuilder[S]): Unit = root.`then`(command)

    /** Runs a typed command (without its `/`); an unknown or incomplete one throws. */
    def execute(input: String, source: S): Int =
      @annotation.tailrec
      def walk(node: ArgumentBuilder[S], rest: String, args: Map[String, Any]): Int =
        if rest.isEmpty then node.command match
          case Some(command) => command.run(CommandContext(source, args))
          case None          => throw IllegalArgumentException(s"incomplete command: $input")
        else node.children.view.flatMap(child => child.parse(rest).map((child, _))).headOption match
          case Some((child, (values, left))) => walk(child, left, args ++ values)
          case None                          => throw IllegalArgumentException(s"unknown command: $input")
      walk(root, input.trim, Map.empty)

package com.mojang.brigadier.builder:
  import scala.collection.mutable.ListBuffer
  import com.mojang.brigadier.Command
  import com.mojang.brigadier.arguments.ArgumentType

  abstract class ArgumentBuilder[S]:
    private[brigadier] var command: Option[Command[S]] = None
    private[brigadier] val children = ListBuffer[ArgumentBuilder[S]]()
    def executes(command: Command[S]): this.type = { this.command = Some(command); this }
    def `then`(child: ArgumentBuilder[S]): this.type = { children += child; this }
    /** The argument values this node reads at the start of `input`, and what is left after them. */
    private[brigadier] def parse(input: String): Option[(Map[String, Any], String)]

  class LiteralArgumentBuilder[S](literal: String) extends ArgumentBuilder[S]:
    private[brigadier] def parse(input: String) =
      val word = input.takeWhile(_ != ' ')
      Option.when(word == literal)((Map.empty, input.drop(word.length).trim))

  class RequiredArgumentBuilder[S, T](name: String, kind: ArgumentType[T]) extends ArgumentBuilder[S]:
    private[brigadier] def parse(input: String) =
      val (value, left) = kind.parse(input)
      Some((Map(name -> value), left))

package com.mojang.brigadier.arguments:
  import com.mojang.brigadier.context.CommandContext

  trait ArgumentType[T]:
    def parse(input: String): (T, String)

  /** Only the greedy kind: the whole rest of the line. */
  class StringArgumentType extends ArgumentType[String]:
    def parse(input: String) = (input, "")

  object StringArgumentType:
    def greedyString(): StringArgumentType = StringArgumentType()
    def getString(context: CommandContext[?], name: String): String = context.getArgument(name, classOf[String])

package com.mojang.brigadier.context:
  class CommandContext[S](source: S, arguments: Map[String, Any]):
    def getSource: S = source
    def getArgument[V](name: String, kind: Class[V]): V = kind.cast(arguments(name))
