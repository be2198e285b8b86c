/*
 * Models one scheduled broadcast on a channel from the programme guide, parsed from JSON and also
 * rebuilt from a database cursor or a Parcel. Most getters derive values for playback, tracking,
 * favorites and watch history from the nested program, season and episode, and return an empty
 * string when a part is missing. The playback fields (stream URLs, FreeWheel id, cue points) are
 * transient and are filled by merge from a near-live response. Progress is set through
 * setProgressMilliSeconds, which keeps the position and the percentage consistent. Identity rests
 * on the id alone.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.api.epg.helpers.EpgImage;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.BlackoutObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FreeWheelVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.PlayableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.WatchHistoryObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VelnodexVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.live.results.NearLiveResult;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.date.IsoDateParser;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

public class EpgBroadcast implements ITPParcelable, BlackoutObject, FavoriteObject, FreeWheelVideoObject, PlayableVideoObject, TrackableVideoObject, VideoObject<EpgImage, EpgSeason>, WatchHistoryObject, VelnodexVideoObject, CursorModel {
    public static final String ORIGIN_LIVE = "live";
    public static final String ORIGIN_LINEAR_STARTOVER = "linear-startover";
    public static final String ORIGIN_VELNODEX_STARTOVER = "velnodex-startover";

    private static final long SECOND_IN_MILLIS = 1000;

	public static final ParcelableCreator<EpgBroadcast> CREATOR = new ParcelableCreator<>(EpgBroadcast.class);

	/**
	 * Passed with every column name in constructFromCursor to look up this broadcast's columns;
	 * transient, so Gson skips it.
	 */
	private final transient String projectionKey;

	@SerializedName("channel")
	private String channel;

	@SerializedName("id")
	private String id;

	@SerializedName("nicam")
	private String nicams;


	@SerializedName("rerun")
	private boolean rerun;

	@SerializedName("program")
	private EpgProgram program;

	@SerializedName("rights")
	private List<BroadcastRight> rights;

	@SerializedName("scheduleDate")
	private String scheduleDate;

	@SerializedName("season")
	protected EpgSeason season;

	@SerializedName("start")
	private EpgTime start;

	@SerializedName("episode")
	private Episode episode;

	@SerializedName("geoblock")
	private boolean geoblocked;

	@SerializedName("blackout")
	private Blackout blackout;

	@SerializedName("stop")
	private EpgTime stop;

	/**
	 * The transient fields are skipped by Gson and are filled by merge, the setters or the Parcel.
	 */
	private transient String url = "";
	private transient String velnodexUrl = "";
	private transient List<Integer> cuePoints;

	/**
	 * Starts as ORIGIN_LIVE and is written neither to the Parcel nor to ContentValues.
	 */
	private String origin = ORIGIN_LIVE;
	/**
	 * The position and the percentage are normally set together by setProgressMilliSeconds; -1
	 * marks no progress.
	 */
	private transient long progressMilliSeconds;
	private transient String freeWheelId = "";
	private transient int progressPercentage;

	public EpgBroadcast() {
		// Cursor columns are looked up under the key "epg" unless another key is given.
		this("epg");
	}

	public EpgBroadcast(String projectionKey) {
		this.projectionKey = projectionKey;
	}

	public String getId() {
		return id;
	}

	@Override
	public String getChannel() {
		return channel;
	}

	public boolean isRerun() {
		return rerun;
	}

	public List<BroadcastRight> getRights() {
		return rights == null ? new ArrayList<BroadcastRight>() : rights;
	}

	@Override
	public boolean isGeoblocked() {
		return geoblocked;
	}

	public String getScheduleDate() {
		return scheduleDate;
	}

	public String getStartTime() {
		return start == null ? "" : start.getDisplayDateString();
	}

	public EpgTime getStart() {
		return start;
	}

	public String getStopTime() {
		return stop == null ? "" : stop.getDisplayDateString();
	}

	public EpgTime getStop() {
		return stop;
	}

	public EpgProgram getProgram() {
		return program;
	}

	public int getProgress() {
		// Passes the parsed start and stop to TimeUtils.progressPercent; a missing bound is passed
		// as 0.
		long end = getBroadcastEndDate();
		long start = getBroadcastDate();
		return TimeUtils.progressPercent(start, end);
	}

	public EpgSeason getSeasonObject() {
		return season;
	}

	public Episode getEpisode() {
		return episode;
	}

	@Override
	public String getGenre() {
		return episode == null ? "" : episode.getGenre();
	}

	@Override
	public Blackout getBlackout() {
		return blackout;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getFavoritesId() {
		// Prefers the program id and falls back to the episode id, so favoriting any broadcast of
		// a series gives the same id.
		if (TextUtils.isEmpty(getParentSeriesOID())) {
			return getProgramOID();
		}

		//Return series id if it exists.
		return getParentSeriesOID();
	}

	@Override
	public String getFreeWheelId() {
		return TextUtils.isEmpty(freeWheelId) ? "" : freeWheelId;
	}

	@Override
	public List<Integer> getCuePoints() {
		if (cuePoints == null) {
			cuePoints = new ArrayList<>();
		}

		return cuePoints;
	}

	@Override
	public String getUrl() {
		return TextUtils.isEmpty(url) ? "" : url;
	}

	@Override
	public String getVelnodexUrl() {
		return velnodexUrl;
	}

	@Override
	public String getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(String origin) {
		this.origin = origin;
	}

	@Override
	public String getPlatform() {
		if (!CollectionUtils.isEmpty(rights)) {
			// Takes the first platform of the first right only.
			return rights.get(0).getPlatforms().get(0);
		}

		return "";
	}

	@Override
	public String getGigyaTrackingId() {
		return id;
	}

	@Override
	public String getGaLabel() {
		// Joins the trimmed program name with the trimmed episode title. Example: program "News"
		// and episode "Evening" give "News - Evening"; with no episode title the result is just
		// "News".
		StringBuilder builder = new StringBuilder(getProgramName().trim());

		if (episode != null && !TextUtils.isEmpty(episode.getTitle())) {
			builder.append(" - ").append(episode.getTitle().trim());
		}

		return builder.toString();
	}

	@Override
	public String getTrackingId() {
		// Uses the episode id when an episode exists (empty if that id is empty), and otherwise
		// the program id.
		if (getEpisode() == null) {
			return getParentSeriesOID();
		}
		return TextUtils.isEmpty(getEpisode().getId()) ? "" : getEpisode().getId();
	}

	@Override
	public String getParentSeriesOID() {
		if (program != null && !TextUtils.isEmpty(program.getId())) {
			return program.getId();
		}

		return "";
	}

	@Override
	public List<EpgSeason> getSeasons() {
		return new ArrayList<>();
	}

	@Override
	public String getDescription() {
		if (episode != null && !TextUtils.isEmpty(episode.getDescription())) {
			return episode.getDescription();
		}

		return "";
	}

	@Override
	public String getEpisodeNumber() {
        return episode != null && !TextUtils.isEmpty(episode.getDisplay()) ? episode.getDisplay() : "";
    }

	@Override
	public String getEpisodeId() {
		return episode == null ? "" : episode.getId();
	}

	@Override
	public String getProgramOID() {
		return episode == null || TextUtils.isEmpty(episode.getId()) ? "" : episode.getId();
	}

	@Override
	public String getProgramName() {
		// Falls back to the episode title, which is itself "" when missing.
		return program != null && !TextUtils.isEmpty(program.getTitle()) ? program.getTitle() : getTitle();
	}

	@Override
	public String getReconcileId() {
		return "";
	}

	@Override
	public long getBroadcastDate() {
		// Parses the start's display string as an ISO date; the result is 0 when start or its
		// string is missing.
		return start != null && !TextUtils.isEmpty(start.getDisplayDateString()) ? IsoDateParser.parseIso(start.getDisplayDateString()) : 0;
	}

	@Override
	public long getBroadcastEndDate() {
		return stop != null && !TextUtils.isEmpty(stop.getDisplayDateString()) ? IsoDateParser.parseIso(stop.getDisplayDateString()) : 0;
	}

	@Override
	public Status getStatus() {
		return Status.get(this);
	}

	@Override
	public long getDuration() {
		long start = getBroadcastDate();
		long end = getBroadcastEndDate();
		// When a bound is missing, 0 stands in for it in the difference.
		return  end - start;
	}

	@Override
	public List<EpgImage> getImages() {

		// Looks in the season, then the program, then the episode, and returns the first non-empty
		// list as it is.
		if(season != null && !CollectionUtils.isEmpty(season.getImages())) {
			return season.getImages();
		}

		if(program != null && !CollectionUtils.isEmpty(program.getImages())) {
			return program.getImages();
		}

		if(episode != null && !CollectionUtils.isEmpty(episode.getImages())) {
			return episode.getImages();
		}

		return new ArrayList<>();
	}

	@Override
	public String getTitle() {
		return episode != null && !TextUtils.isEmpty(episode.getTitle()) ? episode.getTitle() : "";
	}

	@Override
	public String getSeason() {
		return season != null && !TextUtils.isEmpty(season.getDisplay()) ? season.getDisplay() : "";
	}

	@Override
	public String getSeasonId() {
		return season == null ? "" : season.getId();
	}

	@Override
	public String getNicams(){
		return nicams;
	}

	@Override
	public String getWatchHistoryId() {
		return id;
	}

	@Override
	public int getWatchHistoryProgress() {
		// Zero or a negative value is reported as -1, meaning no progress.
		return progressPercentage > 0 ? progressPercentage : -1;
	}

	@Override
	public long getWatchHistoryPosition() {
		return progressMilliSeconds > 0 ? progressMilliSeconds : -1;
	}

	@Override
	public int getWatchHistoryPositionSeconds() {
		long position = getWatchHistoryPosition();
		// Integer division drops the remainder: 90500 ms gives 90 s, while -1 stays -1.
		return (int)(position != -1 ? position / SECOND_IN_MILLIS : -1);
	}

	public String getVodId() {
		return episode == null ? "" : episode.getVodId();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setRerun(boolean rerun) {
		this.rerun = rerun;
	}

	public void setRights(List<BroadcastRight> rights) {
		this.rights = rights;
	}

	public void setGeoblocked(boolean geoblocked) {
		this.geoblocked = geoblocked;
	}

	public void setScheduleDate(String scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public void setStart(EpgTime start) {
		this.start = start;
	}

	public void setStop(EpgTime stop) {
		this.stop = stop;
	}

	public void setProgram(EpgProgram program) {
		this.program = program;
	}

	public void setSeason(EpgSeason season) {
		this.season = season;
	}

	public void setEpisode(Episode episode) {
		this.episode = episode;
	}

	public void setBlackout(Blackout blackout) {
		this.blackout = blackout;
	}

	public void setNicams(String nicams) {
		this.nicams = nicams;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVelnodexUrl(String velnodexUrl) {
		this.velnodexUrl = velnodexUrl;
	}

	public void setFreeWheelId(String freeWheelId) {
		this.freeWheelId = freeWheelId;
	}

	public void setCuePoints(List<Integer> cuePoints) {
		this.cuePoints = cuePoints;
	}

	public void setProgressPercentage(int progressPercentage) {
		this.progressPercentage = progressPercentage;
	}

	/**
	 * A duration of zero or less is replaced by the start-to-stop span. Example: 600000 ms into
	 * 3600000 ms gives floor(16.67)=16 percent. A position or duration that is not positive sets
	 * both values to -1.
	 */
	void setProgressMilliSeconds(long progressMilliSeconds, long duration) {
		if (duration <= 0) {
			duration = getDuration();
		}

		if (progressMilliSeconds > 0 && duration > 0) {
			this.progressMilliSeconds = progressMilliSeconds;
			this.progressPercentage = (int) Math.floor((((double)progressMilliSeconds) * 100) / duration);
		}
		else {
			this.progressMilliSeconds = -1;
			progressPercentage = -1;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof EpgBroadcast) {
			EpgBroadcast other = (EpgBroadcast) o;
			// Two broadcasts match on id alone through TextUtils.equals, so two broadcasts with
			// null ids also match.
			return this == other || TextUtils.equals(this.id, other.id);
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the id only, which keeps it consistent with equals.
		return this.id.hashCode();
	}

	public void merge(NearLiveResult.NearLiveResponse response) {
		if (response != null) {
			// Replaces each playback field with the response's value.
			this.url = response.getHlsAesLinear();
			this.velnodexUrl = response.getHlsDaiAesVmap();
			this.freeWheelId = response.getFreeWheelId();
			this.cuePoints = response.getCuePoints();

			// Takes the response's offset only when no position is set yet, so a position already
			// loaded from the database is kept.
			if (progressMilliSeconds <= 0 && response.getPlaybackOffset() > 0) {
				setProgressMilliSeconds(response.getPlaybackOffsetInMillis(), getDuration());
			}
		}
	}

	@Override
	public void readFromParcel(Parcel source) {
		// The read order must match writeToParcel field for field. Origin and progress are not in
		// the Parcel.
		this.id = source.readString();
		this.channel = source.readString();
		this.rerun = source.readInt() == 1;
		this.rights = new ArrayList<>();
		// The BroadcastRight class loader is passed so the list items can be recreated.
		source.readList(rights, BroadcastRight.class.getClassLoader());
		this.geoblocked = source.readInt() == 1;
		this.scheduleDate = source.readString();

		this.start = source.readParcelable(EpgTime.class.getClassLoader());
		this.stop = source.readParcelable(EpgTime.class.getClassLoader());
		this.program = source.readParcelable(EpgProgram.class.getClassLoader());
		this.season = source.readParcelable(EpgSeason.class.getClassLoader());
		this.episode = source.readParcelable(Episode.class.getClassLoader());
		this.blackout = source.readParcelable(Blackout.class.getClassLoader());
		this.nicams = source.readString();
		this.url = source.readString();
		this.velnodexUrl = source.readString();
		this.freeWheelId = source.readString();

		this.cuePoints = new ArrayList<>();
		source.readList(cuePoints, null);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.channel);
		dest.writeInt(this.rerun ? 1 : 0);
		dest.writeList(this.rights);
		dest.writeInt(this.geoblocked ? 1 : 0);
		dest.writeString(this.scheduleDate);

		dest.writeParcelable(this.start, flags);
		dest.writeParcelable(this.stop, flags);
		dest.writeParcelable(this.program, flags);
		dest.writeParcelable(this.season, flags);
		dest.writeParcelable(this.episode, flags);
		dest.writeParcelable(this.blackout, flags);
		dest.writeString(nicams);
		dest.writeString(url);
		dest.writeString(velnodexUrl);
		dest.writeString(freeWheelId);
		// Null cue points are written as an empty list, so they come back as an empty list rather
		// than null.
		dest.writeList(cuePoints != null ? cuePoints : new ArrayList<Integer>());
	}

	@Override
	public void constructFromCursor(Cursor cursor) {
		// Each column is looked up with projectionKey. rights, start, stop, program, season and
		// episode are stored as JSON strings and parsed back with JsonUtils.
		this.id = CursorUtils.getString(cursor, "id", projectionKey);
		channel = CursorUtils.getString(cursor, "channel", projectionKey);
		rerun = CursorUtils.getBoolean(cursor, "rerun", projectionKey);
		rights = JsonUtils.fromJsonList(CursorUtils.getString(cursor, "rights", projectionKey), BroadcastRight.class);
		geoblocked = CursorUtils.getBoolean(cursor, "geoblock", projectionKey);
		start = JsonUtils
				.fromJson(CursorUtils.getString(cursor, "start", projectionKey), EpgTime.class);
		stop = JsonUtils
				.fromJson(CursorUtils.getString(cursor, "stop", projectionKey), EpgTime.class);
		program = JsonUtils
				.fromJson(CursorUtils.getString(cursor, "program", projectionKey), EpgProgram.class);
		season = JsonUtils.fromJson(CursorUtils.getString(cursor, "season", projectionKey), EpgSeason.class);
		episode = JsonUtils.fromJson(CursorUtils.getString(cursor, "episode", projectionKey), Episode.class);
		// A Blackout is always created here, reading its own columns without the projection key,
		// so a broadcast built from a cursor never has a null blackout.
		blackout = new Blackout();
		blackout.constructFromCursor(cursor);
		nicams = CursorUtils.getString(cursor, "nicam", projectionKey);
		scheduleDate = CursorUtils.getString(cursor, "schedule_date", projectionKey);
		// The marker column holds seconds, so it is scaled to milliseconds: 90 becomes 90000. A
		// duration_millis of zero or less falls back to the start-to-stop span.
		setProgressMilliSeconds(CursorUtils.getLong(cursor, "marker") * SECOND_IN_MILLIS, CursorUtils.getLong(cursor, "duration_millis"));
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// Writes the columns that constructFromCursor reads, plus the start_time, stop_time,
		// program_id, epg_season_id, epg_episode_id and vod_id columns. program, season and
		// episode must be non-null, because their ids are read directly.
		values.put("id", id);
		values.put("channel", channel);
		values.put("rerun", rerun);
		values.put("rights", JsonUtils.toJson(rights));
		values.put("geoblock", geoblocked);
		values.put("start", JsonUtils.toJson(start));
		values.put("start_time", getStartTime());
		values.put("stop", JsonUtils.toJson(stop));
		values.put("stop_time", getStopTime());
		values.put("program", JsonUtils.toJson(program));
		values.put("program_id", program.getId());
		values.put("season", JsonUtils.toJson(season));
		values.put("epg_season_id", season.getId());
		values.put("episode", JsonUtils.toJson(episode));
		values.put("epg_episode_id", episode.getId());
		values.put("schedule_date", scheduleDate);
		values.put("vod_id", episode.getVodId());
		values.put("nicam", nicams);

		if (blackout != null) {
			// The blackout columns are added to the same row under their bare names.
			values.putAll(blackout.getContentValues());
		}
		return values;
	}

    public static EpgBroadcast findByChannelId(List<EpgBroadcast> epgBroadcasts, String channelId) {
        // Returns the first broadcast whose channel equals channelId, ignoring case, or null for a
        // null or empty list or when nothing matches. Each broadcast in the list needs a non-null
        // channel.
        if(!CollectionUtils.isEmpty(epgBroadcasts)) {
            for(EpgBroadcast epgBroadcast: epgBroadcasts) {
                if(epgBroadcast.getChannel().equalsIgnoreCase(channelId)) {
                    return epgBroadcast;
                }
            }
        }

        return null;
    }
}
