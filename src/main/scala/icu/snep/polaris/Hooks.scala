package icu.snep.polaris

/** What the mixins call: [[mixin.MinecraftMixin]] runs `tick` every client tick; a no-op until Polaris sets it. */
object Hooks:
  @volatile var tick: Runnable = () => ()
