/*
 * An empty package-private class whose only member is a no-argument constructor.
 */
package com.garrefen.util;

class GarrefenProperties$1 {
    GarrefenProperties$1() {
    }
}
