package com.branovex.android.player;

import com.branovex.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class for loading native libraries that need to be loaded in a specific order.
 */
public class NativeLibraryLoader {

    private static final String TAG = NativeLibraryLoader.class.getSimpleName();

    private static final List<String> defaultLibraries = Collections.singletonList("gnustl_shared");

    /**
     * Starts with the default library, so it always loads first.
     */
    private static final List<String> libraries = new ArrayList<>(defaultLibraries);
    private static final List<PostLoadAction> postLoadActions = new ArrayList<>();

    private static boolean loaded = false;

    /**
     * Controls whether we do any lib handling from the SDK's side at all. You can switch it off
     * completely and handle it yourself.
     */
    public static boolean enabled = true;

    /**
     * Represents a post load library action.
     */
    public interface PostLoadAction {

    }

    // Do not instantiate
    private NativeLibraryLoader() {

    }

    /**
     * Register a library to be loaded after the libraries registered before it.
     * <p></p>
     * This logs a warning if the libraries have already been loaded.
     *
     * @param library The library to register
     */
    public static void registerLibrary(String library) {
        Logger.debug(TAG, "Registering library:" + library);
        if (loaded && !libraries.contains(library)) {
            Logger.warn(TAG, "Libraries are already loaded, unable to add " + library);
        }

        // Duplicates are ignored, so a library keeps the position of its first registration.
        if (!libraries.contains(library)) {
            libraries.add(library);
        }
    }

    /**
     * Loads the libraries in the correct order.
     * <p>
     * This will only load the libraries once.
     */
    public static void loadLibraries() {
        // With enabled false nothing is loaded, and loading is left to the app.
        if (!loaded && enabled) {
            // A copy is iterated, so changes to the registered list cannot disturb this loop.
            final List<String> libraries = new ArrayList<>(NativeLibraryLoader.libraries);
            for (String library : libraries) {
                Logger.debug(TAG, "Loading library: " + library);
                // A library that fails to load throws UnsatisfiedLinkError before loaded is set,
                // so a later call starts again from the first library.
                System.loadLibrary(library);
            }
            loaded = true;

            // Post load actions are only logged
            for (PostLoadAction postLoadAction : postLoadActions) {
                Logger.debug(TAG, "Executing post load action: " + postLoadAction);
            }
        }
    }

}
