/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.quabevik.aqua.launcher.app.brinelor;

public interface WizardMarker {
}
