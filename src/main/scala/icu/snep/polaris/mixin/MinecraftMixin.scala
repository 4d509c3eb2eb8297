package icu.snep.polaris.mixin

import icu.snep.polaris.Hooks
import net.minecraft.client.Minecraft
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.{At, Inject}
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

/** Runs [[Hooks.tick]] once every client tick, after the game's own work. */
@Mixin(Array(classOf[Minecraft]))
class MinecraftMixin:
  @Inject(method = Array("tick"), at = Array(new At(value = "TAIL")))
  private def polaris$tick(ci: CallbackInfo): Unit = Hooks.tick.run()
