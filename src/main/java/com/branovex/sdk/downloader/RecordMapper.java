package com.branovex.sdk.downloader;

import android.net.Uri;
import android.os.Bundle;

import com.branovex.android.download.TrackIds;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmScheme;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.BaseTrack;
import com.branovex.android.player.models.TrackInfo;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.io.File;

final class RecordMapper {

	/**
	 * Converts the request to a storable version.
	 */
	private static StoredModels.StoredDownloadRequest toStoredRequest(DownloadChunk request) {
		if (request == null) {
			return null;
		}
		// Copies every chunk field one to one; toRequest reads the same set back.
		StoredModels.StoredDownloadRequest storedRequest = new StoredModels.StoredDownloadRequest();
		// The Uri is stored as its string form and parsed back with Uri.parse in toRequest.
		storedRequest.uri = request.uri.toString();
		storedRequest.mediaType = request.mediaType;
		storedRequest.chunkType = request.chunkType;
		storedRequest.startTimeUs = request.startTimeUs;
		storedRequest.endTimeUs = request.endTimeUs;
		storedRequest.position = request.position;
		storedRequest.length = request.length;
		storedRequest.downloadedBytes = request.downloadedBytes;
		storedRequest.localPath = request.localPath;
		storedRequest.retryCount = request.retryCount;
		storedRequest.trackIndex = request.trackIndex;
		storedRequest.loaded = request.loaded;
		return storedRequest;
	}

	/**
	 * Restores a download from its stored version.
	 */
	static Download toDownloadTask(StoredModels.DownloadRecord storedTask) {
		// The stored audioTrackIndexes, textTrackIndexes, fileUrl and track strings are
		// dereferenced without null checks here and in the helpers, so they must be non-null when
		// read.
		if (storedTask == null) {
			return null;
		}
		// Only id, remote URL, base folder and the resumable flag go through the constructor. The
		// folder is rebuilt from the stored absolute path, and every other field is set
		// afterwards.
		Download task = new Download(
			storedTask.downloadId,
			storedTask.remoteUrl,
			new File(storedTask.localBaseFolder),
			storedTask.resumable
		);
		task.setVideoTrackIndex(storedTask.videoTrackIndex);
		// An empty stored index array is restored as null.
		task.setAudioTrackIndexes(storedTask.audioTrackIndexes.length == 0 ? null : storedTask.audioTrackIndexes);
		task.setTextTrackIndexes(storedTask.textTrackIndexes.length == 0 ? null : storedTask.textTrackIndexes);
		// Null or empty stored track arrays come back as null arrays, not empty ones.
		task.audioTracks = toAudioTracks(storedTask.audioTracks);
		task.textTracks = toTextTracks(storedTask.textTracks);
		task.setChunks(toDownloadRequests(storedTask.chunks));
		// toStoredTask writes fileUrl only when getFileUrl is non-null; an empty stored value
		// restores as a null path.
		task.path = storedTask.fileUrl.isEmpty() ? null : storedTask.fileUrl;
		task.videoQualities = toVideoQualities(storedTask.videoQualities);
		task.videoDownloads = toVideoTracks(storedTask.videoDownloads);
		// Audio and text downloaders are stored with the same record type and converter as video
		// downloaders.
		task.audioDownloads = toVideoTracks(storedTask.audioDownloads);
		task.textDownloads = toVideoTracks(storedTask.textDownloads);
		// toStoredTask fills at most one of the two DRM records. drmConfiguration is checked
		// first, so if both were present the DrmToday record would be ignored.
		if (storedTask.drmConfiguration != null) {
			task.drmConfiguration = toDrmConfiguration(storedTask.drmConfiguration);
		} else if (storedTask.drmTodayConfiguration != null) {
			task.drmConfiguration = toDrmTodayConfiguration(storedTask.drmTodayConfiguration);
		}
		task.state = storedTask.state;
		task.errorCode = storedTask.errorCode;
		// knownLength was written from getTotalLength and is handed back here as the known length.
		task.setKnownLength(storedTask.knownLength);
		// Headers and options were saved as different element types and are each read by their
		// matching reader; a null Bundle means none were stored or the stored array was empty.
		task.setRequestHeaders(toBundleFromEntries(storedTask.headers));
		task.setRequestOptions(toBundleFromParams(storedTask.options));
		return task;
	}

