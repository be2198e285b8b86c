/*
 * Chooses the video, audio, text and metadata tracks that the player's renderers play, and builds
 * a PlayerModel describing every track on offer. selectTracks gives each non-empty track group to
 * the renderer that supports it best and filters the group's formats through the allow maps and
 * the HD, codec and viewport checks. It then passes each renderer's groups to a select method for
 * that track type, which fills one shared SelectionState and returns a TrackSelection together
 * with removal flags. The override, viewport and renderer setters call invalidate() so the player
 * asks for a new selection. Once the player activates a result, onSelectionActivated adds subtitle
 * URLs, DASH thumbnail tracks and adaptation set descriptors to the model and hands it to the
 * listener.
 */
package com.branovex.android.player;

import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.BaseTrack;
import com.branovex.android.player.models.PlayerModel;
import com.branovex.android.player.models.ThumbnailDataTrack;
import com.branovex.android.player.models.TrackInfo;
import com.branovex.android.player.models.VideoTrack;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.logging.Logger;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Descriptor;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class ExtendedTrackSelector extends TrackSelector {

  /**
   * Set when setVideoQualityOverride receives null. While it is true, selectVideoTracks still
   * builds the video model but creates no video selection, so the video renderer receives none.
   */
  boolean videoOverrideCleared;
  /**
   * Read by the next selectVideoTracks call: if one of the chosen track's qualities equals its
   * currentVideoTrack, that value is copied into the new model. That call always clears it, so it
   * is used at most once.
   */
  PlayerModel pendingOverride;
  /**
   * Matched against each text format's language in two ways: against the code from
   * Util.normalizeLanguageCode, and lowercased against the raw language. The first matching format
   * wins when no override applies.
   */
  String preferredSubtitleLanguage;
  String preferredAudioLanguage;
  /**
   * -2 means no preferred group, and a value of 0 or more picks the video group with that
   * TrackGroupArray index. Any other value leaves the override candidate null, so no video track
   * is chosen unless a quality override is set.
   */
  int preferredTrackId = -2;
  /**
   * When false, video formats at least 1280 wide or 720 high are dropped with flag 4. Formats of
   * unknown size skip this check.
   */
  public boolean allowHd = true;
  /**
   * Holds the track indexes to keep. A video format whose index within its group is absent is
   * dropped with flag 2. The same indexes apply to every video group, and null turns the check
   * off.
   */
  Set<Integer> blacklistedVideoFormats;
  /**
   * In mode 1 the renderer must fully handle a format. Any other mode also accepts formats that
   * exceed the renderer's capabilities.
   */
  public int formatSupportMode = PlayerSDK.BUFFER_MODE;
  /**
   * Maps a track group index to the track indexes kept within that group. A group missing from the
   * map is dropped whole, and null turns the filter off.
   */
  private Map<Integer, Set<Integer>> audioBlacklist;
  /**
   * Same layout as the audio map, but a group missing from it is dropped whole only when no
   * subtitle roles are set, because a role match can still keep single formats.
   */
  private Map<Integer, Set<Integer>> subtitleBlacklist;
  /**
   * Role keys taken from text tracks. A text format whose TextTrackMetadata key is in this set
   * passes the group check.
   */
  private Set<String> subtitleRoles;
  /**
   * Renderer indexes that findBestRenderer never picks for any track group.
   */
  private Set<Integer> rendererBlacklist;
  /**
   * A non-null value wins over preferredTrackId and over the automatic pick, unless the selection
   * runs with overrideActive.
   */
  private VideoTrack videoQualityOverride;
  /**
   * Checked before audioSelectionOverride. When no audio track equals it, the closest track found
   * by MIME type and label is used instead.
   */
  private AudioTrack audioTrackOverride;
  private TrackInfo textTrackOverride;
  /**
   * startOffset is the track group index and endOffset the track index within that group. Setting
   * it through its setter with null disables audio.
   */
  private IntRange audioSelectionOverride;
  private IntRange subtitleSelectionOverride;
  private boolean subtitleDisabled;
  private boolean audioDisabled;
  private final boolean tunnelingEnabled;
  private final boolean initialized;
  /**
   * Passed to DefaultTrackSelector.getMaxVideoSizeInViewport. A width or height of zero or below
   * sets the group's pixel limit to 0, so every later format of known size is dropped as too
   * large.
   */
  private int viewportWidth = Integer.MAX_VALUE;
  private int viewportHeight = Integer.MAX_VALUE;
  /**
   * Optional. When it is null, onSelectionActivated resolves no subtitle URLs and reads no DASH
   * manifest.
   */
  private ManifestSource manifestSource;
  private VideoTrackSelection.VideoTrackSelectionFactory selectionFactory;
  /**
   * Optional. Every callback is skipped when it is null.
   */
  private SelectionListener listener;


  /**
   * Tunneling requested here only takes effect when selectTracks finds exactly one video renderer
   * and one audio renderer whose chosen formats all report tunneling support.
   */
  public ExtendedTrackSelector(VideoTrackSelection.VideoTrackSelectionFactory selectionFactory,
                        ManifestSource manifestSource,
                        SelectionListener selectionListener,
                        boolean enableTunneling) {
    super();
    this.initialized = true;
    this.selectionFactory = selectionFactory;
    this.manifestSource = manifestSource;
    this.listener = selectionListener;
    this.tunnelingEnabled = enableTunneling;
  }

  /**
   * Uses a fresh video selection factory, no manifest source, no listener and tunneling off, so
   * none of the manifest work or listener callbacks run.
   */
  public ExtendedTrackSelector() {
    this(new VideoTrackSelection.VideoTrackSelectionFactory(), null, null, false);
  }

  /**
   * Does not call invalidate(), so the change applies at the next selection. Each IntRange is a
   * (group index, track index) pair to keep, and toBlacklistMap groups the pairs by group. Passing
   * null removes the filter.
   */
  public final void setAudioBlacklist(List<IntRange> blacklist) {
    this.audioBlacklist = toBlacklistMap(blacklist);
  }

  public final void setSubtitleBlacklist(List<IntRange> blacklist) {
    this.subtitleBlacklist = toBlacklistMap(blacklist);
  }

  /**
   * Null input leaves the current role set unchanged. Tracks whose role is null add a null entry
   * to the set.
   */
  public final void setSubtitleRoles(List<TrackInfo> textTracks) {
    if (textTracks != null) {
      List<String> roles = new ArrayList<>();

      for (TrackInfo track : textTracks) {
        roles.add(track.role);
      }

      this.subtitleRoles = toSet(roles);
    }
  }

  /**
   * invalidate() makes the player request a new selection, so the changed set of renderers applies
   * at once.
   */
  public final void setRendererBlacklist(List<Integer> blacklist) {
    this.rendererBlacklist = toSet(blacklist);
    this.invalidate();
  }

  /**
   * Both values are stored as given. Non-positive sizes are not rejected here but change how
   * buildTrackGroupInfo computes the pixel limit.
   */
  public final void setViewportSize(int width, int height) {
    this.viewportWidth = width;
    this.viewportHeight = height;
    this.invalidate();
  }

  /**
   * Null does not return video to automatic choice. It sets videoOverrideCleared, which stops
   * video selection until a non-null track is set.
   */
  public final void setVideoQualityOverride(VideoTrack track) {
    this.videoQualityOverride = track;
    this.videoOverrideCleared = track == null;
    this.invalidate();
  }

  /**
   * Clears the track-based audio override so that this (group, track) pair decides. Null disables
   * audio selection entirely.
   */
  public final void setAudioSelectionOverride(IntRange selection) {
    this.audioSelectionOverride = selection;
    this.audioTrackOverride = null;
    this.audioDisabled = selection == null;
    this.invalidate();
  }

  /**
   * Clears the track-based text override so that this (group, track) pair decides. Null disables
   * subtitle selection entirely.
   */
  public final void setSubtitleSelectionOverride(IntRange selection) {
    this.subtitleSelectionOverride = selection;
    this.textTrackOverride = null;
    this.subtitleDisabled = selection == null;
    this.invalidate();
  }

  // Returns the renderer with the best support level; stops searching once a renderer fully handles the group
  private RendererCapabilities findBestRenderer(RendererCapabilities[] renderers, TrackGroup group) {
    RendererCapabilities handlingRenderer = null;
    RendererCapabilities bestRenderer = null;
    // Because this starts at 0 and the comparison is strict, a renderer reporting support 0 is
    // never chosen, and the result is null when no renderer supports the format at all.
    int bestSupport = 0;

    for (int i = 0; i < renderers.length && handlingRenderer == null; i++) {
      if (this.rendererBlacklist == null || !this.rendererBlacklist.contains(i)) {
        RendererCapabilities renderer = renderers[i];

        try {
          // Only the group's first format is probed, so the choice of renderer assumes every
          // format in the group has the same type.
          int support = renderer.supportsFormat(group.getFormat(0)) & RendererCapabilities.FORMAT_SUPPORT_MASK;
          if (support > bestSupport) {
            bestRenderer = renderer;
            bestSupport = support;
          }

          if (support == RendererCapabilities.FORMAT_HANDLED) {
            handlingRenderer = renderer;
          }
        } catch (ExoPlaybackException ex) {
          Logger.warn("ExtendedTrackSelector", "Cannot determine format support: " + ex.getMessage());
        }
      }
    }

    return bestRenderer;
  }

  /**
   * Builds the filtered list of candidates for one group according to the chosen renderer's track
   * type. selectTracks passes overrideActive as ignoreBlacklist, which skips the allow checks and
   * the HD check but never the codec check. An unknown track type returns null, and the caller
   * skips that group.
   */
  private TrackGroupInfo buildTrackGroupInfo(RendererCapabilities renderer, TrackGroup trackGroup, int trackGroupIndex, boolean ignoreBlacklist) {
    TrackGroupInfo trackGroupInfo = null;
    // Used only in the log messages of the video branch.
    String trackTypeName = getTrackTypeName(C.TRACK_TYPE_VIDEO);
    switch (renderer.getTrackType()) {
      case C.TRACK_TYPE_VIDEO:
        java.util.List<TrackCandidate> formats = new ArrayList<>();
        // Bits added as formats are dropped: 2 when not allowed, 4 when HD is not permitted, 0x10
        // when the codec is unsupported. selectVideoTracks adds 8 for formats larger than the
        // screen.
        int flags = 0;
        // A running limit carried from one kept format to the next in group order, so the order of
        // formats affects the final value.
        int maxPixelCount = Integer.MAX_VALUE;
        int supportType = 0;
        // Sum of the scores of every kept format, so a group with more playable formats scores
        // higher than an otherwise equal smaller group.
        float score = 0;

        for (int i = 0; i < trackGroup.length; i++) {
          Format format = trackGroup.getFormat(i);
          if (!ignoreBlacklist) {
            if (blacklistedVideoFormats != null && !blacklistedVideoFormats.contains(i)) {
              flags |= 2;
              Logger.info("ExtendedTrackSelector", formatRemovalMessage(trackTypeName, format, "Track blacklisted"));
              continue;
            }

            boolean isHdRepresentation = false;
            if (format.width > 0 && format.height > 0) {
              isHdRepresentation = (!allowHd && (format.width >= 1280 || format.height >= 720));
            } else {
              Logger.error("ExtendedTrackSelector", "Format resolution is unset, resolution filtering will not work, format = " + format.toString());
            }

            if (isHdRepresentation) {
              flags |= 4;
              Logger.info("ExtendedTrackSelector", formatRemovalMessage(trackTypeName, format, "HD-Representation not permitted"));
              continue;
            }
          }

          // The first value is true when the renderer cannot play the format. The second is the
          // tunneling bit used in the scoring below.
          Pair<Boolean, Boolean> formatSupport = checkFormatSupport(trackTypeName, format, renderer);
          if (formatSupport.first) {
            flags |= 0x10;
            Logger.info("ExtendedTrackSelector", formatRemovalMessage(trackTypeName, format, "No codec support"));
            continue;
          }

          // The smallest format that still fills the viewport limits the pixel count of the group
          int maxVideoPixelsToRetain = maxPixelCount;
          if (format.width > 0 && format.height > 0) {
            if (viewportWidth > 0 && viewportHeight > 0) {
              // Example with a 1920x1080 viewport and formats 3840x2160, 1920x1080 and 1280x720 in
              // that order. The 4K format fits to 1920x1080, fills it, and sets the limit to
              // 8294400. The 1920x1080 format also fills it and lowers the limit to 2073600. The
              // 1280x720 format falls short, so the limit stays, and selectVideoTracks later drops
              // the 4K format.
              Point maxVideoSizeInViewport = DefaultTrackSelector.getMaxVideoSizeInViewport(true, viewportWidth, viewportHeight, format.width, format.height);
              maxVideoPixelsToRetain = format.width * format.height;
              // The 98% margin lets near matches count: a fitted width of 1920 gives a threshold
              // of 1881. The last test keeps the limit from ever rising.
              if ((format.width < (int) ((float) maxVideoSizeInViewport.x * 0.98f))
                  || (format.height < (int) ((float) maxVideoSizeInViewport.y * 0.98f))
                  || maxVideoPixelsToRetain >= maxPixelCount) {
                maxVideoPixelsToRetain = maxPixelCount;
              }
            } else {
              maxVideoPixelsToRetain = 0;
            }
          }

          // The factory rates each format's support type. combineSupport then merges that rating
          // into the group's value, which starts at 0.
          int formatSupportType = PlayerSDK.mediaSourceFactory.getTrackSupport(format);
          boolean isTunneled = formatSupport.second;
          float supportTypeScore = PlayerSDK.mediaSourceFactory.getBandwidthFraction(formatSupportType);
          // pixel count relative to 3840x2160
          float pixelCountScore = format.getPixelCount() != Format.NO_VALUE ? (((float) format.getPixelCount()) * 1.0f) / 8.2944E06F : 0.0f;
          String videoMediaMimeType = MimeTypes.getVideoMediaMimeType(format.codecs);
          float codecTypeScore;

          // The codec score depends on whether the codec string maps to H.264, to H.265 or to
          // neither, and for the first two also on the tunneling bit.
          if (MimeTypes.VIDEO_H264.equals(videoMediaMimeType)) {
            codecTypeScore = isTunneled ? PlayerSDK.AVC_SCORE_TUNNELED : PlayerSDK.AVC_SCORE_NOT_TUNNELED;
          } else if (MimeTypes.VIDEO_H265.equals(videoMediaMimeType)) {
            codecTypeScore = isTunneled ? PlayerSDK.HEVC_SCORE_TUNNELED : PlayerSDK.HEVC_SCORE_NOT_TUNNELED;
          } else {
            codecTypeScore = PlayerSDK.OTHER_CODEC_SCORE;
          }

          float playRateScore;
          if (isTunneled) {
            playRateScore = PlayerSDK.PLAY_RATE_SCORE_TUNNELED;
          } else {
            playRateScore = PlayerSDK.PLAY_RATE_SCORE_NOT_TUNNELED;
          }

          // Weighted sum of four parts using weights from PlayerSDK. The result is stored in the
          // candidate and added to the group score that later picks the default video group.
          float overallScore = PlayerSDK.PLAY_RATE_WEIGHT * playRateScore +
            PlayerSDK.SUPPORT_TYPE_WEIGHT * supportTypeScore +
            PlayerSDK.CODEC_WEIGHT * codecTypeScore +
            PlayerSDK.PIXEL_COUNT_WEIGHT * pixelCountScore;

          score += overallScore;
          formats.add(new TrackCandidate(format, i, formatSupportType, overallScore));
          supportType = PlayerSDK.mediaSourceFactory.combineSupport(supportType, formatSupportType);
          // Applied only after the format is kept, so formats dropped above never change the
          // limit.
          maxPixelCount = maxVideoPixelsToRetain;
        }

        // The fifth argument, the combined support value, is stored in TrackGroupInfo.trackType.
        trackGroupInfo = new TrackGroupInfo(trackGroup.id, formats, trackGroupIndex, trackGroup.trickModeIds, supportType, score);
        trackGroupInfo.maxPixelCount = maxPixelCount;
        trackGroupInfo.flags = flags;
        break;
      case C.TRACK_TYPE_AUDIO:
        trackGroupInfo = buildAudioGroupInfo(renderer, trackGroup, trackGroupIndex, ignoreBlacklist);
        break;
      case C.TRACK_TYPE_TEXT:
        trackGroupInfo = buildSubtitleGroupInfo(renderer, trackGroup, trackGroupIndex, ignoreBlacklist);
        break;
      case C.TRACK_TYPE_METADATA:
        trackGroupInfo = buildMetadataGroupInfo(trackGroup, trackGroupIndex);
        break;
      default:
        Logger.error("ExtendedTrackSelector", "Not supported render type: " + renderer.getTrackType() + ", track group index: " + trackGroupIndex + ", " + "track type: " + trackGroup.getFormat(0).sampleMimeType);
    }

    return trackGroupInfo;
  }

  private Pair<Boolean, Boolean> checkFormatSupport(String trackTypeName, Format format, RendererCapabilities renderer) {
    try {
      int formatSupport = renderer.supportsFormat(format);
      int trackTypeSupport = formatSupport & RendererCapabilities.FORMAT_SUPPORT_MASK;
      // Example: a FORMAT_EXCEEDS_CAPABILITIES result passes in the default mode but counts as
      // unsupported when formatSupportMode is 1.
      boolean isUnsupportedByRenderer = formatSupportMode == 1 ? trackTypeSupport < RendererCapabilities.FORMAT_HANDLED : trackTypeSupport < RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES;
      // Tests the 0x8000 bit of the full support value, which the video scoring treats as the
      // tunneled case.
      boolean isTunnelSupported = (formatSupport & 0x8000) == 0x8000;
      return new Pair<>(isUnsupportedByRenderer, isTunnelSupported);
    } catch (ExoPlaybackException ex) {
      String message = formatRemovalMessage(trackTypeName, format, "Error: " + ex.getMessage());
      Logger.error("ExtendedTrackSelector", message);
    }
    // After a probe exception the format is reported as unsupported, so every caller drops it with
    // flag 0x10.
    return new Pair<>(true, true);
  }

  /**
   * Audio formats are not scored. Every kept format and the group itself get 1.0, and the support
   * value is 0.
   */
  private TrackGroupInfo buildAudioGroupInfo(RendererCapabilities renderer, TrackGroup group, int groupIndex, boolean ignoreBlacklist) {
    List<TrackCandidate> formats = new ArrayList<>();
    int flags = 0;
    String trackTypeName = getTrackTypeName(C.TRACK_TYPE_AUDIO);
    // A group missing from a non-null map is dropped whole with flag 2 and an empty format list.
    // The group is still returned, so its flag reaches the listener.
    if (audioBlacklist != null && !audioBlacklist.containsKey(groupIndex) && !ignoreBlacklist) {
      flags |= 2;
      Logger.info("ExtendedTrackSelector", "Audio track group blacklisted with index: " + groupIndex);
    } else {
      for (int j = 0; j < group.length; ++j) {
        Format f = group.getFormat(j);
        if (!ignoreBlacklist) {
          // A group in the map whose set lacks the track index loses just that format.
          Set<Integer> formatBlacklist = audioBlacklist != null ? audioBlacklist.get(groupIndex) : null;
          if (formatBlacklist != null && !formatBlacklist.contains(j)) {
            flags |= 2;
            Logger.info("ExtendedTrackSelector", formatRemovalMessage(trackTypeName, f, "Track blacklisted"));
            continue;
          }
        }
        Pair<Boolean, Boolean> formatSupport = checkFormatSupport(trackTypeName, f, renderer);
        if (formatSupport.first) {
          flags |= 0x10;
          Logger.info("ExtendedTrackSelector", formatRemovalMessage(trackTypeName, f, "No codec support"));
          continue;
        }
        formats.add(new TrackCandidate(f, j, 0, 1.0f));
      }
    }

    TrackGroupInfo info =  new TrackGroupInfo(group.id, formats,
      groupIndex, group.trickModeIds, 0, 1.0f);
    info.flags = flags;
    return info;
  }

  /**
   * reason is itself a format string, filled from args before the outer message is built. The
   * bitrate is divided as an integer, so 2500000 prints as 2500 kbps.
   */
  private static String formatRemovalMessage(String trackTypeName, Format format, String reason, Object... args) {
    reason = String.format(reason, args);
    return String.format(Locale.ENGLISH, "Removed %s representation: %dx%d@%d kbps Framerate: %.2f [%s]", new Object[]{trackTypeName, format.width, format.height, format.bitrate / 1000, format.frameRate, reason});
  }

  private TrackGroupInfo buildSubtitleGroupInfo(RendererCapabilities renderer, TrackGroup group, int groupIndex, boolean ignoreBlacklist) {
    List<TrackCandidate> formats = new ArrayList<>();
    int flags = 0;
    String trackTypeName = getTrackTypeName(C.TRACK_TYPE_TEXT);
    // True when no map is set or the map has an entry for this group.
    boolean isGroupWhitelisted = subtitleBlacklist == null || subtitleBlacklist.containsKey(groupIndex);
    if (!isGroupWhitelisted && subtitleRoles == null && !ignoreBlacklist) {
      flags |= 2;
      Logger.info("ExtendedTrackSelector", "Subtitle track group blacklisted with index: " + groupIndex);
    } else {
      for (int i = 0; i < group.length; ++i) {
        Format format = group.getFormat(i);
        if (!ignoreBlacklist) {
          boolean isFormatWhitelisted = false;
          if (subtitleRoles != null && format.metadata != null) {
            for (int mi = 0; mi < format.metadata.length(); mi++) {
              Metadata.Entry e = format.metadata.get(mi);
              if (e instanceof TextTrackMetadata && subtitleRoles.contains(((TextTrackMetadata) e).key)) {
                isFormatWhitelisted = true;
                break;
              }
            }
          }
          Set<Integer> formatBlacklist = subtitleBlacklist != null ? subtitleBlacklist.get(groupIndex) : null;
          // Read as (no role match and group not listed) or (the group's set lacks this index). A
          // role match therefore saves a format only when its group has no entry in the map.
          if (!isFormatWhitelisted && !isGroupWhitelisted || (formatBlacklist != null && !formatBlacklist.contains(i))) {
            flags |= 2;
            Logger.info("ExtendedTrackSelector", formatRemovalMessage(trackTypeName, format, "Track blacklisted"));
            continue;
          }
        }
        Pair<Boolean, Boolean> formatSupport = this.checkFormatSupport(trackTypeName, format, renderer);
        if (formatSupport.first) {
          flags |= 0x10;
          Logger.info("ExtendedTrackSelector", formatRemovalMessage(trackTypeName, format, "No codec support"));
          continue;
        }
        formats.add(new TrackCandidate(format, i, 0, 1.0f));
      }
    }

    TrackGroupInfo info = new TrackGroupInfo(group.id, formats,
      groupIndex, group.trickModeIds, 0, 1);
    info.flags = flags;
    return info;
  }

  /**
   * Metadata formats pass through without any filtering, each marked FORMAT_HANDLED.
   */
  private TrackGroupInfo buildMetadataGroupInfo(TrackGroup group, int groupIndex) {
    List<TrackCandidate> formats = new ArrayList<>();
    for (int i = 0; i < group.length; i++) {
      Format format = group.getFormat(i);
      formats.add(new TrackCandidate(format, i, RendererCapabilities.FORMAT_HANDLED, 1.0f));
    }
    TrackGroupInfo info = new TrackGroupInfo(group.id, formats, groupIndex, group.trickModeIds,
      RendererCapabilities.FORMAT_HANDLED, 1);
    info.flags = 0;
    return info;
  }

  /**
   * Turns each video group's kept formats into a VideoTrack of qualities in the shared model, then
   * picks one track and asks the factory for an adaptive selection over its qualities. The second
   * value of the result is the OR of the removal flags of every group.
   */
  private Pair<TrackSelection, Integer> selectVideoTracks(SelectionState selectionState, List<TrackGroupInfo> trackGroups, TrackGroupArray groups) {
    int flags = 0;
    VideoTrack autoVideoTrack = null;
    VideoTrack overrideVideoTrack = null;
    TrackSelection selection = null;
    VideoTrack track;

    float maxVideoScore = 0;

    // ---------------
    // Stream building
    for (TrackGroupInfo trackGroup : trackGroups) {
      track = new VideoTrack();
      track.rendererIndex = trackGroup.groupIndex;
      // The group's trick-mode ids are stored here, and they also keep the group out of the
      // automatic default below.
      track.trackIndexes = trackGroup.trickModeIds;

      // -1 means the group has no id, and the label is left unset.
      if (trackGroup.groupId != -1) {
        track.label = String.valueOf(trackGroup.groupId);
      }

      for (TrackCandidate candidate : trackGroup.formats) {
        Format candidateFormat = candidate.format;
        int trackGroupMaxPixels = trackGroup.maxPixelCount;
        // Formats with an unknown pixel count are always kept. Any other format above the group's
        // limit is dropped with flag 8.
        if (!(candidateFormat.getPixelCount() != Format.NO_VALUE && candidateFormat.getPixelCount() > trackGroupMaxPixels)) {
          VideoTrackQuality vq = new VideoTrackQuality(candidate.format);
          vq.group = trackGroup.groupIndex;
          vq.priority = candidate.trackIndex;
          track.addQuality(vq);
        } else {
          flags |= 8;
          Logger.info("ExtendedTrackSelector",
            formatRemovalMessage(getTrackTypeName(C.TRACK_TYPE_VIDEO), candidate.format,
              "Larger than screen size. Video pixels > Max pixels: %d > %d. Max viewport size W x H: %d x %d",
              candidate.format.getPixelCount(), trackGroup.maxPixelCount, viewportWidth, viewportHeight));
        }
      }

      // A group with no kept qualities is left out of the model and cannot be chosen.
      if (Collections.unmodifiableList(track.qualities).size() > 0) {

        PlayerModel tracks = selectionState.tracks;
        // The position in the model's video list. The list is shared by every video renderer in
        // the same selection, so numbering continues across renderers.
        track.groupIndex = tracks.trackGroups.size();

        tracks.trackGroups.add(track);
        // The default video stream is the highest scoring group without trick mode tracks
        if (maxVideoScore < trackGroup.score && trackGroup.trickModeIds.length == 0) {
          // The comparison starts at 0 and is strict, so a group scoring 0 never becomes the
          // default, and among equal scores the first group wins.
          maxVideoScore = trackGroup.score;
          autoVideoTrack = track;
        }

        if (preferredTrackId >= 0 && track.rendererIndex == preferredTrackId) {
          overrideVideoTrack = track;
        }
      }

      flags |= trackGroup.flags;
    }

    // --------------
    // Stream choosing
    if (!videoOverrideCleared) {
      // When overrideActive is set, user overrides and the preferred id are ignored and the
      // automatic pick is used.
      if (!selectionState.overrideActive) {
        if (videoQualityOverride != null) {
          selectionState.videoSelection = videoQualityOverride;
        } else if (preferredTrackId != -2) {
          selectionState.videoSelection = overrideVideoTrack;
        } else {
          selectionState.videoSelection = autoVideoTrack;
        }
      } else {
        selectionState.videoSelection = autoVideoTrack;
      }

      if (selectionState.videoSelection != null && Collections.unmodifiableList(selectionState.videoSelection.qualities).size() > 0) {
        List<VideoTrackQuality> qs = Collections.unmodifiableList(selectionState.videoSelection.qualities);
        // The track indexes within the group of the kept qualities, in model order. The factory
        // restricts its adaptive selection to these tracks.
        int[] priorities = new int[qs.size()];
        for (int i = 0; i < qs.size(); i++) {
          int priority = qs.get(i).priority;
          priorities[i] = priority;

          if (pendingOverride != null && qs.get(i).equals(pendingOverride.currentVideoTrack)) {
            selectionState.tracks.currentVideoTrack = pendingOverride.currentVideoTrack;
          }
        }
        // rendererIndex holds the TrackGroupArray index, so this fetches the original group.
        selection = selectionFactory.createTrackSelection(groups.get(selectionState.videoSelection.rendererIndex), null, priorities);
      }
    }
    pendingOverride = null;

    return new Pair<>(selection, flags);
  }

  /**
   * Adds every kept audio format to the model as its own AudioTrack, then picks one track for a
   * fixed selection. The second value of the result is the OR of the group flags.
   */
  private Pair<TrackSelection, Integer> selectAudioTracks(SelectionState selectionState, List<TrackGroupInfo> trackGroups, TrackGroupArray mediaTrackGroups) {
    int flags = 0;
    AudioTrack audioTrack, override = null, languageTrack = null, defaultTrack = null;
    FixedTrackSelection selection = null;

    for (TrackGroupInfo trackGroup : trackGroups) {
      for (TrackCandidate candidate : trackGroup.formats) {
        audioTrack = new AudioTrack(-1L, candidate.format);

        audioTrack.rendererIndex = trackGroup.groupIndex;
        audioTrack.trackIndex = candidate.trackIndex;

        // The (group, track) override is matched by position, so it keeps working when formats
        // change but positions stay the same.
        if (audioSelectionOverride != null && // check for override
            audioSelectionOverride.startOffset == audioTrack.rendererIndex &&
            audioSelectionOverride.endOffset == audioTrack.trackIndex) {

          override = audioTrack;
        }

        boolean isDefault = (candidate.format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;
        // Example: a preference of "en" matches a format whose language normalizes to "en". The
        // second test compares the lowercased preference with the raw language, so "EN" still
        // matches a raw "en".
        boolean isLanguageMatch =
          preferredAudioLanguage != null && preferredAudioLanguage.equals(Util.normalizeLanguageCode(candidate.format.language)) ||
            preferredAudioLanguage != null && preferredAudioLanguage.toLowerCase().equals(candidate.format.language);

        // Only the first default-flagged track and the first language match are remembered.
        if (defaultTrack == null && isDefault) defaultTrack = audioTrack;
        if (languageTrack == null && isLanguageMatch) languageTrack = audioTrack;

        // Counts earlier tracks in the model with the same codec type, including tracks from other
        // audio renderers, so tracks of types A, A, B get 0, 1, 0.
        int groupIndex = 0;
        for (AudioTrack track : selectionState.tracks.audioTracks) {
          if (track.getCodecType() == audioTrack.getCodecType()) {
            ++groupIndex;
          }
        }

        audioTrack.groupIndex = groupIndex;
        selectionState.tracks.audioTracks.add(audioTrack);
      }
      flags |= trackGroup.flags;
    }

    if (!audioDisabled) {
      if (!selectionState.overrideActive) {
        // Order of precedence: stored track override, then position override, then preferred
        // language, then the default flag, then the first track.
        if (audioTrackOverride != null) {
          List<AudioTrack> list = Collections.unmodifiableList(selectionState.tracks.audioTracks);
          AudioTrack searchTrack = audioTrackOverride;

          AudioTrack foundTrack = null;
          for (AudioTrack track : list) {
            if (track.equals(searchTrack)) {
              foundTrack = track;
              break;
            }
          }

          if (foundTrack == null) {
            foundTrack = TrackFilter.findMatch(Arrays.asList(new TrackFilter.Filter[]{
              new TrackFilter.AudioMimeTypeFilter(),
              new TrackFilter.AudioLabelFilter()
            }), list, searchTrack);
          }

          selectionState.audioSelection = foundTrack;
        } else if (audioSelectionOverride != null) {
          // If no track matched the position override, this sets the selection to null, and audio
          // plays nothing.
          selectionState.audioSelection = override;
        } else if (languageTrack != null) {
          selectionState.audioSelection = languageTrack;
        } else if (defaultTrack != null) {
          selectionState.audioSelection = defaultTrack;
        } else if (Collections.unmodifiableList(selectionState.tracks.audioTracks).size() > 0) {
          selectionState.audioSelection = Collections.unmodifiableList(selectionState.tracks.audioTracks).get(0);
        }
      } else {
        // With overrideActive, user choices and language preference are skipped and only the
        // default flag or the first track is used.
        if (defaultTrack != null) {
          selectionState.audioSelection = defaultTrack;
        } else if (Collections.unmodifiableList(selectionState.tracks.audioTracks).size() > 0) {
          selectionState.audioSelection = Collections.unmodifiableList(selectionState.tracks.audioTracks).get(0);
        }
      }

      if (selectionState.audioSelection != null) {
        // A single fixed track with reason MANUAL. A manual reason also matters for
        // TrackSelectionResult.isEquivalent, but only for video.
        selection = new FixedTrackSelection(
          mediaTrackGroups.get(selectionState.audioSelection.rendererIndex),
          selectionState.audioSelection.trackIndex,
          C.SELECTION_REASON_MANUAL,
          null
        );
      }
    }

    return new Pair<>(selection, flags);
  }

  /**
   * Works like selectAudioTracks but for text, and also copies role and name from
   * TextTrackMetadata entries in each format.
   */
  private Pair<TrackSelection, Integer> selectSubtitleTracks(SelectionState selectionState,
                                                             List<TrackGroupInfo> trackGroups, TrackGroupArray mediaTrackGroups) {
    int flags = 0;

    TrackInfo subTrack, override = null, languageTrack = null, defaultTrack = null;
    FixedTrackSelection selection = null;

    for (TrackGroupInfo trackGroup : trackGroups) {
      for (TrackCandidate candidate : trackGroup.formats) {
        subTrack = new TrackInfo(candidate.format);

        subTrack.rendererIndex = trackGroup.groupIndex;
        subTrack.trackIndex = candidate.trackIndex;
        if (candidate.format.metadata != null) {
          for (int mi = 0; mi < candidate.format.metadata.length(); mi++) {
            Metadata.Entry e = candidate.format.metadata.get(mi);
            if (e instanceof TextTrackMetadata) {
              TextTrackMetadata tm = (TextTrackMetadata) e;

              if (tm.key != null) {
                subTrack.role = tm.key;
              }

              if (tm.value != null) {
                subTrack.name = tm.value;
              }

              // Marks tracks that carried metadata. onSelectionActivated resolves a URL into role
              // only for tracks without this mark.
              subTrack.selected = true;
              break;
            }
          }
        }
        // Matched by (group index, track index) position, like the audio override.
        if (subtitleSelectionOverride != null && // check for override
            subtitleSelectionOverride.startOffset == subTrack.rendererIndex &&
            subtitleSelectionOverride.endOffset == subTrack.trackIndex) {

          override = subTrack;
        }

        boolean isDefault = (candidate.format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;
        boolean isLanguageMatch =
          preferredSubtitleLanguage != null && preferredSubtitleLanguage.equals(Util.normalizeLanguageCode(candidate.format.language)) ||
            preferredSubtitleLanguage != null && preferredSubtitleLanguage.toLowerCase().equals(candidate.format.language);

        if (defaultTrack == null && isDefault) defaultTrack = subTrack;
        if (languageTrack == null && isLanguageMatch) languageTrack = subTrack;

        selectionState.tracks.addTextTrack(subTrack);
      }

      flags |= trackGroup.flags;
    }

    if (!subtitleDisabled) {
      if (!selectionState.overrideActive) {
        if (textTrackOverride != null) {
          List<TrackInfo> list = Collections.unmodifiableList(selectionState.tracks.textTracks);
          TrackInfo searchTrack = textTrackOverride;

          TrackInfo foundTrack = null;
          for (TrackInfo track : list) {
            if (track.equals(searchTrack)) {
              foundTrack = track;
              break;
            }
          }

          // When no track equals the stored override, TrackFilter.findMatch looks for a close one
          // by MIME type, role and label.
          if (foundTrack == null) {
            foundTrack = TrackFilter.findMatch(Arrays.asList(new TrackFilter.Filter[]{
              new TrackFilter.TextMimeTypeFilter(),
              new TrackFilter.TextRoleFilter(),
              new TrackFilter.TextLabelFilter()
            }), list, searchTrack);
          }
          selectionState.textSelection = foundTrack;
        } else if (subtitleSelectionOverride != null) {
          // If no track matched the position override, this sets the selection to null, and no
          // subtitle is shown.
          selectionState.textSelection = override;
        } else if (languageTrack != null) {
          selectionState.textSelection = languageTrack;
        } else if (defaultTrack != null) {
          selectionState.textSelection = defaultTrack;
        } else if (Collections.unmodifiableList(selectionState.tracks.textTracks).size() > 0) {
          selectionState.textSelection = Collections.unmodifiableList(selectionState.tracks.textTracks).get(0);
        }
      } else {
        if (defaultTrack != null) {
          selectionState.textSelection = defaultTrack;
        } else if (Collections.unmodifiableList(selectionState.tracks.textTracks).size() > 0) {
          selectionState.textSelection = Collections.unmodifiableList(selectionState.tracks.textTracks).get(0);
        }
      }

      if (selectionState.textSelection != null) {
        selection = new FixedTrackSelection(
          mediaTrackGroups.get(selectionState.textSelection.rendererIndex),
          selectionState.textSelection.trackIndex,
          C.SELECTION_REASON_MANUAL,
          null
        );
      }
    }

    return new Pair<>(selection, flags);
  }

  /**
   * A fresh SelectionState collects the model for all renderers during this call and is returned
   * as the result's info. The player hands it back later in onSelectionActivated.
   */
  @Override
  public final TrackSelectorResult selectTracks(RendererCapabilities[] renderers, TrackGroupArray groups, boolean overrideActive) {

    SelectionState selectionState = new SelectionState();
    selectionState.overrideActive = overrideActive;

    Pair<TrackSelection, Integer> result;

    TrackSelection[] trackSelections = new TrackSelection[renderers.length];
    Map<RendererCapabilities, List<TrackGroupInfo>> rendererGroups = new HashMap<>();

    // Each group is assigned to at most one renderer, and the groups are collected per renderer
    // for the select methods below.
    for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
      TrackGroup group = groups.get(groupIndex);
      if (group.length > 0) {
        RendererCapabilities renderer = findBestRenderer(renderers, group);
        if (renderer != null) {
          // Allow checks and the HD check are skipped for override selections, so every format the
          // codec supports is offered.
          TrackGroupInfo trackGroupInfo = buildTrackGroupInfo(renderer, group, groupIndex, overrideActive);
          if (trackGroupInfo != null) {
            if (!rendererGroups.containsKey(renderer)) {
              rendererGroups.put(renderer, new ArrayList<>());
            }
            rendererGroups.get(renderer).add(trackGroupInfo);
          }
        } else {
          String type = group.getFormat(0).sampleMimeType;
          Logger.error("ExtendedTrackSelector", "Unsupported track group with index: " + groupIndex + ", type: " + type);
          if (listener != null) {
            // Listener codes: 0 video, 1 audio, 2 text, 3 any other type.
            int trackType = MimeTypes.getTrackType(type);
            int errorCode;
            switch (trackType) {
              case C.TRACK_TYPE_VIDEO:
                errorCode = 0;
                break;
              case C.TRACK_TYPE_AUDIO:
                errorCode = 1;
                break;
              case C.TRACK_TYPE_TEXT:
                errorCode = 2;
                break;
              default:
                errorCode = 3;
                break;
            }
            listener.onUnsupportedType(errorCode);
          }
        }
      } else {
        Logger.error("ExtendedTrackSelector", "Empty track group with index: " + groupIndex);
      }
    }

    int tunnelingVideoRenderer = -1;
    int tunnelingAudioRenderer = -1;
    // A local copy that each renderer can turn off, while the field keeps the configured value for
    // the next call.
    boolean tunnelingEnabled = this.tunnelingEnabled;

    for (int i = 0; i < renderers.length; i++) {
      RendererCapabilities renderer = renderers[i];
      if (rendererGroups.containsKey(renderer)) {
        List<TrackGroupInfo> trackGroups = rendererGroups.get(renderer);
        switch (renderer.getTrackType()) {
          case C.TRACK_TYPE_VIDEO:
            result = this.selectVideoTracks(selectionState, trackGroups, groups);
            if (result.first != null) {
              selectionState.videoSelectionReason = result.first.getSelectionReason();
            }

            if (this.tunnelingEnabled) {
              if (supportsTunneling(result.first, renderer)) {
                // Verify that there's at most one renderer with tunneling enabled.
                if (tunnelingVideoRenderer != -1) {
                  // This break leaves the switch, so the flag report below is skipped for this
                  // renderer.
                  tunnelingEnabled = false;
                  break;
                } else {
                  tunnelingVideoRenderer = i;
                }
              } else {
                // Any video renderer whose selection is missing or not tunnel-capable turns
                // tunneling off for the whole result.
                tunnelingEnabled = false;
              }
            }

            if (listener != null) {
              // Flags are reported only when the model holds no video groups after this renderer,
              // which tells the listener why every format was removed.
              if (Collections.unmodifiableList(selectionState.tracks.trackGroups).size() == 0 && trackGroups.size() > 0) {
                listener.onSelectionFlags(0, result.second);
              }
            }
            break;
          case C.TRACK_TYPE_AUDIO:
            result = this.selectAudioTracks(selectionState, trackGroups, groups);
            if (result.first != null) {
              selectionState.audioSelectionReason = result.first.getSelectionReason();
            }

            if (this.tunnelingEnabled) {
              if (supportsTunneling(result.first, renderer)) {
                // Verify that there's at most one renderer with tunneling enabled.
                if (tunnelingAudioRenderer != -1) {
                  tunnelingEnabled = false;
                  break;
                } else {
                  tunnelingAudioRenderer = i;
                }
              } else {
                // Any audio renderer whose selection is missing or not tunnel-capable turns
                // tunneling off for the whole result.
                tunnelingEnabled = false;
              }
            }

            if (listener != null) {
              if (Collections.unmodifiableList(selectionState.tracks.audioTracks).size() == 0 && trackGroups.size() > 0) {
                listener.onSelectionFlags(1, result.second);
              }
            }
            break;
          case C.TRACK_TYPE_TEXT:
            result = this.selectSubtitleTracks(selectionState, trackGroups, groups);
            if (result.first != null) {
              selectionState.subtitleSelectionReason = result.first.getSelectionReason();
            }

            if (listener != null) {
              if (Collections.unmodifiableList(selectionState.tracks.textTracks).size() == 0 && trackGroups.size() > 0) {
                listener.onSelectionFlags(2, result.second);
              }
            }
            break;
          case C.TRACK_TYPE_METADATA:
            TrackSelection metadataSelection;
            int metadataFlags;
            // Only the first format of the first metadata group is selected, and any other groups
            // are ignored.
            if (trackGroups.size() > 0) {
              TrackGroupInfo metadataGroup = trackGroups.get(0);
              if (metadataGroup.formats.size() > 0) {
                TrackCandidate candidate = metadataGroup.formats.get(0);
                metadataSelection = new FixedTrackSelection(groups.get(metadataGroup.groupIndex), candidate.trackIndex, C.SELECTION_REASON_MANUAL, null);
              } else {
                metadataSelection = null;
              }
              metadataFlags = metadataGroup.flags;
            } else {
              metadataFlags = 0;
              metadataSelection = null;
            }
            result = new Pair<>(metadataSelection, metadataFlags);
            break;
          default:
            result = null;
        }
      } else {
        Logger.info("ExtendedTrackSelector", "No tracks found for renderer: " + getTrackTypeName(renderers[i].getTrackType()));
        result = null;
      }

      if (result != null) {
        if (result.first == null) {
          Logger.debug("ExtendedTrackSelector", "No track selection created for renderer: " + getTrackTypeName(renderers[i].getTrackType()));
        } else if (renderers[i].getTrackType() == C.TRACK_TYPE_TEXT) {
          Logger.error("ExtendedTrackSelector", "The playback will not be blocked whilst the subtitles are loading");
        }
      }

      // Renderers with no groups, or with a track type the switch does not handle, get a null
      // selection.
      trackSelections[i] = result != null ? result.first : null;
    }

    // Tunneling needs one video renderer and one audio renderer that are both tunnel-capable, and
    // no renderer that turned it off.
    boolean tunnelingActive = tunnelingEnabled && tunnelingVideoRenderer != -1 && tunnelingAudioRenderer != -1;

    TrackSelectionArray selectionArray = new TrackSelectionArray(trackSelections);
    RendererConfiguration[] rendererConfigurations = new RendererConfiguration[renderers.length];
    boolean[] enabledSelections = new boolean[renderers.length];

    int audioSessionId;
    if (tunnelingActive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The generated audio session id is shared by both tunneling renderers through their
      // RendererConfiguration.
      audioSessionId = C.generateAudioSessionIdV21(PlayerSDK.getContext());
    } else {
      if (tunnelingActive) {
        Logger.error("ExtendedTrackSelector", "Tunneling is only supported on API >= 21!");
        tunnelingActive = false;
      }
      audioSessionId = C.AUDIO_SESSION_ID_UNSET;
    }

    if (tunnelingActive) {
      Logger.info("ExtendedTrackSelector", "Enabled Tunneling Support");
    }

    for (int i = 0; i < renderers.length; i++) {
      // A renderer is enabled only when it has a selection. Disabled renderers get a null
      // configuration.
      enabledSelections[i] = trackSelections[i] != null;
      if (!enabledSelections[i]) {
        rendererConfigurations[i] = null;
      } else if (tunnelingActive && (i == tunnelingAudioRenderer || i == tunnelingVideoRenderer)) {
        Logger.debug("ExtendedTrackSelector", "Enable Tunneling for renderer " + i);
        rendererConfigurations[i] = new RendererConfiguration(audioSessionId);
      } else {
        rendererConfigurations[i] = RendererConfiguration.DEFAULT;
      }
    }

    return new TrackSelectionResult(selectionArray, selectionState, rendererConfigurations);
  }

  /**
   * Returns true only when every format in the selection reports tunneling support. A null
   * selection or a probe exception gives false, and an empty selection gives true.
   */
  private static boolean supportsTunneling(TrackSelection selection, RendererCapabilities renderer) {
    if (selection == null) {
      return false;
    } else {
      for (int i = 0; i < selection.length(); ++i) {
        try {
          int formatSupport = renderer.supportsFormat(selection.getFormat(i));
          if ((formatSupport & RendererCapabilities.TUNNELING_SUPPORT_MASK) != RendererCapabilities.TUNNELING_SUPPORTED) {
            return false;
          }
        } catch (ExoPlaybackException ex) {
          Logger.debug("ExtendedTrackSelector", "Unable to determine tunneling support: " + ex.getMessage(), ex);
          return false;
        }
      }

      return true;
    }
  }

  /**
   * Runs when the player starts using a result. It adds data to the model that the selection
   * itself does not need, then reports the model. Override selections are skipped, and for them
   * the listener gets no result.
   */
  @Override
  public final void onSelectionActivated(Object info) {
    if (info instanceof SelectionState) {
      SelectionState state = (SelectionState) info;
      if (state.overrideActive) {
        return;
      }

      for (TrackInfo selection : Collections.unmodifiableList(state.tracks.textTracks)) {
        if (!selection.selected) {
          if (manifestSource != null) {
            // The resolved URL is stored in the track's role field, and null is stored when
            // nothing resolves.
            selection.role = resolveSubtitleUrl(manifestSource, selection.format, selection.rendererIndex, selection.trackIndex);
          }
        }
      }

      if (manifestSource != null && manifestSource.getManifest() instanceof DashManifest) {
        DashManifest manifest = (DashManifest) manifestSource.getManifest();
        int periodCount = manifest.getPeriodCount();

        for (int periodIndex = 0; periodIndex < periodCount; ++periodIndex) {
          Period period = manifest.getPeriod(periodIndex);

          for (AdaptationSet adaptationSet : period.adaptationSets) {
            // Only the first representation of each adaptation set is checked for an image
            // container.
            Representation representation = adaptationSet.representations.get(0);
            if (MimeTypes.isImage(representation.format.containerMimeType)) {
              ThumbnailDataTrack thumbnailTrack = new ThumbnailDataTrack(representation.format);
              thumbnailTrack.hasTiles = false;
              thumbnailTrack.startTime = period.startMs;
              thumbnailTrack.duration = manifest.getPeriodDurationMs(periodIndex);
              if (representation instanceof Representation.MultiSegmentRepresentation) {
                Representation.MultiSegmentRepresentation multiSegmentRepresentation = (Representation.MultiSegmentRepresentation) representation;
                thumbnailTrack.startOffset = multiSegmentRepresentation.getFirstSegmentNum();
                // The duration of segment 0, converted to whole seconds with the fraction dropped:
                // 10500000 microseconds becomes 10.
                long duration = multiSegmentRepresentation.getDurationUs(0L, manifest.getPeriodDurationUs(periodIndex));
                thumbnailTrack.endOffset = TimeUnit.SECONDS.convert(duration, TimeUnit.MICROSECONDS);
                thumbnailTrack.representation = multiSegmentRepresentation;

                // Only the first 'thumbnail_tile' property is evaluated
                boolean tileFound = false;
                boolean tileValid = false;
                for (Descriptor descriptor : representation.essentialProperties) {
                  if (!descriptor.schemeIdUri.toLowerCase().endsWith("thumbnail_tile")) {
                    continue;
                  }
                  tileFound = true;
                  // A value of "5x4" gives 5 rows and 4 columns. A value without exactly one "x"
                  // leaves tileValid false.
                  String[] tileSize = descriptor.value.split("x");
                  if (tileSize.length == 2) {
                    try {
                      thumbnailTrack.rows = Integer.parseInt(tileSize[0]);
                      thumbnailTrack.columns = Integer.parseInt(tileSize[1]);
                      tileValid = true;
                    } catch (NumberFormatException ex) {
                      tileValid = false;
                    }
                  }
                  break;
                }

                if (!tileFound) {
                  Logger.error("ExtendedTrackSelector", "Could not find a 'thumbnail_tile' EssentialProperty.");
                } else if (!tileValid) {
                  Logger.error("ExtendedTrackSelector", "Invalid number format in Thumbnails EssentialProperty.");
                } else {
                  // A thumbnail track is added only for a multi-segment representation with a
                  // valid tile property.
                  state.tracks.addThumbnailTrack(thumbnailTrack);
                }
              }
            }
          }
        }

        // -1 means no current period, and then no descriptors are attached.
        int periodIndex = manifestSource.getPeriodIndex();
        if (periodIndex != -1) {
          Period period = manifest.getPeriod(periodIndex);
          attachAdaptationDescriptors(period, Collections.unmodifiableList(state.tracks.trackGroups));
          attachAdaptationDescriptors(period, Collections.unmodifiableList(state.tracks.audioTracks));
          attachAdaptationDescriptors(period, Collections.unmodifiableList(state.tracks.textTracks));
        }
      }

      if (listener != null) {
        listener.onSelectionResult(state);
      }

    }
  }

  public static SelectionState getSelectionState(TrackSelectorResult result) {
    return result.info instanceof SelectionState ? (SelectionState) result.info : null;
  }

  /**
   * Treats each track's rendererIndex as an adaptation set index in the given period and replaces
   * the track's renditions with that set's descriptors. Tracks whose index is out of range keep
   * their previous renditions.
   */
  private static void attachAdaptationDescriptors(Period period, List<? extends BaseTrack> trackList) {
    for (BaseTrack track : trackList) {
      int index = track.rendererIndex;

      if (period.adaptationSets.size() > index) {
        AdaptationSet set = period.adaptationSets.get(index);
        ArrayList<ConfigTuple> list = new ArrayList<>();
        if (set != null) {
          // Type codes: 0 role, 1 essential, 2 supplemental, 3 accessibility, 4 viewpoint, 5
          // rating, 6 inband event stream. The list is built in this call order, not in code
          // order.
          addDescriptors(list, set.roleDescriptors, 0);
          addDescriptors(list, set.accessibilityDescriptors, 3);
          addDescriptors(list, set.essentialProperties, 1);
          addDescriptors(list, set.supplementalProperties, 2);
          addDescriptors(list, set.viewpointDescriptors, 4);
          addDescriptors(list, set.ratingDescriptors, 5);
          addDescriptors(list, set.inbandEventStreams, 6);
        }
        track.renditions = list;
      }
    }

  }

  private static void addDescriptors(List<ConfigTuple> list, List<Descriptor> descriptorList, int type) {
    for (Descriptor descriptor : descriptorList) {
      list.add(new ConfigTuple(type, descriptor.schemeIdUri, descriptor.value, descriptor.id));
    }
  }

  /**
   * Uses groupIndex and trackIndex as positions in the current DASH period, or in the Smooth
   * Streaming stream elements. For HLS it matches the subtitle entry by format. Returns null when
   * the manifest type is not handled or nothing matches.
   */
  private static String resolveSubtitleUrl(ManifestSource source, Format format, int groupIndex, int trackIndex) {
    String url = null;
    Object manifest = source.getManifest();
    if (manifest instanceof DashManifest) {
      int periodIndex = source.getPeriodIndex();
      if (periodIndex != -1 && groupIndex >= 0 && trackIndex >= 0) {
        List adaptationSets = ((DashManifest) manifest).getPeriod(periodIndex).adaptationSets;
        if (groupIndex < adaptationSets.size()) {
          return ((AdaptationSet) adaptationSets.get(groupIndex)).representations.get(trackIndex).baseUrl;
        }
      }
    } else if (manifest instanceof HlsManifest) {
      HlsManifest hlsManifest = (HlsManifest) manifest;

      // The loop does not stop at a match, so when several entries share the format, the last one
      // wins.
      for (HlsMasterPlaylist.HlsUrl hlsUrl : hlsManifest.masterPlaylist.subtitles) {
        if (hlsUrl.format.equals(format)) {
          try {
            if (Uri.parse(hlsUrl.url).isAbsolute()) {
              url = hlsUrl.url;
            } else {
              String baseUri = hlsManifest.masterPlaylist.baseUri;
              int lastSlash = baseUri.lastIndexOf("/");
              // Example: base "a/b/master.m3u8" with relative "subs.m3u8" gives "a/b/subs.m3u8". A
              // base with no slash throws, and the catch below logs it and leaves url unchanged.
              url = baseUri.substring(0, lastSlash) + "/" + hlsUrl.url;
            }
          } catch (Exception ex) {
            Logger.error("ExtendedTrackSelector", "Error parsing subtitles url: " + ex.getMessage());
          }
        }
      }
    } else if (manifest instanceof SsManifest) {
      SsManifest ssManifest = (SsManifest) manifest;
      if (ssManifest.streamElements != null && groupIndex >= 0 && groupIndex < ssManifest.streamElements.length) {
        // Builds the request URI for chunk 0 of the given track in the stream element.
        return ssManifest.streamElements[groupIndex].buildRequestUri(trackIndex, 0).toString();
      }
    }

    return url;
  }

  /**
   * Returns null for null input, and duplicates in the list collapse into one entry.
   */
  private static <T> Set<T> toSet(List<T> list) {
    if (list != null) {
      Set<T> set = new HashSet<>();
      for (T t : list) {
        set.add(t);
      }
      return set;
    } else {
      return null;
    }
  }

  /**
   * Groups (group, track) pairs by group: [(0,1), (0,3), (2,0)] becomes {0: {1, 3}, 2: {0}}. Null
   * input gives null, which the builders treat as no filter.
   */
  private static Map<Integer, Set<Integer>> toBlacklistMap(List<IntRange> blacklist) {
    Map<Integer, Set<Integer>> map = null;
    if (blacklist != null) {
      map = new HashMap<>();
      for (IntRange range : blacklist) {
        if (!map.containsKey(range.startOffset)) {
          map.put(range.startOffset, new HashSet<>());
        }
        map.get(range.startOffset).add(range.endOffset);
      }
    }
    return map;
  }

  private static String getTrackTypeName(int trackType) {
    switch (trackType) {
      case C.TRACK_TYPE_AUDIO:
        return "AUDIO";
      case C.TRACK_TYPE_VIDEO:
        return "VIDEO";
      case C.TRACK_TYPE_TEXT:
        return "TEXT";
      case C.TRACK_TYPE_METADATA:
        return "METADATA";
      default:
        return "TYPE = " + trackType;
    }
  }

  /**
   * One instance per selectTracks call. The select methods fill the model and the chosen tracks,
   * and the instance travels as the result's info into onSelectionActivated and getSelectionState.
   */
  public final class SelectionState {

    public VideoTrack videoSelection;
    public AudioTrack audioSelection;
    public TrackInfo textSelection;

    public PlayerModel tracks = new PlayerModel();
    /**
     * Copied from selectTracks. When set, user overrides are ignored and onSelectionActivated does
     * nothing.
     */
    boolean overrideActive;
    int videoSelectionReason = 0;
    int audioSelectionReason = 0;
    int subtitleSelectionReason = 0;

  }

  /**
   * The kept candidates of one track group, with the data the select methods need: the
   * TrackGroupArray index, the trick-mode ids, the removal flags, the pixel limit (video only) and
   * the group score.
   */
  final class TrackGroupInfo {
    final List<TrackCandidate> formats;
    final int groupId;
    final int groupIndex;
    final int trackType;
    int[] trickModeIds;
    int flags;
    int maxPixelCount = Integer.MAX_VALUE;

    float score;

    TrackGroupInfo(int groupId, List<TrackCandidate> formats, int groupIndex, int[] trickModeIds, int trackType, float score) {
      this.groupId = groupId;
      this.formats = formats;
      this.groupIndex = groupIndex;
      this.trickModeIds = trickModeIds;
      this.trackType = trackType;
      this.score = score;
    }
  }

  /**
   * The base result with one extra rule for video comparison, so the player can tell whether a
   * renderer's selection changed.
   */
  static final class TrackSelectionResult extends TrackSelectorResult {
    public TrackSelectionResult(TrackSelectionArray selections, Object info, RendererConfiguration[] configurations) {
      super(configurations, selections.getAll(), info);
    }

    @Override
    public final boolean isEquivalent(TrackSelectorResult other, int index) {
      // The base check runs first. The extra rule applies only to a VideoTrackSelection whose
      // reason is MANUAL, and a null selection on the other side counts as different.
      boolean equivalent = super.isEquivalent(other, index);
      if (equivalent && other != null) {
        TrackSelection selection = this.selections.get(index);
        if (selection != null && selection instanceof VideoTrackSelection) {
          VideoTrackSelection videoSelection = (VideoTrackSelection) selection;
          TrackSelection otherSelection = other.selections.get(index);
          Format otherFormat;
          if (otherSelection == null) {
            otherFormat = null;
          } else {
            otherFormat = otherSelection.getSelectedFormat();
          }

          int otherReason;
          if (otherSelection == null) {
            otherReason = C.SELECTION_REASON_UNKNOWN;
          } else {
            otherReason = otherSelection.getSelectionReason();
          }

          // A manual video selection is only equivalent to the same manual selection
          return !(videoSelection.getSelectionReason() == C.SELECTION_REASON_MANUAL
              && (otherFormat == null || otherReason != C.SELECTION_REASON_MANUAL || !Util.areEqual(otherFormat, videoSelection.getSelectedFormat())));
        }
      }
      return equivalent;
    }
  }

  /**
   * One format kept during filtering, with its index in the group, its support rating and its
   * score. Only video uses a score other than 1.0.
   */
  final class TrackCandidate {
    final int trackIndex;
    final int supportType;
    final Format format;
    final float score;
    TrackCandidate(Format format, int trackIndex, int supportType, float score) {
      this.format = format;
      this.trackIndex = trackIndex;
      this.supportType = supportType;
      this.score = score;
    }
  }

  /**
   * Callbacks from the selection: unsupported track groups, flags that explain removed formats,
   * and the model once it has been activated.
   */
  public interface SelectionListener {

    /**
     * Codes: 0 video, 1 audio, 2 text, 3 other.
     */
    void onUnsupportedType(int trackType);

    /**
     * trackType is 0 for video, 1 for audio and 2 for text. trackGroupFlags is the OR of the
     * removal bits, and it is sent only when every format of that type was removed.
     */
    void onSelectionFlags(int trackType, int trackGroupFlags);

    void onSelectionResult(SelectionState result);

  }

  /**
   * Supplies the current manifest and period for resolving subtitle URLs, thumbnails and
   * descriptors. DASH, HLS and Smooth Streaming manifests are used, and -1 from getPeriodIndex
   * means no period.
   */
  public interface ManifestSource {

    Object getManifest();

    int getPeriodIndex();

  }
}
