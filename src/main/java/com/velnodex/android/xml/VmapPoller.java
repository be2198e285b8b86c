/*
 * Polls a VMAP URL, parses each response with VmapParser, and passes a new VmapPayload to
 * listeners only when its raw text differs from the last one sent. The UrlPoller sends every fetch
 * result to onSessionStateChange. While the poller is running, that method schedules the next
 * fetch from Retry-After or a 10 second default before parsing. start, startDelayed and stop
 * change mRunning under the object lock that the handler also takes, and shutdown stops polling
 * before shutting the UrlPoller down.
 */
package com.velnodex.android.xml;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSource;
import com.velnodex.util.event.EventSourceImpl;
import com.velnodex.util.net.YoHttpResponse;
import com.velnodex.util.poller.UrlPoller;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Map;

public class VmapPoller implements EventSource<VmapPayload>
{
	private EventSourceImpl<VmapPayload> mEventSourceDelegate;
	/**
	 * Default delay in seconds between polls, also used after a failed fetch.
	 */
	private static double POLL_SECS = 10;
	private static double SECS_TO_MILLIS = 1000;

	private UrlPoller mUrlPoller;
	private boolean mRunning;
	/**
	 * Compared by raw VMAP text through VmapPayload.equals, and set to null after any parse that
	 * returns nothing.
	 */
	private VmapPayload mLastVmapResponse;

	public VmapPoller(String inUrl)
	{
		mEventSourceDelegate = new EventSourceImpl<VmapPayload>();

		initialiseUrlPoller(inUrl);
	}

	@Override
	public void addAllListeners(Collection<EventListener<VmapPayload>> inListeners)
	{
		mEventSourceDelegate.addAllListeners(inListeners);
	}

	@Override
	public void addListener(EventListener<VmapPayload> inListener)
	{
		mEventSourceDelegate.addListener(inListener);
	}

	private void initialiseUrlPoller(String inUrl)
	{
		mUrlPoller = new UrlPoller(inUrl, true);
		YoLog.d(256, Constant.getLogTag(), "(VMAP) Poller initialising with url: " + inUrl);

		EventListener<YoHttpResponse> responseListener = new EventListener<YoHttpResponse>()
		{

			@Override
			public void handle(Event<YoHttpResponse> inEvent)
			{
				onSessionStateChange(inEvent.getPayload());
			}
		};
		mUrlPoller.addListener(responseListener);
	}
	
	public boolean isRunning()
	{
		return mRunning;
	}

	/**
	 * Scheduling happens before parsing, so polling continues even when the document is rejected
	 * or cannot be parsed.
	 */
	private void onSessionStateChange(YoHttpResponse inResponse)
	{
		String reason = "";
		
		Long ts = System.currentTimeMillis() / 1000;
		YoLog.d(4, Constant.getLogTag(), "VMAP content returned at: " + ts.toString());
		
		synchronized (this)
		{
			if (mRunning)
			{
				// A non-200 response while running is retried after 10 s and never parsed.
				if (inResponse.getStatus() != HttpURLConnection.HTTP_OK)
				{
					YoLog.d(4, Constant.getLogTag(), "(VMAP) Poll failed, poll again in: " + POLL_SECS + " secs");
					mUrlPoller.pollDelayed((int) (POLL_SECS * SECS_TO_MILLIS));
					return;
				}

				String retryValue = null;
				Map<String, String> headers = inResponse.getHeaders();
				if (headers != null)
				{
					retryValue = headers.get("Retry-After");
				}
				double nextCallSecs = POLL_SECS;
				try
				{
					// For example, a Retry-After of "5" schedules 5000 ms, while a value that is
					// not a number falls back to 10 s.
					nextCallSecs = retryValue == null ? POLL_SECS : Double.valueOf(retryValue);
				}
				catch (NumberFormatException e)
				{
					nextCallSecs = POLL_SECS;
				}
				mUrlPoller.pollDelayed((int) (nextCallSecs * SECS_TO_MILLIS));

				reason = ", poll again in: " + nextCallSecs + " secs";
			}
		}
		// xml parser
		YoLog.d(8, Constant.getLogTag(), "VMAP data: " + new String(inResponse.getContent()));

		VmapPayload payload = VmapParser.parse(inResponse.getContent());

		// A null result clears the last payload, so the next valid document is sent even if its
		// text matches the one before.
		if (payload == null)
		{
			mLastVmapResponse = null;
			YoLog.d(4, Constant.getLogTag(), "(VMAP) Poll complete, no VMAP data" + reason);
		}
		else if (!payload.equals(mLastVmapResponse))
		{
			// Reached only when the raw text differs from the last document sent, or when nothing
			// has been sent yet.
			mLastVmapResponse = payload;
			YoLog.d(4, Constant.getLogTag(), "(VMAP) Poll complete, new VMAP data " + reason);
			mEventSourceDelegate.notify(payload);
		}
		else
		{
			YoLog.d(4, Constant.getLogTag(), "(VMAP) Poll complete, VMAP content unchanged" +reason);
		}
	}

	@Override
	public void removeAllListeners()
	{
		mEventSourceDelegate.removeAllListeners();
	}

	@Override
	public void removeListener(EventListener<VmapPayload> inListener)
	{
		mEventSourceDelegate.removeListener(inListener);
	}

	public void shutdown()
	{
		stop();
		// Clean-up
		mUrlPoller.shutdown();
		YoLog.d(256, Constant.getLogTag(), "(VMAP) Poller shutdown");
	}

	/**
	 * Start the polling of the url
	 */
	public synchronized void start()
	{
		if (mRunning)
		{
			return;
		}

		mRunning = true;
		mUrlPoller.poll();

		YoLog.d(256, Constant.getLogTag(), "(VMAP) Poller started");
	}

	/**
	 * Start the polling of the url after a delay.
	 * 
	 * @param inDelayMillis delay before the first poll, in milliseconds
	 */
	public synchronized void startDelayed(int inDelayMillis)
	{
		// As with start, this is ignored while already running. The first fetch waits
		// inDelayMillis, and later ones follow the response timing.
		if (mRunning)
		{
			return;
		}

		mRunning = true;
		mUrlPoller.pollDelayed(inDelayMillis);

		YoLog.d(256, Constant.getLogTag(), "(VMAP) Poller delayed start (" + inDelayMillis + " milliseconds)");
	}

	public synchronized void stop()
	{
		if (!mRunning)
		{
			return;
		}

		// stop polling
		mUrlPoller.cancelAllPolls();

		// Pending polls are cancelled and this flag is cleared under the same lock, so a response
		// handled afterwards schedules nothing new.
		mRunning = false;

		YoLog.d(256, Constant.getLogTag(), "(VMAP) Poller stopped");
	}
}
