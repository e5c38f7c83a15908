/* Stand-in for the smart location library (not served). */
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy {
    HIGH
}
