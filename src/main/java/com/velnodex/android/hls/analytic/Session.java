package com.velnodex.android.hls.analytic;

import android.text.TextUtils;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.hls.analytic.advert.Creative;
import com.velnodex.android.hls.analytic.advert.IndustryIcon;
import com.velnodex.android.hls.analytic.advert.TrackingReport;
import com.velnodex.android.hls.analytic.policy.PolicyHandler;
import com.velnodex.hls.player.PlaybackState;
import com.velnodex.hls.player.PlayerState;
import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSource;
import com.velnodex.util.net.HttpUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.http.client.CookieStore;

public abstract class Session implements PlaybackEvents, PlaybackPolicy
{
	/** Shared single-thread executor */
	static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	/** advertising session initialising or currently in an advert break */
	private boolean mInAdBreak;
	/**
	 * if true the advertising session has failed over to a secondary manifest URL & analytics will transpire from
	 * there.
	 */
	private boolean mIsFailover;
	/** represents the current break */
	private AdBreak mCurrentAdBreak;
	/** representation of the current advert */
	private Advert mCurrentAdvert;
	/** representation of the current player URL */
	private String mPlayerUrl;
	/** unique representation of the session */
	private String mSessionId;
	/** the Stream UID parsed from the hls manifest */
	private String mStreamId;
	/** the analytics URL parsed from the hls manifest */
	private String mAnalyticsUrl;
	/** the scheme portion of a URL */
	private String mScheme;
	/** the host node of a URL */
	private String mHostNode;
	/** the port number of a URL */
	private String mPort;
	/** the query string section of a URL */
	private String mQueryString;
	/** Executor used to schedule tracking pings; null once the session is shut down. */
	ScheduledExecutorService mExecutor;
	/** A list of AnalyticEventListener's */
	private final Collection<AnalyticEventListener> mListeners = new CopyOnWriteArraySet<AnalyticEventListener>();
	/** A list of servable ad breaks; a servable adbreak will contain at least one advert. */
	List<AdBreak> mAdBreaks;
	/** the current playback state of the player */
	private PlaybackState mPlaybackState;
	/** is the player currently buffering content */
	private boolean mPlaybackBuffering;
	/** configuration items for a Session */
	private final SessionProperties mSessionProperties;
	/** the current playhead position */
	private long mPlayhead;
	/** Suppress a series of analytic tracking events. */
	private boolean mSuppressReports;
	/** Analytic tracking events that would have been sent, but were suppressed while mSuppressReports == true. */
	private ArrayList<TrackingReport> mSuppressedReports;
	/** the (advertising session) state */
	private State mState;
	private EventSource<PlayerState> mPlayerEventSource;
	private EventListener<PlayerState> mPlayerEventListener;
	PolicyHandler mPolicyHandler;

	/**
	 * State represents the retrieval and interpretation of the hls metadata.
	 */
	public enum State
	{
		/**
		 * session has set up (synchronously) & all hls metadata is now available - for example: analtyics url, stream
		 * uid etc; this does not imply that a session is fully initialised as asynchronous analtyics is commencing.
		 */
		INITIALISED,
		/**
		 * retrieved metadata indicates that no analytics is available. This can occur in two ways: where a manifest
		 * returns 404 or where survey items do not carry analytic identifiers.
		 */
		NO_ANALYTICS,
		/** Session has not yet been initialised. */
		NOT_INITIALISED,
		/**
		 * Live stream has been initialised but the playhead position is not available yet to avoid a LiveSub UI
		 * appearing prematurely.
		 */
		INITIALISED_NO_PAUSE
	};

	/**
	 * A PlaybackMode represents those life cycle states an advertising session will go through.
	 */
	public static enum PlaybackMode
	{
		/** Live: a new (live playback) advertising session has been established */
		LIVE,
		/** Live: the advertising session has paused (in order to start playing Live Sub) */
		LIVEPAUSE,
		/** VOD: a plain (nonlinear) advertising session has been established */
		NONLINEAR,
		/**
		 * VOD: a (nonlinear) advertising session has been established; and is capable of before restarting
		 * from the initial (starting) segment/stream.
		 */
		NONLINEARSTARTOVER
	};

	/**
	 * A configuration object. Example usage:
	 * 
	 * <pre>
	 * <code>
	 * 
	 * Session.SessionProperties properties = new Session.SessionProperties( fPlayerUrl )
	 * 		.connectTimeout( fTimeoutConn )
	 * 		.readTimeout( fTimeoutRead )
	 * 		.userAgent( fUserAgent )
	 * 		.csmUrlPatterns( fPattern );
	 * </code>
	 * </pre>
	 */
	public static class SessionProperties
	{
		private String mPrimaryUrl;

		private String mSecondaryUrl;

		private int mTargetDuration;

		private int mConnectTimeout;

		private int mReadTimeout;

		private String mUserAgent;

		private List<Pattern> mCsmUrlPatterns;

