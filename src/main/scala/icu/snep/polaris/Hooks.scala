package icu.snep.polaris

/** Hooks that the mixins call into; each is a no-op until [[Polaris]] sets it. */
object Hooks:
  /** Run by [[mixin.MinecraftMixin]] at the end of every client tick. */
  @volatile var tick: Runnable = () => ()
