package mobi.zennotix.android.medialaan.stievie.api.vod;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.vod.videos.results.VideoDetailResult;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.results.VideosListResult;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VodApiService {

	/**
	 * GET videos
	 * <p>
	 * Request Parameters
	 * limit (Optional)
	 * The maximum amount of items that each request will return.
	 * <p>
	 * offset (Optional)
	 * Offset of the first result returned
	 * <p>
	 * channels (Optional)
	 * A list of comma seperated channel id values. Only videos of this channels will be returned.
	 * <p>
	 * programIds (Optional)
	 * A list of comma seperated program id values. Only videos of this programs will be returned.
	 * <p>
	 * seasonIds (Optional)
	 * A list of comma seperated season id values. Only videos of this seasons will be returned.
	 * <p>
	 * episodeIds (Optional)
	 * A list of comma seperated episode id values. Only videos of this episodes will be returned.
	 * <p>
	 * sort (Optional)
	 * The field used to sort the list.
	 * <p>
	 * sortDirection (Optional)
	 * The direction used to sort the list.
	 * <p>
	 * since (Optional)
	 * A datetime in dateTime format (2016-01-29T13:10:00+01:00).
	 * Only videos that were changed since this date will be returned.
	 * <p>
	 * ids
	 * List of videoIds separated by a comma.
	 * <p>
	 * origin
	 * Channels where this video is supposed to appear on.
	 * <p>
	 * publicationStates
	 * Publication states where this video is supposed to appear on.
	 */
	@GET("videos")
	Observable<VideosListResult> videosList(@Query("limit") final int limit,
									 @Query("offset") final int offset,
									 @Query("channels") final String channels,
									 @Query("programIds") final String programIds,
									 @Query("seasonIds") final String seasonIds,
									 @Query("episodeIds") final String episodeIds,
									 @Query("sort") final String sort,
									 @Query("sortDirection") final String sortDirection,
									 @Query("since") final String since,
									 @Query("ids") final String ids,
									 @Query("origin") final String origin,
									 @Query("publicationStates") final String publicationStates);

	/**
	 * Sends no query parameters at all, so the server's defaults apply.
	 */
	@GET("videos")
	Observable<VideosListResult> videosList();

	/**
	 * GET videos/{id}
	 *
	 * @param id the video id
	 */
	@GET("videos/{id}")
	Observable<VideoDetailResult> videoDetail(@Path("id") String id);
}
