/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garrefen.msgcat;

class MessageSyncUtil$1
{
}                                               // class: MessageSyncUtil$1
