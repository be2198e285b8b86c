package mobi.zennotix.android.medialaan.stievie.api.vod;

import android.content.Context;
import android.text.TextUtils;

import rx.functions.Func1;
import rx.Observable;

import java.util.Collections;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.UrlApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.UrlTokenInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.VideoDetailParams;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.VideosListParams;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.WatchParams;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.comparators.PublicationDateComparator;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.results.VideoDetailResult;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.results.VideosListResult;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.results.WatchVideoResult;
import mobi.zennotix.android.medialaan.stievie.database.channels.ChannelRepository;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class VodApiManager {

	private static VodApiManager instance;

	public static VodApiManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("You need to initialize VodApiManager first in your Application class");
		}
		return instance;
	}

	/**
	 * Only the first call builds the instance; later calls are ignored, even with different
	 * arguments.
	 */
	public static void init(Context context, OkHttpClient okHttpClient,
							ApiKeyInterceptor apiKeyInterceptor, GsonConverterFactory gsonConverterFactory,
							RxJavaCallAdapterFactory rxAdapter) {
		if (instance == null) {
			instance = new VodApiManager(context, okHttpClient, apiKeyInterceptor, gsonConverterFactory, rxAdapter);
		}
	}

	private final VodApiService vodApiService;
	private final VodVideoUrlApiService vodVideoUrlApiService;

	private VodApiManager(Context context, OkHttpClient okHttpClient,
						  ApiKeyInterceptor apiKeyInterceptor, GsonConverterFactory gsonConverterFactory,
						  RxJavaCallAdapterFactory rxAdapter) {

		// newBuilder shares the base client's connection pool and settings, so both clients below
		// reuse its connections.
		OkHttpClient.Builder clientBuilder = okHttpClient.newBuilder();

		// interceptors
		clientBuilder.addInterceptor(apiKeyInterceptor);

		final Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.example/vod/v2/")
				.client(clientBuilder.build())
				.addCallAdapterFactory(rxAdapter)
				.addConverterFactory(gsonConverterFactory)
				.build();

		// This service authenticates through the ApiKeyInterceptor only.
		vodApiService = retrofit.create(VodApiService.class);

		// Start again from the base client rather than reusing clientBuilder, so the
		// ApiKeyInterceptor added above is not carried into the watch client.
		clientBuilder = okHttpClient.newBuilder();

		// interceptor
		clientBuilder.addInterceptor(new UrlApiKeyInterceptor(context));
		// The user repository is read once here, when the manager is built.
		clientBuilder.addInterceptor(new UrlTokenInterceptor(UserRepository.getInstance()));

		final Retrofit watchRetrofit = new Retrofit.Builder()
				.baseUrl("https://api.example/vod/v2/")
				.client(clientBuilder.build())
				.addCallAdapterFactory(rxAdapter)
				.addConverterFactory(gsonConverterFactory)
				.build();

		// Same base URL as vodApiService, but watch requests carry the URL key and token
		// interceptors instead.
		vodVideoUrlApiService = watchRetrofit.create(VodVideoUrlApiService.class);
	}

	/**
	 * Without params no query parameters are sent, and paging is never applied.
	 */
	public Observable<VideosListResult> videosList(Context context) {
		return videosList(context, null);
	}


	/**
	 * Will fetch videos list, based on the given {@link VideosListParams} object.
	 * If {@link VideosListParams#getChannels()} is not set, we will fetch all channels from the database to insert those as query param
	 *
	 * @param context Context, used to retrieve the channels from the database
	 * @param params  {@link VideosListParams} object, needed as parameters to fetch videos list
	 * @return {@link Observable} which emits the raw {@link VideosListResult}
	 */
	public Observable<VideosListResult> videosList(Context context, VideosListParams params) {
		return videosList(context, params, false);
	}

	/**
	 * With fetchAllPages, every page result is merged into one VideosListResult through
	 * VideosListResult::merge. Paging is skipped when params is null.
	 */
	public Observable<VideosListResult> videosList(Context context, VideosListParams params, final boolean fetchAllPages) {

		Observable<VideosListResult> videosListObservable;

		// Without params, no channel list is looked up and the argument-free endpoint is called.
		if (params == null) videosListObservable = vodApiService.videosList();
		else
			videosListObservable = (TextUtils.isEmpty(params.getChannels()) ? getChannels(context) : Observable.just(params.getChannels()))
					.doOnNext(params::setChannels)
					.flatMap(channels -> vodApiService.videosList(params.getLimit(), params.getOffset(), params.getChannels(),
							params.getProgramIds(), params.getSeasonIds(), params.getEpisodeIds(),
							params.getSort(), params.getSortDirection(), params.getSince(), params.getIds(),
							params.getOrigin(), params.getPublicationStates()));

		// when all pages are requested, the next page is fetched and concatenated until the total is reached
		return videosListObservable.concatMap((Func1<VideosListResult, Observable<VideosListResult>>) result -> {
			// A result without request or response data ends paging and is returned as it is.
			if (fetchAllPages && params != null && result != null && result.getRequest() != null && result.getResponse() != null) {
				final int offset = result.getRequest().getOffset();
				final int limit = result.getRequest().getLimit();
				// Example: total 25, offset 0, 10 videos returned: 25 - (0 + 10) = 15 > 0, so
				// another page is requested.
				final boolean moreItemsAvailable = (result.getResponse().getTotal() - (offset + result.getResponse().getVideos().size())) > 0;
				if (moreItemsAvailable) {
					// The next offset is offset plus the requested limit, not plus the number of
					// videos returned. This changes the caller's params object.
					params.getBuilder().setOffset(offset + limit);
					// A null context is enough here: context is only read by getChannels, which
					// runs only when params has no channels set.
					final Observable<VideosListResult> nextResultObservable = videosList(null, params, fetchAllPages);
					return Observable.concat(Observable.just(result), nextResultObservable);
				}
			}

			return Observable.just(result);
		}).collect(VideosListResult::new, VideosListResult::merge);
	}

	public Observable<VideoDetailResult> videoDetail(VideoDetailParams params) {
		// A null or invalid params object is passed to Observable.error instead of being thrown to the
		// caller.
		if (params == null) return Observable.error(new IllegalStateException("Params may not be null"));

		try {
			params.validate();
		} catch (Exception exception) {
			return Observable.error(exception);
		}

		return vodApiService.videoDetail(params.getId());
	}

	/**
	 * Fetches the watch information of a video.
	 *
	 * @param watchParams The video id, device id and pvr flag.
	 * @return Observable containing the watch.
	 */
	public Observable<WatchVideoResult> watch(WatchParams watchParams) {

		if (watchParams == null)
			return Observable.error(new IllegalStateException("Params may not be null"));

		watchParams.validate();

		return vodVideoUrlApiService.watch(watchParams.getVideoId(),
				watchParams.getDeviceId(),
				watchParams.isPvrEnabled());
	}

	/**
	 * NOTE: this method invokes two network requests, one to get the {@link VideoItem} from an episodeId, the other to get the playable url.
	 *
	 * @param context   Used to access the Android database
	 * @param episodeId Used to init the {@link VideosListParams} object
	 * @return The {@link VideoItem} (url, description, title, etc)
	 */
	public Observable<VideoItem> watch(Context context, String episodeId) {
		// Expired videos are excluded by default.
		return watch(context, episodeId, false);
	}

	/**
	 * NOTE: this method invokes two network requests, one to get the {@link VideoItem} from an episodeId, the other to get the playable url.
	 *
	 * @param episodeId            Used to init the {@link VideosListParams} object
	 * @param includeExpiredVideos If we want to include expired videos
	 * @return The {@link VideoItem} (url, description, title, etc)
	 */
	public Observable<VideoItem> watch(final Context context, final String episodeId, final boolean includeExpiredVideos) {
		// A null or empty episodeId is rejected before any request is made.
		if (TextUtils.isEmpty(episodeId))
			return Observable.error(new IllegalArgumentException("episodeId cannot be null or empty"));

		final VideosListParams videosListParams = new VideosListParams.Builder()
				.setEpisodeIds(episodeId)
				.setIncludeExpiredContent(includeExpiredVideos)
				.build();

		return videosList(context, videosListParams)
				.flatMap(result -> {
					final List<VideoItem> videoItems = result.getVideos();
					// An episode with no videos ends with an error, and no watch request is made.
					if (CollectionUtils.isEmpty(videoItems)) {
						return Observable.error(new IllegalArgumentException("Could not fetch video URL with episodeId: " + episodeId));
					} else {
						// This sorts the result's own list in place. The item that sorts last
						// under PublicationDateComparator is the one played.
						Collections.sort(videoItems, new PublicationDateComparator());
						return Observable.just(videoItems.get(videoItems.size() - 1));
					}
				}).flatMap(videoItem -> {
					// The same flag controls both expired content in the lookup and pvr in the
					// watch request.
					final WatchParams watchParams = new WatchParams.Builder()
							.setVideoId(videoItem.getId())
							.setPvrEnabled(includeExpiredVideos)
							.build();

					return watch(watchParams).map(watchVideoResult -> {
						// The watch response is merged into the listed VideoItem, so the caller
						// gets a single object with both.
						videoItem.merge(watchVideoResult.getResponse());
						return videoItem;
					});
				});
	}

	/**
	 * Turns the stored channels into one channels query value, using
	 * VideosListParams.formatChannels.
	 */
	private static Observable<String> getChannels(Context context) {
		return ChannelRepository.getInstance()
								.getChannels(context, false)
								.map(VideosListParams::formatChannels);
	}
}
