/*
 * One method writes its result through the byte arrays it is handed and returns nothing.
 */
package com.google.android.gms.internal;

/** One round over a pi state; the implementations keep the pi they were built on. */
interface pk {
    void a(byte[] input, byte[] output);
}