		protected SessionProperties( final SessionProperties copy )
		{
			// These defaults are overwritten by the copied values below.
			this.mTargetDuration = 11000;
			this.mConnectTimeout = 2000;
			this.mReadTimeout = 2000;

			this.mPrimaryUrl = copy.getPrimaryUrl();
			this.mSecondaryUrl = copy.getSecondaryUrl();
			this.mTargetDuration = copy.getTargetDuration();
			this.mConnectTimeout = copy.getConnectTimeout();
			this.mReadTimeout = copy.getReadTimeout();
			this.mUserAgent = copy.getUserAgent();
			if ( copy.getCsmUrlPatterns() != null )
			{
				// The copy holds a read-only view of the source's list, not a separate list.
				this.mCsmUrlPatterns = Collections.unmodifiableList( copy.getCsmUrlPatterns() );
			}
		}

		public SessionProperties( String playerUrl )
		{
			this.mTargetDuration = 11000;
			this.mConnectTimeout = 2000;
			this.mReadTimeout = 2000;
			this.mPrimaryUrl = playerUrl;
		}

		public SessionProperties primaryUrl( String playerUrl )
		{
			this.mPrimaryUrl = playerUrl;
			return this;
		}

		public SessionProperties secondaryUrl( String url )
		{
			this.mSecondaryUrl = url;
			return this;
		}

		public SessionProperties targetDuration( int targetDuration )
		{
			this.mTargetDuration = targetDuration;
			return this;
		}

		public SessionProperties connectTimeout( int connectTimeout )
		{
			this.mConnectTimeout = connectTimeout;
			return this;
		}

		public SessionProperties readTimeout( int readTimeout )
		{
			this.mReadTimeout = readTimeout;
			return this;
		}

		public SessionProperties userAgent( String userAgent )
		{
			this.mUserAgent = userAgent;
			return this;
		}

		public SessionProperties csmUrlPatterns( String... patterns )
		{
			// A null array leaves any patterns already set untouched.
			if ( patterns == null )
			{
				return this;
			}
			List<Pattern> csmUrlPatterns = new ArrayList<Pattern>();
			for ( String pattern : patterns )
			{
				// Patterns are compiled here, so an invalid expression throws when the properties
				// are built. Each call replaces the previous patterns; a call with no arguments
				// leaves an empty list, so only the host check applies.
				csmUrlPatterns.add( Pattern.compile( pattern ) );
			}
			this.mCsmUrlPatterns = Collections.unmodifiableList( csmUrlPatterns );
			return this;
		}

		public SessionProperties addDebugFlags( int debugFlags )
		{
			// The debug flags are process-wide and apply as soon as this builder call runs. They
			// affect every session, not just the one built from these properties.
			YoLog.DEBUG_FLAGS |= debugFlags;
			return this;
		}

		public SessionProperties debugFlags( int debugFlags )
		{
			YoLog.DEBUG_FLAGS = debugFlags;
			return this;
		}

		public String getPrimaryUrl()
		{
			return this.mPrimaryUrl;
		}

		String getSecondaryUrl()
		{
			return this.mSecondaryUrl;
		}

		protected Integer getTargetDuration()
		{
			return this.mTargetDuration;
		}

		protected int getConnectTimeout()
		{
			return this.mConnectTimeout;
		}

		protected Integer getReadTimeout()
		{
			return this.mReadTimeout;
		}

		protected List<Pattern> getCsmUrlPatterns()
		{
			return this.mCsmUrlPatterns;
		}

		public String getUserAgent()
		{
			return this.mUserAgent;
		}
	}

	/**
	 * Creates a new concrete Session instance. This session gives access to the analytic tracking calls within the
	 * hls manifest & allows a simple way of managing them.
	 * 
	 * @param sessionProperties
	 *            SDK configuration properties
	 */
	public Session( final SessionProperties sessionProperties )
	{
		// Each session owns its scheduled executor, and shutdown() stops it. The single thread
		// keeps pings in the order they were scheduled.
		mExecutor = Executors.newSingleThreadScheduledExecutor();
		/** A list of servable ad breaks; a servable adbreak will contain at least one advert. */
		mAdBreaks = Collections.synchronizedList( new ArrayList<AdBreak>() );
		/** the current playback state of the player */
		mPlaybackState = PlaybackState.INITIALISING;
		/** is the player currently buffering content */
		mPlaybackBuffering = false;
		/** the current playhead position */
		mPlayhead = 0;
		mIsFailover = false;
		/** Session has not yet been initialised. */
		mState = State.NOT_INITIALISED;
		// With no policy handler, every can* check answers true.
		mPolicyHandler = null;

		/** Suppress a series of analytic tracking events. */
		this.mSuppressReports = false;
		/** Analytic tracking events that would have been sent, but were suppressed while mSuppressReports == true. */
		this.mSuppressedReports = new ArrayList<TrackingReport>();

		YoLog.d( 256, Constant.getLogTag(), "SDK version: 1.6.3" );

		// set SDK configuration properties
		this.mSessionProperties = sessionProperties;
	}

	/**
	 * Register for Analytic Events
	 * 
	 * @param listener
	 *            AnalyticEventListener
	 */
	public void addAnalyticListener( final AnalyticEventListener listener )
	{
		/** Register an AnalyticEventListener */
		this.mListeners.add( listener );
	}

