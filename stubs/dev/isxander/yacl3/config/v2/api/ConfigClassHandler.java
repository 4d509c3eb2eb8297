// Stand-in for YACL's config handler, in Java: polaris calls `instance` with and without `()`.
package dev.isxander.yacl3.config.v2.api;

public interface ConfigClassHandler<T> {
    T instance();

    void load();

    void save();

    static <T> ConfigClassHandlerBuilder<T> createBuilder(Class<T> configClass) {
        return new ConfigClassHandlerBuilder<>(configClass);
    }
}
