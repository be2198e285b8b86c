package com.velnodex.android.hls.analytic.policy;

import com.velnodex.android.hls.analytic.Session;
import com.velnodex.android.hls.analytic.advert.AdBreak;

import java.util.List;

public interface PolicyHandler
{
    /**
     * Optional, gives the user the opportunity to ensure non linear creatives are flushed into cache, for use during view mode
     * 
     * @return boolean on whether nonLinears should be pre-fetched.
     */
    boolean shouldPrefetchNonLinearStaticResources();

    /**
     * Optional, gives the user the opportunity to ensure interactive units are flushed into cache, for use during interactive mode
     * @return boolean on whether interactive units should be pre-fetched.
     */
    boolean shouldPrefetchInteractiveUnits();

    /**
     * Optional, gives the user the opportunity to ensure iframe units are flushed into cache, for use during interactive mode
     * @return boolean on whether iframe units should be pre-fetched.
     */
    boolean shouldPrefetchIFrameResources();

    void setPlaybackMode(final Session.PlaybackMode playbackMode);
    
    /**
     * Gives the user the ability to perform a seek, the min seek time is taken as the stream start, the max seek time is the live edge.
     * 
     * @param requestedTime The requested media time
     * @param adBreaks The AdBreaks that may, or may not, "contain" the requested seek.
     * 
     * @return The media time that will actually be seeked to.
     */
    long willSeekTo(long requestedTime, List<AdBreak> adBreaks);

    /**
     * Gives the user the ability to prevent playback.
     * 
     * @param mediaTime The requested media time.
     * @param adBreaks The AdBreaks that may, or may not, "contain" the start time, if known.
     * 
     * @return Whether the user allows playback or not.
     */
    boolean canStart(long mediaTime, List<AdBreak> adBreaks);

    /**
     * Gives the user the ability to prevent playback from stopping.
     * 
     * @param mediaTime The requested media time.
     * @param adBreaks The AdBreaks that may, or may not, "contain" the stop time, if known.
     * 
     * @return Whether the user allows playback to stop or not.
     */
    boolean canStop(long mediaTime, List<AdBreak> adBreaks);

    /**
     * Gives the user the ability to prevent playback from pausing.
     * 
     * @param mediaTime The requested media time.
     * @param adBreaks The AdBreaks that may, or may not, "contain" the pause time, if known.
     * 
     * @return Whether the user allows playback to pause or not.
     */
    boolean canPause(long mediaTime, List<AdBreak> adBreaks);

    /**
     * Gives the user the ability to prevent going fullscreen.
     * 
     * @param mediaTime The requested media time.
     * @param adBreaks The AdBreaks that may, or may not, "contain" the media time, if known.
     * 
     * @return Whether the user allows fullscreen or not.
     */
    boolean canGoFullScreen(long mediaTime, List<AdBreak> adBreaks);

    /**
     * Gives the user the ability to prevent exiting fullscreen.
     * 
     * @param mediaTime The requested media time.
     * @param adBreaks The AdBreaks that may, or may not, "contain" the media time, if known.
     * 
     * @return Whether the user allows fullscreen to exit or not.
     */
    boolean canExitFullScreen(long mediaTime, List<AdBreak> adBreaks);

    /**
     * Gives the user the ability to prevent muting.
     * 
     * @param mediaTime The requested media time.
     * @param adBreaks The AdBreaks that may, or may not, "contain" the media time, if known.
     * 
     * @return Whether the user allows mute or not.
     */
    boolean canMute(long mediaTime, List<AdBreak> adBreaks);

    /**
     * Gives the user the ability to prevent skipping of ad creatives.
     * 
     * @param mediaTime The requested media time.
     * @param adBreaks The AdBreaks that may, or may not, "contain" the media time, if known.
     * 
     * @return Whether the advert can be skipped.
     */
    int canSkip(long mediaTime, List<AdBreak> adBreaks);

    /**
     * Should the user allow the creative to be expanded then this should return true
     * 
     * @return boolean, true if the creative can be expanded else false
     */
    boolean canExpandCreative(long mediaTime, List<AdBreak> adBreaks);
    
    /**
     * Should the user allow the creative to be collapsed then this should return true
     * 
     * @return boolean, true if the creative can be collapsed else false
     */
    boolean canCollapseCreative(long mediaTime, List<AdBreak> adBreaks);

    /**
     * Gives the user the ability to prevent clicking through.
     * 
     * @param url The url to click through
     * @param mediaTime The requested media time.
     * @param adBreaks The AdBreaks that may, or may not, "contain" the media time, if known.
     * 
     * @return Whether we can click through or not.
     */
    boolean canClickThrough(String url, long mediaTime, List<AdBreak> adBreaks);
    
    /**
     * Gives the user the ability to nullify rewind commands.
     * 
     * @param mediaTime The requested media time
     * @param adBreaks The AdBreaks that may, or may not, "contain" the media time, if known.
     * 
     * @return Whether we can rewind.
     */
    boolean canRewind(long mediaTime, List<AdBreak> adBreaks);
    
    /**
     * Gives the user the ability to prevent seeking of ad creatives
     * 
     * @param mediaTime The requested media time
     * @param adBreaks The AdBreaks that may, or may not, "contain" the media time, if known.
     * 
     * @return Whether we can seek.
     */
    boolean canSeek(long mediaTime, List<AdBreak> adBreaks);
}