	private static Bundle toBundleFromParams(StoredModels.DownloadRecord.StoredParam[] options) {
		// Entries with a null key or value are skipped, so three stored params with one null value
		// give a Bundle of two strings.
		if (options == null || options.length == 0) {
			return null;
		}
		Bundle bundle = new Bundle();
		for (StoredModels.DownloadRecord.StoredParam entry : options) {
			if (entry.key != null && entry.value != null) {
				bundle.putString(entry.key, entry.value);
			}
		}
		return bundle;
	}

	private static Bundle toBundleFromEntries(StoredModels.DownloadRecord.StoredEntry[] headers) {
		// Same rules as toBundleFromParams, for StoredEntry elements.
		if (headers == null || headers.length == 0) {
			return null;
		}
		Bundle bundle = new Bundle();
		for (StoredModels.DownloadRecord.StoredEntry entry : headers) {
			if (entry.key != null && entry.value != null) {
				bundle.putString(entry.key, entry.value);
			}
		}
		return bundle;
	}

	/**
	 * Null and empty input both return null; null elements stay null through toAudioTrack.
	 */
	private static AudioTrack[] toAudioTracks(StoredModels.StoredAudioTrack[] storedTracks) {
		if (storedTracks == null) {
			return null;
		}
		if (storedTracks.length == 0) {
			return null;
		}
		AudioTrack[] tracks = new AudioTrack[storedTracks.length];
		for (int i = 0; i < tracks.length; i++) {
			tracks[i] = toAudioTrack(storedTracks[i]);
		}
		return tracks;
	}

	private static TrackInfo[] toTextTracks(StoredModels.StoredTextTrack[] storedTracks) {
		if (storedTracks == null) {
			return null;
		}
		if (storedTracks.length == 0) {
			return null;
		}
		TrackInfo[] tracks = new TrackInfo[storedTracks.length];
		for (int i = 0; i < tracks.length; i++) {
			tracks[i] = toTextTrack(storedTracks[i]);
		}
		return tracks;
	}

	private static DownloadChunk[] toDownloadRequests(StoredModels.StoredDownloadRequest[] storedRequests) {
		if (storedRequests == null) {
			return null;
		}
		if (storedRequests.length == 0) {
			return null;
		}
		DownloadChunk[] requests = new DownloadChunk[storedRequests.length];
		for (int i = 0; i < requests.length; i++) {
			requests[i] = toRequest(storedRequests[i]);
		}
		return requests;
	}

	private static DownloadChunk toRequest(StoredModels.StoredDownloadRequest storedRequest) {
		if (storedRequest == null) {
			return null;
		}
		// Chunk identity and byte range go through the constructor; progress fields are set
		// afterwards, mirroring the fields toStoredRequest copied.
		DownloadChunk request = new DownloadChunk(
			Uri.parse(storedRequest.uri),
			storedRequest.mediaType,
			storedRequest.chunkType,
			storedRequest.startTimeUs,
			storedRequest.endTimeUs,
			storedRequest.position,
			storedRequest.length
		);
		request.downloadedBytes = storedRequest.downloadedBytes;
		request.localPath = storedRequest.localPath;
		request.retryCount = storedRequest.retryCount;
		request.trackIndex = storedRequest.trackIndex;
		request.loaded = storedRequest.loaded;
		return request;
	}

