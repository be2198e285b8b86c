/*
 * Wraps a video object or a near-live result in an Observable that fails with GeoblockException
 * when the user is abroad and the item is geoblocked, and otherwise emits the item unchanged.
 * Because the check runs through fromCallable, it is evaluated at each subscription rather than
 * when create is called.
 */
package mobi.zennotix.android.medialaan.stievie.api.rxjava;

import rx.Observable;

import java.util.concurrent.Callable;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.live.results.NearLiveResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;

public final class GeoblockObservable {
    private GeoblockObservable() {
    }

    public static <T extends VideoObject> Observable<T> create(final T videoObject) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws GeoblockException {
                // Both conditions must hold; a geoblocked item still passes through when
                // UserRepository does not report the user as abroad.
                if (UserRepository.getInstance().isAbroad() && videoObject.isGeoblocked()) {
                    throw new GeoblockException(videoObject);
                } else {
                    return videoObject;
                }
            }
        });
    }

    public static Observable<NearLiveResult> create(final NearLiveResult nearLiveResult) {
        return Observable.fromCallable(new Callable<NearLiveResult>() {
            @Override
            public NearLiveResult call() throws GeoblockException {
                if (UserRepository.getInstance().isAbroad() && nearLiveResult.isGeoblocked()) {
                    throw new GeoblockException(nearLiveResult);
                } else {
                    return nearLiveResult;
                }
            }
        });
    }

    /**
     * Carries whichever object triggered the block; the other getter returns null, since each
     * public constructor sets just one field.
     */
    public static class GeoblockException extends Exception {
        private NearLiveResult nearLiveResult;
        private VideoObject videoObject;

        /**
         * Private so that every instance gets the fixed message through the public constructors,
         * which chain here first.
         */
        private GeoblockException() {
            super("This item is geoblocked and cannot be played abroad.");
        }

        public GeoblockException(VideoObject videoObject) {
            this();
            this.videoObject = videoObject;
        }

        public GeoblockException(NearLiveResult nearLiveResult) {
            this();
            this.nearLiveResult = nearLiveResult;
        }

        public VideoObject getVideoObject() {
            return videoObject;
        }

        public NearLiveResult getNearLiveResult() {
            return nearLiveResult;
        }
    }
}
