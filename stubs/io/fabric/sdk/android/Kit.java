// Plain stand-in for a Fabric SDK kit (Fabric is retired and not served): the type Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