	/**
	 * Converts the task to a storable version.
	 */
	static StoredModels.DownloadRecord toStoredTask(Download task) {
		if (task == null) {
			return null;
		}
		StoredModels.DownloadRecord storedTask = new StoredModels.DownloadRecord();
		storedTask.downloadId = task.downloadId;
		storedTask.remoteUrl = task.remoteUrl;
		storedTask.localBaseFolder = task.localBaseFolder.getAbsolutePath();
		if (task.getFileUrl() != null) {
			storedTask.fileUrl = task.getFileUrl();
		}
		storedTask.audioTracks = toStoredAudioTracks(task.audioTracks);
		storedTask.textTracks = toStoredTextTracks(task.textTracks);
		storedTask.videoQualities = toStoredQualities(task.videoQualities);
		storedTask.videoDownloads = toStoredVideoTracks(task.videoDownloads);
		storedTask.audioDownloads = toStoredVideoTracks(task.audioDownloads);
		storedTask.textDownloads = toStoredVideoTracks(task.textDownloads);
		storedTask.videoTrackIndex = task.videoTrackIndex;
		// The index arrays are stored as the same array references, not copies.
		storedTask.audioTrackIndexes = task.audioTrackIndexes;
		storedTask.textTrackIndexes = task.textTrackIndexes;
		storedTask.chunks = toStoredRequests(task.chunks);
		storedTask.state = task.state;
		storedTask.errorCode = task.errorCode;
		// The total length at save time is persisted and restored through setKnownLength.
		storedTask.knownLength = task.getTotalLength();
		storedTask.resumable = task.resumable;
		if (task.drmConfiguration != null) {
			// The DrmToday type is tested first so its extra fields go to their own record; any
			// other configuration is stored as a plain DRM record.
			if (task.drmConfiguration instanceof DrmTodayConfiguration) {
				storedTask.drmTodayConfiguration = toStoredDrmToday((DrmTodayConfiguration) task.drmConfiguration);
			} else {
				storedTask.drmConfiguration = toStoredDrm(task.drmConfiguration);
			}
		}
		// Headers are written with toStoredEntries and options with toStoredParams. The element
		// types, StoredEntry and StoredParam, must match the readers toBundleFromEntries and
		// toBundleFromParams.
		storedTask.headers = toStoredEntries(task.requestHeaders);
		storedTask.options = toStoredParams(task.requestOptions);
		return storedTask;
	}

	private static StoredModels.DownloadRecord.StoredEntry[] toStoredEntries(Bundle bundle)
	{
		// The array is sized to the whole Bundle but filled only for keys whose value is a
		// non-null String. Bundle.getString returns null for keys that hold other types, so with
		// one such key among three, the last slot stays null.
		StoredModels.DownloadRecord.StoredEntry[] entries = new StoredModels.DownloadRecord.StoredEntry[bundle.size()];
		int i = 0;
		for (String key : bundle.keySet()) {
			String value = bundle.getString(key);
			if (value != null) {
				StoredModels.DownloadRecord.StoredEntry entry = new StoredModels.DownloadRecord.StoredEntry();
				entry.key = key;
				entry.value = value;
				entries[i++] = entry;
			}
		}
		return entries;
	}

	private static StoredModels.DownloadRecord.StoredParam[] toStoredParams(Bundle bundle)
	{
		// Same filling rule as toStoredEntries, producing StoredParam elements.
		StoredModels.DownloadRecord.StoredParam[] params = new StoredModels.DownloadRecord.StoredParam[bundle.size()];
		int i = 0;
		for (String key : bundle.keySet()) {
			String value = bundle.getString(key);
			if (value != null) {
				StoredModels.DownloadRecord.StoredParam param = new StoredModels.DownloadRecord.StoredParam();
				param.key = key;
				param.value = value;
				params[i++] = param;
			}
		}
		return params;
	}

	private static StoredModels.StoredDownloadRequest[] toStoredRequests(DownloadChunk[] requests) {
		if (requests == null) {
			return null;
		}
		if (requests.length == 0) {
			return null;
		}
		StoredModels.StoredDownloadRequest[] storedRequests = new StoredModels.StoredDownloadRequest[requests.length];
		for (int i = 0; i < storedRequests.length; i++) {
			storedRequests[i] = toStoredRequest(requests[i]);
		}
		return storedRequests;
	}

	private static StoredModels.StoredAudioTrack[] toStoredAudioTracks(AudioTrack[] tracks) {
		if (tracks == null) {
			return null;
		}
		if (tracks.length == 0) {
			return null;
		}
		StoredModels.StoredAudioTrack[] storedTracks = new StoredModels.StoredAudioTrack[tracks.length];
		for (int i = 0; i < storedTracks.length; i++) {
			storedTracks[i] = toStoredAudioTrack(tracks[i]);
		}
		return storedTracks;
	}

	private static StoredModels.StoredTextTrack[] toStoredTextTracks(TrackInfo[] tracks) {
		if (tracks == null) {
			return null;
		}
		if (tracks.length == 0) {
			return null;
		}
		StoredModels.StoredTextTrack[] storedTracks = new StoredModels.StoredTextTrack[tracks.length];
		for (int i = 0; i < storedTracks.length; i++) {
			storedTracks[i] = toStoredTextTrack(tracks[i]);
		}
		return storedTracks;
	}

