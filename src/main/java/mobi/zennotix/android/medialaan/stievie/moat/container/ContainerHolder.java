/*
 * Keeps one static, mutable Container slot; the Container only wraps a public TagManager field,
 * and nothing here creates or fills either.
 */
package mobi.zennotix.android.medialaan.stievie.moat.container;

import com.google.android.gms.tagmanager.TagManager;

/**
 * Single instance for holding and accessing containers.
 */
public final class ContainerHolder {

    public static Container container;

    public static final class Container {

        public TagManager tagContainer;

        public Container() {
        }
    }
}
