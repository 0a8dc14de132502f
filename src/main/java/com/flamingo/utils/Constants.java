/*
 * An empty interface that declares no constants and no methods.
 */
package com.flamingo.utils;

public interface Constants {
}
