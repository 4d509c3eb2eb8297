// Stand-in for YACL's config builder and Gson serializer: the @SerialEntry fields of the config
// instance are saved with Gson as JSON5, each comment as a `//` line above its field.
package dev.isxander.yacl3.config.v2.api:
  import net.minecraft.resources.Identifier

  trait ConfigSerializer[T]:
    def save(): Unit
    def load(): Unit

  class ConfigClassHandlerBuilder[T](configClass: Class[T]):
    private var serializer: ConfigClassHandler[T] => ConfigSerializer[T] = null
    /**
     * The id is dropped here, while YACL keeps it on the handler it builds.
     */
    def id(id: Identifier): this.type = this
    def serializer(serializer: ConfigClassHandler[T] => ConfigSerializer[T]): this.type =
      this.serializer = serializer; this
    def build(): ConfigClassHandler[T] =
      val make = serializer
      new ConfigClassHandler[T]:
        private val value = configClass.getDeclaredConstructor().newInstance()
        private lazy val serial = make(this)
        def instance() = value
        def load() = serial.load()
        def save() = serial.save()

package dev.isxander.yacl3.config.v2.api.serializer:
  import com.google.gson.{Gson, JsonParser}
  import dev.isxander.yacl3.config.v2.api.{ConfigClassHandler, ConfigSerializer, SerialEntry}
  import java.nio.file.{Files, Path}

  class GsonConfigSerializerBuilder[T](handler: ConfigClassHandler[T]):
    private var path: Path = null
    private var json5 = false
    def setPath(path: Path): this.type = { this.path = path; this }
    def setJson5(json5: Boolean): this.type = { this.json5 = json5; this }
    def build(): ConfigSerializer[T] = GsonConfigSerializer(handler, path, json5)

  object GsonConfigSerializerBuilder:
    def create[T](handler: ConfigClassHandler[T]) = GsonConfigSerializerBuilder(handler)

  private class GsonConfigSerializer[T](handler: ConfigClassHandler[T], path: Path, json5: Boolean)
      extends ConfigSerializer[T]:
    private val gson = Gson()
    private def fields = handler.instance().getClass.getDeclaredFields.toList
      .filter(_.isAnnotationPresent(classOf[SerialEntry])).map { f => f.setAccessible(true); f }

    def save(): Unit =
      val entries = fields.map: f =>
        val comment = f.getAnnotation(classOf[SerialEntry]).comment
        (if json5 && comment.nonEmpty then s"  // $comment\n" else "") +
          s"  ${gson.toJson(f.getName)}: ${gson.toJson(f.get(handler.instance()))}"
      Files.createDirectories(path.getParent)
      Files.writeString(path, entries.mkString("{\n", ",\n", "\n}\n"))

    /** Keeps the defaults when there is no file yet. */
    def load(): Unit = if Files.exists(path) then
      val json = JsonParser.parseString(Files.readString(path)).getAsJsonObject
      for f <- fields if json.has(f.getName) do
        f.set(handler.instance(), gson.fromJson(json.get(f.getName), f.getGenericType))
