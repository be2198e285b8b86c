/*
 * Declares an IOException subtype that adds no fields, constructors or methods.
 */
package com.branovex.android.network;

import java.io.IOException;

public final class NetworkException extends IOException {
}