	/**
	 * All tracking reports from the beginning of the advert's tracking schedule up to the provided offset will be
	 * notified.
	 * 
	 * @param offset
	 *            : the offset up to which reports are fired
	 */
	void fireAllDueTrackingReports( long offset )
	{
		Advert advert = this.mCurrentAdvert;

		if ( advert != null )
		{
			YoLog.d( 16, Constant.getLogTag(), "Firing due tracking for advert: " + advert.getId()
					+ " at: " + offset );

			Map<Integer, String> schedule = advert.getTrackingSchedule();
			for ( final Map.Entry<Integer, String> schedEntry : schedule.entrySet() )
			{
				// small tolerance ahead of the offset
				if ( ( offset + 10 ) >= schedEntry.getKey() )
				{
					List<TrackingReport> reports = advert.getTrackingReports( schedEntry.getValue() );
					YoLog.d( 16, Constant.getLogTag(), "Tracking Reports retrieved: "
							+ reports.size() );

					// Issue schedule tracking
					for ( final TrackingReport report : reports )
					{
						scheduleTrackingReport( this.mCurrentAdvert, report );
					}
				}
			}

			YoLog.d( 16, Constant.getLogTag(), "Due tracking fired for advert: " + advert.getId()
					+ " at: " + offset );
		}
	}

	/**
	 * Fires an impression for the current advert
	 * 
	 */
	void fireImpressionReport()
	{
		Advert advert = this.mCurrentAdvert;

		if ( advert != null )
		{
			TrackingReport impressions = advert.getImpressions();

			scheduleTrackingReport( advert, impressions );
		}
	}

	/**
	 * Finds and fires the appropriate linear report
	 * 
	 * @param reportType
	 *            of the report to fire
	 */
	private void fireLinearReport( final String reportType )
	{
		Advert advert = this.mCurrentAdvert;

		if ( advert != null && !TextUtils.isEmpty( reportType ) )
		{
			TrackingReport report = null;
			// Click reports are built fresh from the click URLs on every call and so are never
			// deactivated. Every click-through reports again. With no click URLs nothing is sent.
			if ( reportType.equalsIgnoreCase( "ClickTracking" ) )
			{
				final List<String> clickTrackings = advert.getLinearCreative().getVideoClicks().getClicktrackings();
				if ( !clickTrackings.isEmpty() )
				{
					report = new TrackingReport( reportType, advert.getIdentifier(), clickTrackings );
				}
			}
			else
			{
				report = advert.getLinearTrackingReport( reportType );
			}

			if ( report != null )
			{
				// Issue schedule tracking
				scheduleTrackingReport( advert, report );
			}
		}
	}

	/**
	 * Finds and notifies the appropriate non-linear report
	 * 
	 * @param reportType
	 *            of the report to fire
	 */
	private void fireNonLinearReports( final String reportType, final String creativeId )
	{
		Advert advert = this.mCurrentAdvert;

		if ( advert != null && !TextUtils.isEmpty( reportType ) )
		{
			List<TrackingReport> reports = new ArrayList<TrackingReport>();

			// A creative id with no matching non-linear creative yields no reports. Type names are
			// compared ignoring case.
			if ( reportType.equalsIgnoreCase( "NonLinearClickTracking" ) )
			{
				Creative creative = advert.getNonLinearCreative( creativeId );
				if ( creative != null )
				{
					final List<String> clickTrackings = creative.getVideoClicks().getClicktrackings();
					if ( !clickTrackings.isEmpty() )
					{
						reports.add( new TrackingReport( reportType, advert.getIdentifier(), clickTrackings ) );
					}
				}
			}
			else
			{
				reports = advert.getNonLinearTrackingReports( reportType, creativeId );
			}

			// Issue schedule tracking
			for ( TrackingReport report : reports )
			{
				scheduleTrackingReport( advert, report );
			}
		}
	}

	private void fireIconReports( final String eventType, final int icon )
	{
		Advert advert = this.mCurrentAdvert;

		if ( advert == null || TextUtils.isEmpty( eventType ) )
		{
			return;
		}

		List<IndustryIcon> icons = advert.getLinearCreative().getIndustryIcons();

		// An index at or above the icon count is ignored. Event types other than the two below
		// produce no report.
		if ( icon < icons.size() )
		{
			List<String> urls = null;

			if ( eventType.equalsIgnoreCase( "IconClickTracking" ) )
			{
				urls = icons.get( icon ).getVideoClicks().getClicktrackings();
			}
			else if ( eventType.equalsIgnoreCase( "IconViewTracking" ) )
			{
				urls = icons.get( icon ).getViewTrackings();
			}
			// Reports with no URLs are not scheduled. For the two click paths that means no
			// listener callbacks either.
			if ( urls != null && !urls.isEmpty() )
			{
				scheduleTrackingReport( advert, new TrackingReport( eventType, advert.getIdentifier(), urls ) );
			}
		}

	}

	/**
	 * Gets the analytics URL extrapolated from the manifest
	 * 
	 * @return The analytics URL extrapolated from the manifest
	 */
	String getAnalyticsUrl()
	{
		return mAnalyticsUrl;
	}

	public CookieStore getCookieStore()
	{
		return HttpUtils.COOKIE_STORE;
	}

	/**
	 * Get the current break.
	 * 
	 * @return AdBreak The current break
	 */
	public synchronized AdBreak getCurrentAdBreak()
	{
		return this.mCurrentAdBreak;
	}

