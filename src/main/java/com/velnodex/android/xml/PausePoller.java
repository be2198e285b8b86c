/*
 * Repeatedly requests a pause URL while started. start fires one poll, and each response handled
 * in onSessionStateChange schedules the next one, so the loop lasts only while mRunning is true.
 * stop cancels pending polls and clears the flag. shutdown also shuts down the underlying
 * UrlPoller.
 */
package com.velnodex.android.xml;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.YoHttpResponse;
import com.velnodex.util.poller.UrlPoller;

import java.util.Map;

public class PausePoller
{
    private UrlPoller mUrlPoller;
    /**
     * Default delay between polls in seconds, also used after a failed poll; 10 becomes a 10000 ms
     * delay.
     */
    private static double POLL_SECS = 10;
    private boolean mRunning;

    public PausePoller(String pauseUrl)
    {
        initialiseUrlPoller(pauseUrl);
    }

    private void initialiseUrlPoller(String pauseUrl)
    {
        mUrlPoller = new UrlPoller(pauseUrl, true, true);
        YoLog.d(256, Constant.getLogTag(), "(Pause) Poller initialising with url: " + pauseUrl);

        EventListener<YoHttpResponse> responseListener = new EventListener<YoHttpResponse>()
        {
            @Override
            public void handle(Event<YoHttpResponse> event)
            {
                onSessionStateChange(event.getPayload());
            }
        };

        mUrlPoller.addListener(responseListener);
    }

    public boolean isRunning()
    {
        return mRunning;
    }

    /**
     * Synchronized with start and stop, so a response that arrives after stop is ignored and
     * schedules nothing.
     */
    private synchronized void onSessionStateChange(YoHttpResponse response)
    {
        if (mRunning)
        {
            if (response.isFailed())
            {
                YoLog.d(4, Constant.getLogTag(), "(Pause) Poll failed, poll again in: " + POLL_SECS + " secs");
                mUrlPoller.pollDelayed((int) (POLL_SECS * 1000));
                return;
            }

            String retryAfter = null;
            // The Retry-After HTTP header, if present, gives the interval before the next poll
            Double nextCallSecs = POLL_SECS;

            Map<String, String> headers = response.getHeaders();
            // A missing header map or header keeps the 10-second default; Retry-After: 2.5 gives a
            // 2500 ms delay.
            retryAfter = headers == null ? null : headers.get("Retry-After");

            if (retryAfter != null)
            {
                try
                {
                    nextCallSecs = Double.valueOf(retryAfter);
                }
                catch (NumberFormatException e)
                {
                    // a value that is not a number of seconds keeps the default interval
                }
            }

            mUrlPoller.pollDelayed((int) (nextCallSecs * 1000));
            YoLog.d(4, Constant.getLogTag(), "(Pause) Poll again in: " + nextCallSecs + " secs");
        }
    }

    public void shutdown()
    {
        stop();
        mUrlPoller.shutdown();
        YoLog.d(256, Constant.getLogTag(), "(Pause) Poller shutdown");
    }

    public synchronized void start()
    {
        // Further calls while running fire no extra poll.
        if (!mRunning)
        {
            mRunning = true;
            mUrlPoller.poll();
            YoLog.d(256, Constant.getLogTag(), "(Pause) Poller started");
        }
    }

    public synchronized void stop()
    {
        if (mRunning)
        {
            mUrlPoller.cancelAllPolls();
            mRunning = false;

            YoLog.d(256, Constant.getLogTag(), "(Pause) Poller stopped");
        }
    }
}
