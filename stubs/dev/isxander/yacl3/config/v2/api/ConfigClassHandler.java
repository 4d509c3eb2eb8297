// Stand-in for YACL's config handler, which no registry serves. Java, since polaris calls
// `instance` both with and without `()`; the work is in Yacl.scala.
package dev.isxander.yacl3.config.v2.api;

public interface ConfigClassHandler<T> {
    T instance();

    void load();

    void save();

    static <T> ConfigClassHandlerBuilder<T> createBuilder(Class<T> configClass) {
        return new ConfigClassHandlerBuilder<>(configClass);
    }
}
