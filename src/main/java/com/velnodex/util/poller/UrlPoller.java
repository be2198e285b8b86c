package com.velnodex.util.poller;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSource;
import com.velnodex.util.event.EventSourceImpl;
import com.velnodex.util.net.HttpUtils;
import com.velnodex.util.net.YoHttpRequest;
import com.velnodex.util.net.YoHttpResponse;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Object that can be used to poll a URL repeatedly or once. This will issue HTTP requests each time.
 */
public class UrlPoller implements EventSource<YoHttpResponse>
{
    private EventSourceImpl<YoHttpResponse> mEventSourceDelegate;
    /**
     * A single thread means polls never overlap and run one after another.
     */
    private ScheduledExecutorService mExecutor;
    private Future<?> mRegularFuture;
    private Future<?> mIrregularFuture;
    private String mPollUrl;
    private String mUserAgent;
    /**
     * Starts as null. Arrays.equals(null, null) is true, so when change-only mode is on, a first
     * poll that yields no content notifies nobody.
     */
    private byte[] mLastContent;
    private boolean mNotifyOnNoChange;
    private boolean mAcceptGzip;

    /**
     * Create a new UrlPoller for the specified URL.
     * Downstream observers will only be notified if the content has changed.
     *
     * @param url URL to poll
     */
    public UrlPoller(String url)
    {
        mEventSourceDelegate = new EventSourceImpl<YoHttpResponse>();
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        mPollUrl = url;
    }

    /**
     * Create a new UrlPoller for the specified URL. The specified user agent will be used for all requests made.
     * Downstream observers will only be notified if the content has changed.
     *
     * @param url           URL to poll
     * @param userAgent     user agent to use in the request
     */
    public UrlPoller(String url, String userAgent)
    {
        this(url);
        mUserAgent = userAgent;
    }

    /**
     * Create a new UrlPoller for the specified URL.
     *
     * @param url               URL to poll.
     * @param notifyOnNoChange  if true, downstream observers will be notified every time the URL is polled. If
     *                          false, downstream observers will only be notified if the content has changed.
     */
    public UrlPoller(String url, boolean notifyOnNoChange)
    {
        this(url);
        mNotifyOnNoChange = notifyOnNoChange;
    }

    /**
     * Create a new UrlPoller for the specified URL.
     *
     * @param url               URL to poll.
     * @param notifyOnNoChange  if true, downstream observers will be notified every time the URL is polled. If
     *                          false, downstream observers will only be notified if the content has changed.
     * @param acceptGzip        if true, this will include an Accept-Encoding: gzip header in each request sent.
     */
    public UrlPoller(String url, boolean notifyOnNoChange, boolean acceptGzip)
    {
        this(url);
        mNotifyOnNoChange = notifyOnNoChange;
        mAcceptGzip = acceptGzip;
    }

