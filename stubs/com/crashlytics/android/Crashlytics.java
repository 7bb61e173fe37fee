// Plain stand-in for the Crashlytics SDK (Fabric kit), which no registry serves: it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
