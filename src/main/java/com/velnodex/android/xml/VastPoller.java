/*
 * Polls a VAST URL, parses each successful response into a VastPayload, and tells listeners only
 * when the parsed payload differs from the last one sent. A UrlPoller fetches the URL and hands
 * each response to onSessionStateChange. While the poller is running, that method first schedules
 * the next fetch, using the Retry-After header or a 10 second default, and then parses the
 * response. start and stop change mRunning under the object lock that the handler also takes, so
 * after stop no further fetches are scheduled.
 */
package com.velnodex.android.xml;

import com.velnodex.util.Constant;
import com.velnodex.android.hls.analytic.Session;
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

public class VastPoller implements EventSource<VastPayload>
{
	private EventSourceImpl<VastPayload> mEventSourceDelegate;
	/**
	 * Fallback delay in seconds, used after a non-200 response or when Retry-After is missing or
	 * not a number.
	 */
	private static double POLL_SECS = 10;
	private static double SECS_TO_MILLIS = 1000;

	private UrlPoller mUrlPoller;
	private boolean mRunning;
	private Session.SessionProperties mProperties;
	private boolean mPrefetchStatics;
	private boolean mPrefetchIFrames;
	/**
	 * Last payload passed to listeners; each new parse is compared with it so unchanged content is
	 * not sent again.
	 */
	private VastPayload mLastVastResponse;
	private boolean mPrefetchVPAID;

	/**
	 * Constructor taking the current config Url & retrieval instructions
	 */
	public VastPoller(String inUrl, boolean prefetchStatics, boolean prefetchIFrames, boolean prefetchVPAID, Session.SessionProperties inProperties) {
		mEventSourceDelegate = new EventSourceImpl<VastPayload>();
		mPrefetchStatics = prefetchStatics;
		mPrefetchIFrames = prefetchIFrames;
		mPrefetchVPAID = prefetchVPAID;
		mProperties = inProperties;

		initialiseUrlPoller(inUrl);
	}

	@Override
	public void addAllListeners(Collection<EventListener<VastPayload>> inListeners) {
		mEventSourceDelegate.addAllListeners(inListeners);
	}

	@Override
	public void addListener(EventListener<VastPayload> inListener) {
		mEventSourceDelegate.addListener(inListener);
	}

	private void initialiseUrlPoller(String inUrl) {

		YoLog.d(256, Constant.getLogTag(), "(VAST) Poller initialising with url: " + inUrl);

		mUrlPoller = new UrlPoller(inUrl, true);

		EventListener<YoHttpResponse> responseListener = new EventListener<YoHttpResponse>() {
			@Override
			public void handle(Event<YoHttpResponse> inEvent) {
				onSessionStateChange(inEvent.getPayload());
			}
		};
		mUrlPoller.addListener(responseListener);
	}

	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * The next poll is scheduled before parsing, so polling continues even when parsing fails or
	 * returns null.
	 */
	private void onSessionStateChange(YoHttpResponse inResponse) {
		String reason = "";

		Long ts = System.currentTimeMillis() / 1000;
		YoLog.d(4, Constant.getLogTag(), "VAST content returned at: " + ts.toString());

		synchronized (this) {
			if (mRunning) {
				// A failed fetch is retried after 10 s, and returning here skips parsing entirely.
				if (inResponse.getStatus() != HttpURLConnection.HTTP_OK) {

					YoLog.d(4, Constant.getLogTag(), "(VAST) Poll failed, poll again in: " + POLL_SECS + " secs");
					mUrlPoller.pollDelayed((int) (POLL_SECS * SECS_TO_MILLIS));

					return;
				}

				String retryValue = null;
				Map<String, String> headers = inResponse.getHeaders();
				if (headers != null) {
					retryValue = headers.get("Retry-After");
				}
				double nextCallSecs = POLL_SECS;
				try {
					// Retry-After is read as a number of seconds: "30" gives 30 * 1000 = 30000 ms
					// and "2.5" gives 2500 ms. A non-numeric value such as an HTTP date throws
					// NumberFormatException and falls back to 10 s.
					nextCallSecs = retryValue == null ? POLL_SECS : Double.valueOf(retryValue);
				}
				catch (NumberFormatException e) {
					nextCallSecs = POLL_SECS;
				}
				mUrlPoller.pollDelayed((int) (nextCallSecs * SECS_TO_MILLIS));

				reason = ", poll again in: " + nextCallSecs + " secs";
			}
		}

		// Also reached when the poller is stopped and the block above did nothing; a non-200
		// response is then dropped without parsing.
		if (inResponse.getStatus() != HttpURLConnection.HTTP_OK) {
			return;
		}

		// xml parser
		YoLog.d(8, Constant.getLogTag(), "VAST data: " + new String(inResponse.getContent()));

		VastPayload payload = VastParser.parse(inResponse.getContent(), mPrefetchStatics, mPrefetchIFrames, mPrefetchVPAID, mProperties);

		// Clearing the last payload means the next non-null payload is always sent, since
		// equals(null) returns false under the equals contract.
		if (payload == null) {
			mLastVastResponse = null;
			YoLog.d(4, Constant.getLogTag(), "(VAST) Poll complete, no VAST data" + reason);

		} else if (!payload.equals(mLastVastResponse)) {
			mLastVastResponse = payload;
			YoLog.d(4, Constant.getLogTag(), "(VAST) Poll complete, new VAST data" + reason);
			mEventSourceDelegate.notify(payload);

		} else {
			YoLog.d(4, Constant.getLogTag(), "(VAST) Poll complete, VAST content unchanged" + reason);
		}
	}

	@Override
	public void removeAllListeners() {
		mEventSourceDelegate.removeAllListeners();
	}

	@Override
	public void removeListener(EventListener<VastPayload> inListener) {
		mEventSourceDelegate.removeListener(inListener);
	}

	public void shutdown() {
		stop();
		// Clean-up
		mUrlPoller.shutdown();
		YoLog.d(256, Constant.getLogTag(), "(VAST) Poller shutdown");
	}

	/**
	 * Start the polling of the url
	 */
	public synchronized void start() {
		// A second start while running is ignored, so only one chain of polls exists.
		if (mRunning) {
			return;
		}

		mRunning = true;
		mUrlPoller.poll();

		YoLog.d(256, Constant.getLogTag(), "(VAST) Poller started");
	}

	public synchronized void stop() {
		if (!mRunning) {
			return;
		}

		// stop polling
		mUrlPoller.cancelAllPolls();

		// Once this is false, a response handled later does not schedule another poll.
		mRunning = false;

		YoLog.d(256, Constant.getLogTag(), "(VAST) Poller stopped");
	}
}