	private static StoredModels.StoredVideoQuality toStoredQuality(VideoTrackQuality quality) {
		if (quality == null) {
			return null;
		}
		StoredModels.StoredVideoQuality storedQuality = new StoredModels.StoredVideoQuality();
		storedQuality.bitrate = quality.bitrate;
		storedQuality.width = quality.width;
		storedQuality.height = quality.height;
		storedQuality.frameRate = quality.frameRate;
		storedQuality.flags = quality.flags;
		storedQuality.priority = quality.priority;
		// codecs and mimeType are assigned only when present; otherwise the stored fields keep
		// their defaults, and toVideoQuality maps empty strings back to null.
		if (quality.codecs != null) {
			storedQuality.codecs = quality.codecs;
		}
		if (quality.mimeType != null) {
			storedQuality.mimeType = quality.mimeType;
		}
		return storedQuality;
	}

	private static StoredModels.StoredAudioTrack toStoredAudioTrack(AudioTrack download) {
		if (download == null) {
			return null;
		}
		StoredModels.StoredAudioTrack track = new StoredModels.StoredAudioTrack();
		track.groupIndex = download.groupIndex;
		track.bitrate = download.bitrate;
		track.size = download.size;
		track.channelCount = download.channelCount;
		track.sampleRate = download.sampleRate;
		// Optional strings are copied only when non-null; toAudioTrack maps empty language, codecs
		// and mimeType back to null.
		if (download.language != null) {
			track.language = download.language;
		}
		if (download.codecs != null) {
			track.codecs = download.codecs;
		}
		if (download.mimeType != null) {
			track.mimeType = download.mimeType;
		}
		if (download.title != null) {
			track.title = download.title;
		}
		if (download.id != null) {
			track.id = download.id;
		}
		// The renderer and track indexes are packed into one int; setTrackIndices unpacks it when
		// the track is read back.
		track.packedTrackId = TrackIds.packTrackId(download.rendererIndex, download.trackIndex);
		return track;
	}

	private static StoredModels.StoredTextTrack toStoredTextTrack(TrackInfo download) {
		if (download == null) {
			return null;
		}
		StoredModels.StoredTextTrack track = new StoredModels.StoredTextTrack();
		track.groupIndex = download.groupIndex;
		if (download.language != null) {
			track.language = download.language;
		}
		if (download.mimeType != null) {
			track.mimeType = download.mimeType;
		}
		if (download.name != null) {
			track.name = download.name;
		}
		if (download.role != null) {
			track.role = download.role;
		}
		if (download.trackId != null) {
			track.trackId = download.trackId;
		}
		// Packed the same way as audio tracks and restored by the same setTrackIndices.
		track.packedTrackId = TrackIds.packTrackId(download.rendererIndex, download.trackIndex);
		return track;
	}

	private static StoredModels.StoredVideoQuality[] toStoredQualities(VideoTrackQuality[] qualities) {
		if (qualities == null) {
			return null;
		}
		if (qualities.length == 0) {
			return null;
		}
		StoredModels.StoredVideoQuality[] storedQualities = new StoredModels.StoredVideoQuality[qualities.length];
		for (int i = 0; i < storedQualities.length; i++) {
			storedQualities[i] = toStoredQuality(qualities[i]);
		}
		return storedQualities;
	}

	private static StoredModels.StoredVideoTrack[] toStoredVideoTracks(TrackDownloader[] videoDownloads) {
		if (videoDownloads == null) {
			return null;
		}
		if (videoDownloads.length == 0) {
			return null;
		}
		StoredModels.StoredVideoTrack[] storedTracks = new StoredModels.StoredVideoTrack[videoDownloads.length];
		for (int i = 0; i < storedTracks.length; i++) {
			storedTracks[i] = toStoredVideoTrack(videoDownloads[i]);
		}
		return storedTracks;
	}

	private static StoredModels.StoredVideoTrack toStoredVideoTrack(TrackDownloader download) {
		if (download == null) {
			return null;
		}
		StoredModels.StoredVideoTrack track = new StoredModels.StoredVideoTrack();
		track.live = download.live;
		// Stored as exhausted only when no chunks are still active. A downloader that is exhausted
		// with activeCount 2 is stored as not exhausted, so it will be picked up again after
		// restore.
		track.exhausted = download.exhausted && download.activeCount == 0;
		track.lastChunkTime = download.lastChunkTime;
		track.trackType = download.trackType;
		// For downloaders the packed pair is trackIndex and selectedIndex; toVideoTrack unpacks
		// them with getTrackIndex and getGroupIndex.
		track.packedTrackId = TrackIds.packTrackId(download.trackIndex, download.selectedIndex);
		track.bitrateLimit = download.bitrateLimit;
		track.startOffset = download.startOffset;
		track.manifestType = download.manifestType;
		track.bytesPerSecond = download.bytesPerSecond;
		return track;
	}

