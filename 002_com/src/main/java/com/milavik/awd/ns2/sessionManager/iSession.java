/*
 * Marks session objects as Serializable without adding any methods.
 */
package com.milavik.awd.ns2.sessionManager;

import java.io.Serializable;

public interface iSession extends Serializable
{
}
