/*
 * Callback contract taking a configuration object and returning a boolean result.
 */
package com.melvozo.config;

public interface ConfigurationExit {
    boolean processConfiguration(Object configuration);
}