	/**
	 * Gets the current advert of the break
	 * 
	 * @return Advert The current advert of the break
	 */
	synchronized Advert getCurrentAdvert()
	{
		return this.mCurrentAdvert;
	}

	/**
	 * Retrieve the list of all of the registered AnalyticEventListener's.
	 * 
	 * @param reportType
	 *            Event {@link TrackingReport} type
	 * @return a List of AnalyticEventListener's - an empty list is returned if there are no listeners registered or if
	 *         the reportType supplied is empty
	 */
	List<AnalyticEventListener> getListeners( final String reportType )
	{
		/** early out for empty string */
		if ( TextUtils.isEmpty( reportType ) )
		{
			return Collections.emptyList();
		}
		// if quiet mode reports are not dispatched apart from advertstart/advertend
		else if ( this.mSuppressReports )
		{
			// While suppressed, each advertstart throws away the reports kept so far. Only reports
			// since the latest advert start are returned on unsuppress.
			if ( reportType.equalsIgnoreCase( "advertstart" ) )
			{
				this.mSuppressedReports.clear();
				YoLog.d( 16, Constant.getLogTag(), "Cleared suppressed list (" + reportType + ")" );
			}

			// advertstart and advertend still reach listeners while suppressed. Every other type
			// gets an empty collection.
			if ( !reportType.equalsIgnoreCase( "advertstart" )
					&& !reportType.equalsIgnoreCase( "advertend" ) )
			{
				YoLog.d( 16, Constant.getLogTag(), "Reports suppressed, return empty list ("
						+ reportType + ")" );

				return Collections.emptyList();
			}
		}

		return new ArrayList<AnalyticEventListener>( this.mListeners );
	}

	/**
	 * Gets the hostNode extrapolated from the manifest
	 * 
	 * @return The HostNode extrapolated from the manifest
	 */
	String getHostNode()
	{
		return this.mHostNode;
	}

	/**
	 * the current playback state of the player
	 * 
	 * @return playback state for the media that was originally supplied
	 */
	public PlaybackState getPlaybackState()
	{
		return this.mPlaybackState;
	}

	/**
	 * Gets the player URL
	 * 
	 * @return The player URL supplied to the library
	 */
	public String getPlayerUrl()
	{
		return this.mPlayerUrl;
	}

	/**
	 * Gets the time position which has been processed by the player at the current moment in time
	 * 
	 * @return The current time position as processed by the player
	 */
	long getPlayhead()
	{
		return this.mPlayhead;
	}

	/**
	 * Gets the port extrapolated from the manifest
	 * 
	 * @return The port extrapolated from the manifest
	 */
	String getPort()
	{
		return this.mPort;
	}

	/**
	 * Gets the query string extrapolated from the manifest
	 * 
	 * @return The query string extrapolated from the manifest
	 */
	String getQueryString()
	{
		return this.mQueryString;
	}

	/**
	 * Returns the playback mode associated with this session. A playback mode will either return values;
	 * LIVE,LIVEPAUSE,NONLINEAR & NONLINEARSTARTOVER.
	 * 
	 * @return the playback mode which can be LIVE, LIVEPAUSE, NONLINEAR OR NONLINEARSTARTOVER
	 */
	abstract PlaybackMode getPlaybackMode();

	/**
	 * Gets the scheme extrapolated from the manifest
	 * 
	 * @return The scheme extrapolated from the manifest
	 */
	String getScheme()
	{
		return this.mScheme;
	}

	/**
	 * Gets the sessionId relating to the player URL
	 * 
	 * @return The sessionId relating to the player URL
	 */
	String getSessionId()
	{
		return this.mSessionId;
	}

	/**
	 * Gets the SessionProperties associated with this session.
	 * 
	 * @return session properties
	 */
	SessionProperties getSessionProperties()
	{
		return this.mSessionProperties;
	}

	/**
	 * Get the current (advertising session) state.
	 * 
	 * @return the session state; please refer to the type for more details.
	 */
	public State getState()
	{
		return this.mState;
	}

	/**
	 * Gets the stream Id extrapolated from the manifest
	 * 
	 * @return The stream id extrapolated from the manifest
	 */
	String getStreamId()
	{
		return this.mStreamId;
	}

	protected static boolean isCsmHost( String hostName )
	{
		// Host prefixes are matched without regard to the rest of the host, and null is never a
		// CSM host.
		return hostName != null
				&& ( hostName.startsWith( "csm-e" ) || hostName.startsWith( "vod-e" ) || hostName.endsWith( "streamhost.example" ) );
	}

