/*
 * Declares an empty package-private class with no fields, constructors' logic or methods.
 */
package com.sun.idm.stat;

class TrackedEventsForTimeScale$1 {}
