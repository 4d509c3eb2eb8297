/*
 * Keeps the mod's one persisted setting, a server URL, in a JSON5 file in the loader's config
 * directory; callers change `HANDLER.instance.server` in place and then call `save()` to write it.
 */
package icu.snep.polaris

import dev.isxander.yacl3.config.v2.api.{ConfigClassHandler, SerialEntry}
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder
import net.fabricmc.loader.api.FabricLoader

class Config:
  /**
   * The `comment` text is written into the JSON5 file above this entry.
   */
  @SerialEntry(comment = "a websocket url to the polaris server")
  var server = "wss://echo.websocket.org"

object Config:
  val HANDLER: ConfigClassHandler[Config] =
    ConfigClassHandler.createBuilder(classOf[Config])
      .id(Polaris.id("config"))
      .serializer(c =>
        GsonConfigSerializerBuilder.create(c)
          .setPath(FabricLoader.getInstance.getConfigDir.resolve("polaris.json5"))
          .setJson5(true)
          .build())
      .build()
end Config