    /**
     * Create a new UrlPoller for the specified URL. The specified user agent will be used for all requests made.
     *
     * @param url               URL to poll.
     * @param userAgent         user agent to use in the request.
     * @param notifyOnNoChange  if true, downstream observers will be notified every time the URL is polled. If
     *                          false, downstream observers will only be notified if the content has changed.
     */
    public UrlPoller(String url, String userAgent, boolean notifyOnNoChange)
    {
        this(url, userAgent);
        mNotifyOnNoChange = notifyOnNoChange;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAllListeners(Collection<EventListener<YoHttpResponse>> listeners)
    {
        mEventSourceDelegate.addAllListeners(listeners);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener(EventListener<YoHttpResponse> listener)
    {
        mEventSourceDelegate.addListener(listener);
    }

    /**
     * Cancel any scheduled repeated or delayed polls for this UrlPoller.
     */
    public synchronized void cancelAllPolls()
    {
        if (mRegularFuture != null)
        {
            // cancel(false) lets a poll that is already running finish, and it may still notify
            // listeners.
            mRegularFuture.cancel(false);
            mRegularFuture = null;
        }

        if (mIrregularFuture != null)
        {
            mIrregularFuture.cancel(false);
            mIrregularFuture = null;
        }
    }

    /**
     * Stop/Cancel repeating actions for this UrlPoller.
     */
    public synchronized void cancelPollRepeat()
    {
        if (mRegularFuture == null)
        {
            YoLog.w(Constant.getLogTag(), "No repeated poll, request ignored");
            return;
        }
        mRegularFuture.cancel(false);
        mRegularFuture = null;
    }

    public String getPollUrl()
    {
        return mPollUrl;
    }

    String getUserAgent()
    {
        return mUserAgent;
    }

    /**
     * Executes a HTTP GET request to the specified URL once.
     */
    public synchronized void poll()
    {
        // One-off polls are not tracked, so cancelAllPolls cannot stop them.
        mExecutor.execute(new PollTask());
    }

    /**
     * Executes a HTTP GET request to the specified URL, using the provided initial delay.
     */
    public synchronized void pollDelayed(int delay)
    {
        // Only one delayed poll may be pending. The delayed PollTask clears this when it starts, so a
        // new delayed poll can be scheduled once one begins.
        if (mIrregularFuture != null)
        {
            YoLog.w(Constant.getLogTag(), "Poll already scheduled, request ignored");
            return;
        }
        PollTask task = new PollTask();
        task.mDelayed = true;
        mIrregularFuture = mExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Executes a HTTP GET request to the specified URL, using the provided initial delay and period.
     * The repetition continues indefinitely until {@link com.velnodex.util.poller.UrlPoller#cancelAllPolls()} or
     * {@link com.velnodex.util.poller.UrlPoller#cancelPollRepeat()} is called.
     */
    public synchronized void pollRepeated(int delay, int interval)
    {
        if (mRegularFuture != null)
        {
            YoLog.w(Constant.getLogTag(), "Already polling repeatedly, request ignored");
            return;
        }
        // At a fixed rate on one thread, a run that overruns delays the next one instead of
        // overlapping with it.
        mRegularFuture = mExecutor.scheduleAtFixedRate(new PollTask(), delay, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeAllListeners()
    {
        mEventSourceDelegate.removeAllListeners();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListener(EventListener<YoHttpResponse> listener)
    {
        mEventSourceDelegate.removeListener(listener);
    }

    /**
     * Stop and shutdown this UrlPoller. This will cancel all polls, remove all listeners. Once this
     * is called, this object cannot be reused.
     */
    public synchronized void shutdown()
    {
        // Listeners are removed first, so a poll still in flight after cancellation notifies
        // nobody.
        removeAllListeners();
        cancelAllPolls();
        mExecutor.shutdown();
        mExecutor = null;
        YoLog.d(256, Constant.getLogTag(), "Poller shutdown");
    }

    /**
     * Each run builds a fresh request, so it gets a new client, which getAll closes.
     */
    class PollTask implements Runnable
    {
        private boolean mDelayed;

        private PollTask()
        {
        }

        @Override
        public void run()
        {
            try
            {
                YoLog.d(4, Constant.getLogTag(), "Poll commencing for URL: " + mPollUrl);
                if (mDelayed)
                {
                    synchronized (UrlPoller.this)
                    {
                        mIrregularFuture = null;
                    }
                }

                YoHttpRequest request = new YoHttpRequest(mPollUrl, mUserAgent);
                if (mAcceptGzip)
                {
                    request.addHeader("Accept-Encoding", "gzip");
                }
                YoHttpResponse response = new YoHttpResponse();

                HttpUtils.getAll(request, response);

                // A non-200 status is only logged. Listeners still receive the response and must
                // check its status themselves.
                if (response.getStatus() != HttpURLConnection.HTTP_OK)
                {
                    YoLog.w(Constant.getLogTag(), "Failed to read location ]" + mPollUrl + "[");
                }

                if (!mNotifyOnNoChange)
                {
                    byte[] content = response.getContent();
                    // The comparison covers the full body. A failed poll yields null content, so a
                    // failure after a success counts as a change, while repeated failures notify
                    // only once.
                    if (Arrays.equals(content, mLastContent))
                    {
                        YoLog.d(4, Constant.getLogTag(), "Poll complete, content unchanged");
                        return;
                    }
                    mLastContent = content;
                }

                mEventSourceDelegate.notify(response);
            }
            catch (Throwable t)
            {
                // Everything is caught here, because an exception escaping run() would silently
                // end a scheduleAtFixedRate repetition.
                YoLog.e(Constant.getLogTag(), "Poll failed", t);
            }
        }
    }

}
