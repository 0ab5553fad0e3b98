/*
 * Looks up values, or nested configurations, by an arbitrary object identifier.
 */
package com.melvozo.config;

public interface Config {
    Object get(Object id);

    Config getConfig(Object id);
}
