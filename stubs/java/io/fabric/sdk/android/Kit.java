// Stand-in for a Fabric kit (see Fabric): the type of what Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
