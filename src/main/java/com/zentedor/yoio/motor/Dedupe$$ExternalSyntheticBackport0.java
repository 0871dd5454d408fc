/*
 * Empty final class in the motor package, declaring no fields or methods.
 */
package com.zentedor.yoio.motor;

public final class Dedupe$$ExternalSyntheticBackport0 {
}
