/*
 * Generic one-method mapping from T to R, usable as a lambda target.
 */
package ru.dalvilix.safenotelite.util;

public
  @FunctionalInterface
interface Function<T, R> {
    R apply(T t);
}