	private static TrackInfo toTextTrack(StoredModels.StoredTextTrack download) {
		if (download == null) {
			return null;
		}
		// Empty stored strings become null format fields; the format is built with no bitrate or
		// accessibility channel and with the default selection flag.
		Format format = Format.createTextSampleFormat(
			(download.trackId.isEmpty() ? null : download.trackId),
			(download.mimeType.isEmpty() ? null : download.mimeType),
			null,
			Format.NO_VALUE,
			C.SELECTION_FLAG_DEFAULT,
			download.language.isEmpty() ? null : download.language,
			Format.NO_VALUE,
			null);
		TrackInfo track = new TrackInfo(format);
		track.groupIndex = download.groupIndex;
		// name and role keep the TrackInfo defaults when the stored string is empty.
		if (!download.name.isEmpty()) {
			track.name = download.name;
		}
		if (!download.role.isEmpty()) {
			track.role = download.role;
		}
		setTrackIndices(track, download.packedTrackId);
		return track;
	}

	private static AudioTrack toAudioTrack(StoredModels.StoredAudioTrack download) {
		if (download == null) {
			return null;
		}
		// The stored id is passed as it is, unlike the other strings, and sampleRate is narrowed
		// to int.
		Format format = Format.createAudioSampleFormat(
			download.id,
			download.mimeType.isEmpty() ? null : download.mimeType,
			download.codecs.isEmpty() ? null : download.codecs,
			download.bitrate,
			Format.NO_VALUE,
			download.channelCount,
			(int) download.sampleRate,
			null,
			null,
			C.SELECTION_FLAG_DEFAULT,
			download.language.isEmpty() ? null : download.language);
		AudioTrack track = new AudioTrack(download.size, format);
		// title is copied as it is, without mapping an empty string to null.
		track.title = download.title;
		track.groupIndex = download.groupIndex;
		setTrackIndices(track, download.packedTrackId);
		return track;
	}

	/**
	 * Restores trackIndex and rendererIndex on an audio or text track from the id packed by
	 * toStoredAudioTrack or toStoredTextTrack.
	 */
	private static void setTrackIndices(BaseTrack track, int packedId) {
		int groupIndex = TrackIds.getGroupIndex(packedId);
		int trackIndex = TrackIds.getTrackIndex(packedId);
		if (groupIndex == C.INDEX_UNSET && trackIndex == C.INDEX_UNSET) {
			// Not a packed id: the value is the renderer index itself
			track.trackIndex = 0;
			track.rendererIndex = packedId;
		}
		else {
			track.trackIndex = groupIndex;
			track.rendererIndex = trackIndex;
		}
	}

	private static StoredModels.StoredDrmTodayConfiguration toStoredDrmToday(DrmTodayConfiguration drmConfiguration) {
		if (drmConfiguration == null) {
			return null;
		}
		StoredModels.StoredDrmTodayConfiguration configuration = new StoredModels.StoredDrmTodayConfiguration();
		// Merchant is stored only when non-empty, and toDrmTodayConfiguration maps a null or empty
		// merchant back to null.
		if (drmConfiguration.merchant != null && !drmConfiguration.merchant.isEmpty()) {
			configuration.merchant = drmConfiguration.merchant;
		}
		configuration.assetId = drmConfiguration.assetId;
		configuration.variant = drmConfiguration.variant;
		// Stored by ordinal, so reading back with DrmScheme.values()[scheme] depends on the enum
		// keeping its declaration order; ordinal 1 always reads back as the second declared
		// constant.
		configuration.scheme = drmConfiguration.scheme.ordinal();
		configuration.sessionId = drmConfiguration.sessionId;
		configuration.token = drmConfiguration.token;
		configuration.offline = drmConfiguration.offline;
		if (drmConfiguration.customData != null) {
			configuration.customData = drmConfiguration.customData;
		}
		configuration.keySetId = drmConfiguration.keySetId;
		return configuration;
	}

