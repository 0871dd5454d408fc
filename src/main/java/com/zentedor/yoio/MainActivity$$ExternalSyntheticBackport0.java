/*
 * Declares an empty final class in the app package, with no members.
 */
package com.zentedor.yoio;

public final class MainActivity$$ExternalSyntheticBackport0 {}
