/*
 * Marker type with no members, implemented by ValueHolder and used as ValueProvider's type bound.
 */
package com.rallevia.android.sdk.holder;

public interface Payload {
}