	private static DrmTodayConfiguration toDrmTodayConfiguration(StoredModels.StoredDrmTodayConfiguration configuration) {
		if (configuration == null) {
			return null;
		}
		DrmTodayConfiguration.Builder builder;
		// The builder takes the identifying fields; offline, customData and keySetId are set on it
		// afterwards, before build.
		builder = new DrmTodayConfiguration.Builder(
			configuration.assetId,
			configuration.sessionId,
			configuration.token,
			configuration.variant,
			configuration.merchant != null && !configuration.merchant.isEmpty() ? configuration.merchant : null,
			DrmScheme.values()[configuration.scheme]
		);
		builder.offline = configuration.offline;
		// Null and empty custom data both restore as null.
		builder.customData = (configuration.customData != null && !configuration.customData.isEmpty()) ? configuration.customData : null;
		builder.keySetId = configuration.keySetId;
		return builder.build();
	}

	private static StoredModels.StoredDrmConfiguration toStoredDrm(DrmConfiguration drmConfiguration) {
		if (drmConfiguration == null) {
			return null;
		}
		StoredModels.StoredDrmConfiguration configuration = new StoredModels.StoredDrmConfiguration();
		// Both enum fields are stored as ordinals, like the DrmToday scheme.
		configuration.uuid = drmConfiguration.uuid;
		configuration.licenseUrl = drmConfiguration.licenseUrl;
		configuration.scheme = drmConfiguration.scheme.ordinal();
		configuration.mode = drmConfiguration.mode.ordinal();
		configuration.persistent = drmConfiguration.persistent;
		return configuration;
	}

	private static DrmConfiguration toDrmConfiguration(StoredModels.StoredDrmConfiguration configuration) {
		if (configuration == null) {
			return null;
		}
		return new DrmConfiguration(
			configuration.uuid,
			configuration.licenseUrl,
			DrmScheme.values()[configuration.scheme],
			DrmScheme.values()[configuration.mode],
			configuration.persistent
		);
	}

	/**
	 * Null and empty input both return null; each element goes through toVideoQuality.
	 */
	private static VideoTrackQuality[] toVideoQualities(StoredModels.StoredVideoQuality[] qualities) {
		if (qualities == null) {
			return null;
		}
		if (qualities.length == 0) {
			return null;
		}
		VideoTrackQuality[] videoQualities = new VideoTrackQuality[qualities.length];
		for (int i = 0; i < videoQualities.length; i++) {
			videoQualities[i] = toVideoQuality(qualities[i]);
		}
		return videoQualities;
	}

	private static VideoTrackQuality toVideoQuality(StoredModels.StoredVideoQuality quality) {
		if (quality == null) {
			return null;
		}
		// Restored qualities get an empty id, and empty mimeType or codecs become null. Flags and
		// priority are set after construction because the Format does not carry them.
		Format format = Format.createVideoSampleFormat(
			"",
			quality.mimeType.isEmpty() ? null : quality.mimeType,
			quality.codecs.isEmpty() ? null : quality.codecs,
			quality.bitrate,
			Format.NO_VALUE,
			quality.width,
			quality.height,
			quality.frameRate,
			null,
			null);
		VideoTrackQuality videoQuality = new VideoTrackQuality(
			format
		);
		videoQuality.flags = quality.flags;
		videoQuality.priority = quality.priority;
		return videoQuality;
	}

	private static TrackDownloader[] toVideoTracks(StoredModels.StoredVideoTrack[] videoDownloads) {
		if (videoDownloads == null) {
			return null;
		}
		if (videoDownloads.length == 0) {
			return null;
		}
		TrackDownloader[] trackDownloaders = new TrackDownloader[videoDownloads.length];
		for (int i = 0; i < trackDownloaders.length; i++) {
			trackDownloaders[i] = toVideoTrack(videoDownloads[i]);
		}
		return trackDownloaders;
	}

	/**
	 * activeCount is not stored, so restored downloaders rely on the exhausted flag as it was
	 * computed in toStoredVideoTrack.
	 */
	private static TrackDownloader toVideoTrack(StoredModels.StoredVideoTrack track) {
		if (track == null) {
			return null;
		}
		// The two indexes come from packedTrackId; the remaining arguments are the stored fields
		// in constructor order.
		return new TrackDownloader(
			track.lastChunkTime,
			track.trackType,
			TrackIds.getTrackIndex(track.packedTrackId),
			TrackIds.getGroupIndex(track.packedTrackId),
			track.bitrateLimit,
			track.live,
			track.startOffset,
			track.exhausted,
			track.manifestType,
			track.bytesPerSecond
		);
	}
}
