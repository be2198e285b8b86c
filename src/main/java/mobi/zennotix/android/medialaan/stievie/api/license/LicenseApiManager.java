/*
 * Performs one HTTP GET through a shared OkHttpClient and reports the outcome as an RxJava
 * Observable of true. init must run before getInstance, which otherwise throws; later init calls
 * are ignored, so the first client passed in is kept. getLicense returns a cold Observable: each
 * subscription issues its own blocking request on the subscribing thread, emits true once any
 * response arrives whatever its status code, and forwards an IOException as onError.
 */
package mobi.zennotix.android.medialaan.stievie.api.license;

import android.support.annotation.NonNull;

import rx.Observable;
import rx.Subscriber;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class LicenseApiManager
{
    /**
     * Set once by init and never replaced; getInstance reads it without synchronisation.
     */
    private static LicenseApiManager instance;
    private OkHttpClient httpClient;

    @NonNull
    public static LicenseApiManager getInstance()
    {
        // Failing fast here makes a missing init call visible at the first use rather than as a
        // later null dereference.
        if (instance == null)
        {
            throw new IllegalStateException("You need to initialize LicenseApiManager first in your Application class");
        }

        return instance;
    }

    /**
     * A second call with a different client is silently ignored because instance is already set.
     */
    public static void init(@NonNull final OkHttpClient client)
    {
        if (instance == null)
        {
            instance = new LicenseApiManager(client);
        }
    }

    private LicenseApiManager(final OkHttpClient client)
    {
        this.httpClient = client;
    }

    /**
     * Nothing is sent until subscription, and every new subscriber triggers a fresh request to
     * url.
     */
    public Observable<Boolean> getLicense(@NonNull final String url)
    {
        return Observable.create(new Observable.OnSubscribe<Boolean>()
        {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber)
            {
                // Events are only delivered while the subscriber is still subscribed; this check
                // repeats before each emission.
                if (!subscriber.isUnsubscribed())
                {
                    subscriber.onStart();
                }

                final Request request = new Request.Builder()
                        .url(url)
                        .build();

                Response response = null;

                try
                {
                    // execute blocks until headers arrive; the body is never read, only the fact
                    // that a response came back is reported.
                    response = httpClient.newCall(request).execute();

                    // Emits exactly one true followed by completion, so downstream code cannot
                    // tell a 200 from an error status.
                    if (!subscriber.isUnsubscribed())
                    {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                }
                catch (IOException e)
                {
                    if (!subscriber.isUnsubscribed())
                    {
                        subscriber.onError(e);
                    }
                }
                finally
                {
                    // Closing releases the connection even though the body was unused; response
                    // stays null when execute threw.
                    if (response != null)
                    {
                        response.close();
                    }
                }
            }
        });
    }
}