	protected boolean isCsmUrl( String url )
	{
		URL parsedUrl = HttpUtils.getUrl( url );

		if ( parsedUrl == null )
		{
			return false;
		}
		else if ( isCsmHost( parsedUrl.getHost() ) )
		{
			return true;
		}

		List<Pattern> patterns = this.mSessionProperties.getCsmUrlPatterns();
		if ( patterns == null )
		{
			return false;
		}
		for ( Pattern pattern : patterns )
		{
			// find() matches anywhere in the whole URL string, not only in the host, so a pattern
			// also matches against path and query.
			if ( pattern.matcher( url ).find() )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Used for determining of the content returned from a http client is HLS.
	 * 
	 * @param manifestData
	 *            the String content to introspect.
	 * @return a boolean representation indicating if the content is hls.
	 */
	static boolean isHlsManifest( String manifestData )
	{
		// content shorter than the tag cannot be a manifest
		if ( manifestData.length() < 7 )
		{
			return false;
		}
		String firstLine = manifestData.substring( 0, 7 );
		return firstLine.contains( "#EXTM3U" );
	}

	/**
	 * A boolean representing the (advertising) session state.
	 * 
	 * @return boolean true if the Session is in an advert break
	 * @see isInitialised()
	 */
	public synchronized boolean isInAdBreak()
	{
		return this.mInAdBreak;
	}

	/**
	 * A boolean representing if the advertising session has failed to a secondary URL.
	 * 
	 * @return true indicating a failover has take place to a secondary URL
	 */
	public boolean isFailover()
	{
		return this.mIsFailover;
	}

	/**
	 * Checks if the advertising session is initialised and working correctly. When the advertising session is
	 * initialised this does not mean a tracking event or advertising session initialisation has already taken place but
	 * rather the ability for the synchronous aspects of the advertising session has been correctly obtained. It will
	 * only be possible to request advert breaks from the advertising session handle once initialised is marked true.
	 * 
	 * @return true indicating the advertising session is initialised and working correctly. when false care should be
	 *         taken with the specified playback. This is due to possible problems within the configuration of the player
	 *         URL.
	 */
	public boolean isInitialised()
	{
		return this.mState == State.INITIALISED;
	}

	/**
	 * Checks if the player is currently buffering
	 * 
	 * @return true if the player is buffering content
	 */
	public boolean isPlaybackBuffering()
	{
		return this.mPlaybackBuffering;
	}

	/**
	 * Called when the player stops buffering.
	 */
	public synchronized void onPlaybackBufferingEnd()
	{
		/** is the player currently buffering content */
		this.mPlaybackBuffering = false;
	}

	/**
	 * Called when the player starts buffering.
	 */
	public synchronized void onPlaybackBufferingStart()
	{
		/** is the player currently buffering content */
		this.mPlaybackBuffering = true;
	}

	/**
	 * Called when playback pauses; fires a pause report unless already paused.
	 */
	public synchronized void onPlaybackPause()
	{
		// The pause report fires only on the change into PAUSED, so repeated pause events report
		// once.
		if ( this.mPlaybackState != PlaybackState.PAUSED )
		{
			fireLinearReport( "pause" );
		}

		this.mPlaybackState = PlaybackState.PAUSED;
	}

	/**
	 * Called when playback starts; fires a resume report when coming from paused or stopped.
	 */
	public synchronized void onPlaybackStart()
	{
		// Resume is reported only when coming back from PAUSED or STOPPED. The first start after
		// INITIALISING sends no resume.
		if ( this.mPlaybackState == PlaybackState.PAUSED || this.mPlaybackState == PlaybackState.STOPPED )
		{
			fireLinearReport( "resume" );
		}

		this.mPlaybackState = PlaybackState.PLAYING;
	}

	/**
	 * Called when playback stops; fires a closeLinear report unless already stopped or still initialising.
	 */
	public synchronized void onPlaybackStop()
	{
		// A session that never left INITIALISING sends no closeLinear. Neither does a second stop
		// in a row.
		if ( this.mPlaybackState != PlaybackState.STOPPED && this.mPlaybackState != PlaybackState.INITIALISING )
		{
			fireLinearReport( "closeLinear" );
		}

		this.mPlaybackState = PlaybackState.STOPPED;
	}

	protected synchronized void onPlayerStateChange( PlayerState state )
	{
		// Touched states are ignored entirely, and so is a state equal to the stored one.
		if ( state.isTouched() )
		{
			return;
		}
		PlaybackState playbackState = state.getPlaybackState();
		if ( playbackState == this.mPlaybackState )
		{
			return;
		}
		// Only PAUSED, PLAYING and STOPPED are ever stored in mPlaybackState. A buffering state
		// never matches it, so buffering changes always get through. Any other value, such as
		// INITIALISING, is ignored.
		switch ( playbackState )
		{
			case BUFFERING_END:
				onPlaybackBufferingEnd();
				return;
			case BUFFERING_START:
				onPlaybackBufferingStart();
				return;
			case PAUSED:
				onPlaybackPause();
				return;
			case PLAYING:
				onPlaybackStart();
				return;
			case STOPPED:
				onPlaybackStop();
				return;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnodex.android.hls.analytic.PlaybackEvents#onFullScreenModeChange(boolean)
	 */
	@Override
	public void onFullScreenModeChange( final boolean isFullScreenMode )
	{
		if ( isFullScreenMode )
		{
			// Linear reports
			fireLinearReport( "fullscreen" );

			// Issue non-linear reports
			fireNonLinearReports( "fullscreen", null );
		} // Full screen mode disabled
		else
		{
			// Linear reports
			fireLinearReport( "exitFullscreen" );

			// Issue non-linear reports
			fireNonLinearReports( "exitFullscreen", null );
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.velnodex.android.hls.analytic.PlaybackEvents#onLinearEvent(String)
	 */
	@Override
	public void onLinearEvent( String reportType )
	{
		fireLinearReport( reportType );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.velnodex.android.hls.analytic.PlaybackEvents#onNonLinearEvent(String, String)
	 */
	@Override
	public void onNonLinearEvent( final String reportType, final String creativeId )
	{
		fireNonLinearReports( reportType, creativeId );
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnodex.android.hls.analytic.PlaybackEvents#onLinearClickThrough()
	 */
	@Override
	public void onLinearClickThrough()
	{
		fireLinearReport( "ClickTracking" );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.velnodex.android.hls.analytic.PlaybackEvents#onNonlinearClickThrough(String)
	 */
	@Override
	public void onNonlinearClickThrough( final String creativeId )
	{
		fireNonLinearReports( "NonLinearClickTracking", creativeId );
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnodex.android.hls.analytic.PlaybackEvents#onIconClickThrough(int)
	 */
	@Override
	public void onIconClickThrough( int icon )
	{
		fireIconReports( "IconClickTracking", icon );
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnodex.android.hls.analytic.PlaybackEvents#onIconView(int)
	 */
	@Override
	public void onIconView( int icon )
	{
		fireIconReports( "IconViewTracking", icon );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.velnodex.android.hls.analytic.PlaybackEvents#onVolumeChange(boolean)
	 */
	@Override
	public void onVolumeChange( final boolean muted )
	{
		if ( muted )
		{
			fireLinearReport( "mute" );
		}
		else
		{
			fireLinearReport( "unmute" );
		}
	}

	/**
	 * Calls urls associated with this report instance.
	 * 
	 * @param advert
	 *            Parent advert of the report.
	 * @param duration
	 *            Duration of the current break.
	 * @param report
	 *            Report whose URLs are pinged.
	 */
	private void pingTrackingReportUrls( final Advert advert, final int duration, final TrackingReport report )
	{
		if ( ( advert == null ) || ( report == null ) )
		{
			return;
		}

		YoLog.d( 16, Constant.getLogTag(), "Firing URLs for report: " + report.getEventType() );

		for ( String url : report.getTrackingUrls() )
		{
			// Every URL of the report is pinged with the configured user agent and timeouts. The
			// break duration goes as the final argument.
			pingUrl( advert, report.getEventType(), url, mSessionProperties.getUserAgent(),
					mSessionProperties.getConnectTimeout(), mSessionProperties.getReadTimeout(), duration );
		}
	}

	/**
	 * Remove a registered AnalyticEventListener
	 * 
	 * @param listener
	 *            AnalyticEventListener to be removed
	 */
	public void removeAnalyticListener( final AnalyticEventListener listener )
	{
		this.mListeners.remove( listener );
	}

	/**
	 * Notifies listeners of a report and schedules its URLs to be pinged on the executor.
	 * 
	 * @param advert
	 *            Parent instance of the report.
	 * @param report
	 *            {@link TrackingReport} instance to be raised.
	 */
	private synchronized void scheduleTrackingReport( final Advert advert, final TrackingReport report )
	{
		// EXIT EARLY ON NULL ARGUMENT(S) OR IF FILLER
		if ( mExecutor == null || advert == null || report == null || advert.isFiller() )
		{
			return;
		} // EXIT EARLY IF THE REPORT IS INACTIVE
		else if ( !report.isActive() )
		{
			YoLog.d( 16, Constant.getLogTag(), "Report (" + report.getEventType()
					+ ") is inactive, returning" );

			return;
		} // ADD SUPPRESSED REPORTS TO THE APPROPRIATE LIST
		else if ( this.mSuppressReports )
		{
			// Marking the report inactive keeps later due-tracking passes from queueing it a
			// second time. Reports handed back by suppressAnalytics are therefore inactive.
			report.setActive( false );
			this.mSuppressedReports.add( report );

			YoLog.d( 16, Constant.getLogTag(), "Report is added to suppressed list: "
					+ report.getEventType() );

			return;
		}

		// raise for each url
		String eventType = report.getEventType();
		// This branch runs only when reports are not suppressed, so getListeners returns every
		// listener unless the event type is empty. With an empty type no listener is told, but the
		// URLs are still pinged below.
		for ( AnalyticEventListener listener : getListeners( eventType ) )
		{
			for ( String urlToPing : report.getTrackingUrls() )
			{
				YoLog.d( 16, Constant.getLogTag(), "raise tracking report: " + eventType + " url: "
						+ urlToPing );

				// Each listener gets one callback per URL, on the calling thread and with the
				// session lock held. A slow listener delays every other synchronized session
				// method.
				listener.onTrackingUrlCalled( advert, eventType, urlToPing );
			}
		}

		// reporting the number of urls within a tracking report is useful
		YoLog.d( 16, Constant.getLogTag(), "Report is active, scheduling ping("
				+ report.getEventType() + "): " + report.getAdvertIdentifier() + " with "
				+ report.getTrackingUrls().size() + " URL(s)" );

		// Submit report to executor for asynchronous delivery...
		mExecutor.schedule( new Runnable()
		{
			@Override
			public void run()
			{
				// The break is read when the executor runs the task, not when it was scheduled.
				// The duration sent is that of whatever break is current at ping time.
				// getCurrentAdBreak is synchronized, so this waits while the session lock is held.
				pingTrackingReportUrls( advert, getCurrentAdBreak().getDuration(), report );
			}
		}, 0, TimeUnit.MILLISECONDS );

		// Disable time based tracking reports for the current break...
		if ( TrackingReport.isTimeBased( report.getEventType() ) )
		{
			// Time-based reports are one-shot per break. fireAllDueTrackingReports re-fires every
			// schedule entry at or before the offset on each call, so this flag is the only thing
			// that stops those reports being sent again.
			report.setActive( false );

			YoLog.d( 16, Constant.getLogTag(), "Report is now disabled: " + report.getEventType() );
		}
	}

	/**
	 * Sets the analytics URL. The analytics URL is typically extracted from the HLS manifest.
	 * 
	 * @param url
	 *            Analytics URL
	 */
	void setAnalyticsUrl( final String url )
	{
		this.mAnalyticsUrl = url;
	}

	/**
	 * Set the current break.
	 * 
	 * @param currentAdBreak
	 *            : the current break
	 */
	synchronized void setCurrentAdBreak( final AdBreak currentAdBreak )
	{
		this.mCurrentAdBreak = currentAdBreak;
	}

	/**
	 * Sets the current advert within the break
	 * 
	 * @param advert
	 *            The current advert of the break
	 */
	synchronized void setCurrentAdvert( final Advert advert )
	{
		this.mCurrentAdvert = advert;
	}

	/**
	 * Sets the HostNode of the analytics URL.
	 * 
	 * @param hostNode
	 *            The hostNode
	 */
	void setHostNode( final String hostNode )
	{
		this.mHostNode = hostNode;
	}

	/**
	 * Sets whether the player is in an advert break or content
	 * 
	 * @param inAdBreak
	 *            Whether the player is in an advert break or content
	 */
	void setInAdBreak( final boolean inAdBreak )
	{
		this.mInAdBreak = inAdBreak;
	}

	/**
	 * To configure the session to failover to a secondary url.
	 * 
	 * @param isFailover
	 *            Indicate the failover state
	 */
	void setIsFailover( final boolean isFailover )
	{
		this.mIsFailover = isFailover;
	}

	public void setPlayerStateSource( EventSource<PlayerState> playerEventSource )
	{
		mPlayerEventSource = playerEventSource;
		mPlayerEventListener = new EventListener<PlayerState>()
		{
			@Override
			public void handle( Event<PlayerState> event )
			{
				// State events are handled on whatever thread the source raises them.
				// onPlayerStateChange takes the session lock.
				onPlayerStateChange( event.getPayload() );
			}
		};
		mPlayerEventSource.addListener( mPlayerEventListener );
	}

	public void setPlayerPolicy( PolicyHandler playerPolicy )
	{
		mPolicyHandler = playerPolicy;
		// The policy receives the playback mode at the moment it is set. It is not told of later
		// mode changes here.
		playerPolicy.setPlaybackMode( getPlaybackMode() );
	}

	/**
	 * Sets the player URL
	 * 
	 * @param playerUrl
	 *            The player URL supplied to the library
	 */
	void setPlayerUrl( final String playerUrl )
	{
		this.mPlayerUrl = playerUrl;
	}

	/**
	 * Sets the time position which has been processed by the player at the current moment in time
	 * 
	 * @param playhead
	 *            The current time position as processed by the player
	 */
	void setPlayhead( final long playhead )
	{
		this.mPlayhead = playhead;
	}

	/**
	 * Sets the port of the analytics URL, for example "80".
	 * 
	 * @param port
	 *            The port
	 */
	void setPort( final String port )
	{
		this.mPort = port;
	}

	/**
	 * Sets the query string section of the analytics URL.
	 * 
	 * @param queryString
	 *            The queryString
	 */
	void setQueryString( final String queryString )
	{
		this.mQueryString = queryString;
	}

	/**
	 * Sets the scheme of the analytics URL, for example "http"; "://" is appended when missing.
	 * 
	 * @param scheme
	 *            The scheme
	 */
	void setScheme( final String scheme )
	{
		if ( !scheme.endsWith( "://" ) )
		{
			this.mScheme = scheme + "://";
		}
		else
		{
			this.mScheme = scheme;
		}
	}

	/**
	 * Sets the session identifier relating to the player url.
	 * 
	 * @param sessionId
	 *            The session identifier
	 */
	void setSessionId( final String sessionId )
	{
		this.mSessionId = sessionId;
	}

	/**
	 * Attempts to set the (advertising session) state. Refer to the state parameter appropriately.
	 * 
	 * @param state
	 *            : the state of the SDK hls manifest metadata retrieval; inclusive of ensuring the synchronous
	 *            retrieval is correct as well as asynchronous tracking event submission.
	 */
	void setState( final State state )
	{
		this.mState = state;
	}

	/**
	 * Sets the StreamId
	 * 
	 * @param streamId
	 *            The Stream identifier as retrieved from the hls manifest. eg; "1337"
	 */
	void setStreamId( final String streamId )
	{
		this.mStreamId = streamId;
	}

	/**
	 * Allows access to suppress the reporting of analytic events. Quiet mode suppresses the reporting of all given
	 * Analytic SDK events apart from advertstart & advertend.
	 * 
	 * @param quietMode
	 *            boolean representation of suppress reports
	 * @return suppressedList of suppressed list, list to contain suppressed analytic events for all except
	 *         advertstart & advertend - empty list is provided if the event list is empty or if reports are now
	 *         being suppressed. Events are listed in chronological order.
	 */
	public synchronized List<TrackingReport> suppressAnalytics( final boolean quietMode )
	{
		/** early out since a request to change has not been asked for */
		if ( quietMode == this.mSuppressReports )
		{
			return Collections.emptyList();
		}
		else
		{
			this.mSuppressReports = quietMode;
		}

		List<TrackingReport> suppressedList;

		if ( this.mSuppressReports )
		{
			YoLog.d( 16, Constant.getLogTag(), "Suppressing reports" );

			// Turning suppression on always returns an empty list. Reports gather from now until
			// suppression is turned off.
			suppressedList = Collections.emptyList();
		}
		else
		{
			YoLog.d( 16, Constant.getLogTag(), "Unsuppressing reports" );

			// The copy is taken before clearing so the caller's list survives the clear. It holds
			// reports in the order they were suppressed.
			suppressedList = new ArrayList<TrackingReport>( this.mSuppressedReports );

			this.mSuppressedReports.clear();
		}

		return suppressedList;
	}

	/**
	 * Stops playback reporting and shuts down the tracking executor.
	 */
	public synchronized void shutdown()
	{
		// The stop report is scheduled before the executor is nulled; in the other order
		// scheduleTrackingReport would drop it. A task queued with zero delay still runs after
		// shutdown() under ScheduledThreadPoolExecutor's default policy.
		onPlaybackStop();

		if ( this.mExecutor != null )
		{
			this.mExecutor.shutdown();
			this.mExecutor = null;
		}
	}

	abstract void pingUrl( Advert advert, String eventType, String urlToPing, String userAgent,
			Integer connectTimeout, Integer readTimeout, int breakDuration );

	@Override
	public boolean canStart()
	{
		// The handler is read once into a local so the null check and the call see the same
		// handler even if it is replaced meanwhile. A session with no policy allows every action.
		PolicyHandler policyHandler = mPolicyHandler;
		return ( policyHandler == null ) || policyHandler.canStart( mPlayhead, mAdBreaks );
	}

	@Override
	public boolean canStop()
	{
		PolicyHandler policyHandler = mPolicyHandler;
		return ( policyHandler == null ) || policyHandler.canStop( mPlayhead, mAdBreaks );
	}

	@Override
	public boolean canPause()
	{
		PolicyHandler policyHandler = mPolicyHandler;
		return ( policyHandler == null ) || policyHandler.canPause( mPlayhead, mAdBreaks );
	}

	@Override
	public boolean canRewind()
	{
		PolicyHandler policyHandler = mPolicyHandler;
		return ( policyHandler == null ) || policyHandler.canRewind( mPlayhead, mAdBreaks );
	}

	@Override
	public int canSkip()
	{
		PolicyHandler policyHandler = mPolicyHandler;
		if ( policyHandler != null )
		{
			return policyHandler.canSkip( mPlayhead, mAdBreaks );
		}
		else
		{
			// With no policy the skip value is 0.
			return 0;
		}
	}

	@Override
	public boolean canSeek()
	{
		PolicyHandler policyHandler = mPolicyHandler;
		return ( policyHandler == null ) || policyHandler.canSeek( mPlayhead, mAdBreaks );
	}

	@Override
	public long willSeekTo( long timeMillis )
	{
		PolicyHandler policyHandler = mPolicyHandler;
		if ( policyHandler != null )
		{
			// With no policy the requested seek time is returned unchanged.
			timeMillis = policyHandler.willSeekTo( timeMillis, mAdBreaks );
		}

		return timeMillis;
	}

	@Override
	public boolean canMute()
	{
		PolicyHandler policyHandler = mPolicyHandler;
		return ( policyHandler == null ) || policyHandler.canMute( mPlayhead, mAdBreaks );
	}

	@Override
	public boolean canChangeFullScreenMode( final boolean turnOnFullScreenMode )
	{
		if ( turnOnFullScreenMode )
		{
			PolicyHandler policyHandler = mPolicyHandler;
			return ( policyHandler == null ) || policyHandler.canGoFullScreen( mPlayhead, mAdBreaks );
		}
		else
		{
			PolicyHandler policyHandler = mPolicyHandler;
			return ( policyHandler == null ) || policyHandler.canExitFullScreen( mPlayhead, mAdBreaks );
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canExpandCreative()
	{
		PolicyHandler policyHandler = mPolicyHandler;
		return ( policyHandler == null ) || policyHandler.canExpandCreative( mPlayhead, mAdBreaks );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canCollapseCreative()
	{
		PolicyHandler policyHandler = mPolicyHandler;
		return ( policyHandler == null ) || policyHandler.canCollapseCreative( mPlayhead, mAdBreaks );
	}

	@Override
	public boolean canClickThrough( final String creativeId )
	{
		PolicyHandler policyHandler = mPolicyHandler;
		return ( policyHandler == null ) || policyHandler.canClickThrough( creativeId, mPlayhead, mAdBreaks );
	}
}
