// Stand-in for Google's Cast framework (play-services-cast-framework): a provider of sessions other
// than Cast's own. The app adds none (CastOptionsProvider returns null), so the type is all there is.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
