// Stand-in for Fabric Loader's launcher: it applies the mixin configs of fabric.mod.json with the real
// Mixin library and starts the client stand-in through a class loader that passes the build's own classes
// (the game's, the stand-ins' and the mod's) through Mixin's transformer; all else is left to the parent.
package net.fabricmc.loader.impl

import com.google.gson.{JsonObject, JsonParser}
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path}
import java.util.Collections
import org.objectweb.asm.ClassReader
import org.objectweb.asm.tree.ClassNode
import org.spongepowered.asm.launch.MixinBootstrap
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual
import org.spongepowered.asm.logging.LoggerAdapterConsole
import org.spongepowered.asm.mixin.{MixinEnvironment, Mixins}
import org.spongepowered.asm.mixin.transformer.{IMixinTransformer, IMixinTransformerFactory}
import org.spongepowered.asm.service.*

object Knot:
  lazy val mod: JsonObject =
    JsonParser.parseReader(InputStreamReader(getClass.getResourceAsStream("/fabric.mod.json"), UTF_8)).getAsJsonObject

  private val classes = Path.of(getClass.getProtectionDomain.getCodeSource.getLocation.toURI)
  @volatile private[impl] var factory: IMixinTransformerFactory = null
  private lazy val transformer: IMixinTransformer = factory.createTransformer()

  private[impl] val loader: ClassLoader = new ClassLoader(Knot.getClass.getClassLoader):
    override def loadClass(name: String, resolve: Boolean): Class[?] = getClassLoadingLock(name).synchronized:
      val file = classes.resolve(name.replace('.', '/') + ".class")
      if name.startsWith("net.fabricmc.loader.impl.") || !Files.exists(file) then super.loadClass(name, resolve)
      else Option(findLoadedClass(name)).getOrElse:
        val bytes = transformer.transformClassBytes(name, name, Files.readAllBytes(file))
        defineClass(name, bytes, 0, bytes.length)

  def main(args: Array[String]): Unit =
    MixinBootstrap.init()
    MixinEnvironment.getDefaultEnvironment.setSide(MixinEnvironment.Side.CLIENT)
    mod.getAsJsonArray("mixins").forEach(config => Mixins.addConfiguration(config.getAsString))
    // The configs belong to the DEFAULT phase, which Mixin only goes to through this package-private step.
    val gotoPhase = classOf[MixinEnvironment].getDeclaredMethod("gotoPhase", classOf[MixinEnvironment.Phase])
    gotoPhase.setAccessible(true)
    gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT)
    Thread.currentThread.setContextClassLoader(loader)
    // Fabric's launcher takes the main class from its game provider, while this one always starts
    // net.minecraft.client.Minecraft.
    loader.loadClass("net.minecraft.client.Minecraft").getMethod("main", classOf[Array[String]]).invoke(null, args)

class KnotService extends MixinServiceAbstract with IClassProvider with IClassBytecodeProvider:
  def getName = "Knot"
  def isValid = true
  override def offer(internal: IMixinInternal): Unit = internal match
    case factory: IMixinTransformerFactory => Knot.factory = factory
    case _                                 => super.offer(internal)
  override protected def createLogger(name: String) = LoggerAdapterConsole(name)
  def getClassProvider = this
  def getBytecodeProvider = this
  def getTransformerProvider = null
  def getClassTracker = null
  def getAuditTrail = null
  def getPlatformAgents = Collections.emptyList[String]
  def getPrimaryContainer = ContainerHandleVirtual(getName)
  def getResourceAsStream(name: String) = Knot.loader.getResourceAsStream(name)

  def getClassPath = Array.empty[java.net.URL]
  def findClass(name: String) = Knot.loader.loadClass(name)
  def findClass(name: String, initialize: Boolean) = Class.forName(name, initialize, Knot.loader)
  def findAgentClass(name: String, initialize: Boolean) = Class.forName(name, initialize, getClass.getClassLoader)

  def getClassNode(name: String) = getClassNode(name, true)
  def getClassNode(name: String, runTransformers: Boolean) = getClassNode(name, runTransformers, 0)
  def getClassNode(name: String, runTransformers: Boolean, readerFlags: Int) =
    val node = ClassNode()
    val bytes = Option(getResourceAsStream(name.replace('.', '/') + ".class")).getOrElse(throw ClassNotFoundException(name))
    ClassReader(bytes).accept(node, readerFlags)
    node

class KnotProperties extends IGlobalPropertyService:
  private case class Key(name: String) extends IPropertyKey
  private val values = Collections.synchronizedMap(java.util.HashMap[IPropertyKey, Object]())
  def resolveKey(name: String): IPropertyKey = Key(name)
  def getProperty[T](key: IPropertyKey): T = values.get(key).asInstanceOf[T]
  def setProperty(key: IPropertyKey, value: Object): Unit = values.put(key, value)
  def getProperty[T](key: IPropertyKey, default: T): T = values.getOrDefault(key, default.asInstanceOf[Object]).asInstanceOf[T]
  def getPropertyString(key: IPropertyKey, default: String): String = String.valueOf(values.getOrDefault(key, default))
