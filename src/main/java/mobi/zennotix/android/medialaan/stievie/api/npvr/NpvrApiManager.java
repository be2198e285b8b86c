/*
 * Wraps a Retrofit client for the network recording service and returns RxJava Observables to add
 * and delete programs and recordings and to list them. `init` builds a single instance, and
 * `getInstance` hands it out, throwing until `init` has run. Listing fetches page after page,
 * chains the pages in order and folds them into one result through the result type's `merge`.
 * Recording lists are then enriched with video details from `VodApiManager`. Bad arguments come
 * back as error Observables rather than thrown exceptions.
 */
package mobi.zennotix.android.medialaan.stievie.api.npvr;

import android.content.Context;
import android.text.TextUtils;

import rx.Observable;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.TokenAuthenticator;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.TokenInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.npvr.models.Program;
import mobi.zennotix.android.medialaan.stievie.api.npvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.api.npvr.results.AddProgramResult;
import mobi.zennotix.android.medialaan.stievie.api.npvr.results.AddRecordingResult;
import mobi.zennotix.android.medialaan.stievie.api.npvr.results.DeleteProgramResult;
import mobi.zennotix.android.medialaan.stievie.api.npvr.results.DeleteRecordingResult;
import mobi.zennotix.android.medialaan.stievie.api.npvr.results.ListProgramsResult;
import mobi.zennotix.android.medialaan.stievie.api.npvr.results.ListRecordingsResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.vod.VodApiManager;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.VideosListParams;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("WeakerAccess")
public final class NpvrApiManager {

    /**
     * Retrofit resolves the relative paths in `NpvrApiService` (such as "programs") against this
     * base, so it has to keep its trailing slash.
     */
    private static final String NPVR_ENDPOINT = "https://npvr.broadcaster.example/npvr/v1/";
    /**
     * Page size used by both paging loops when a public list method starts at offset 0.
     */
    private static final int LIMIT_DEFAULT_RESULTS = 100;

    private final NpvrApiService npvrApiService;

    /**
     * Set by the first `init` call only; `getInstance` reads it.
     */
    private static NpvrApiManager instance;

    /**
     * Throws `IllegalStateException` if `init` has not yet created the instance.
     */
    public static NpvrApiManager getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("You need to initialize NpvrApiManager first in your Application class");
    }

    /**
     * Only the first call has any effect; later calls with other clients or factories are ignored.
     * `newBuilder` starts from the given client's configuration, so the authenticator and
     * interceptors added below apply only to this manager's client.
     */
    public static void init(Context context, OkHttpClient okHttpClient, ApiKeyInterceptor apiKeyInterceptor, GsonConverterFactory gsonConverterFactory, RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {
        if (instance == null) {
            instance = new NpvrApiManager(context, okHttpClient.newBuilder(), apiKeyInterceptor, gsonConverterFactory, rxJavaCallAdapterFactory);
        }
    }

    private NpvrApiManager(Context context, OkHttpClient.Builder okHttpClientBuilder, ApiKeyInterceptor apiKeyInterceptor, GsonConverterFactory gsonConverterFactory, RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {

        // OkHttp calls the authenticator when a response comes back 401, giving it a chance to
        // retry with new credentials.
        okHttpClientBuilder.authenticator(new TokenAuthenticator());

        final UserRepository userRepository = UserRepository.getInstance();
        // Application interceptors run in the order they are added, so the token interceptor sees
        // each request before the API key interceptor.
        okHttpClientBuilder.addInterceptor(new TokenInterceptor(userRepository));
        okHttpClientBuilder.addInterceptor(apiKeyInterceptor);

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NPVR_ENDPOINT)
                .client(okHttpClientBuilder.build())
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .addConverterFactory(gsonConverterFactory)
                .build();

        // Retrofit builds the service implementation from the annotations on `NpvrApiService`.
        npvrApiService = retrofit.create(NpvrApiService.class);
    }

    /**
     * A null or empty id yields an error Observable and sends no request; otherwise the emitted
     * value is the `Program` taken out of the server's result wrapper.
     */
    public final Observable<Program> addProgram(final String programId) {
        if (TextUtils.isEmpty(programId)) {
            return Observable.error(new IllegalStateException("programId cannot be null or empty"));
        }

        return npvrApiService.addProgram(programId)
                .map(AddProgramResult::getResponse);
    }

    /**
     * `deleteRecordings` is sent as a query parameter; the Observable emits the Boolean unwrapped
     * from the result.
     */
    public final Observable<Boolean> deleteProgram(final String programId, final boolean deleteRecordings) {
        if (TextUtils.isEmpty(programId)) {
            return Observable.error(new IllegalStateException("programId cannot be null or empty"));
        }

        return npvrApiService.deleteProgram(programId, deleteRecordings)
                .map(DeleteProgramResult::getResponse);
    }

    /**
     * Starts paging at offset 0 with 100 per page and emits one list holding the programs from
     * every page.
     */
    public final Observable<List<Program>> getPrograms() {
        return this.getPrograms(0, LIMIT_DEFAULT_RESULTS).map(ListProgramsResult::getPrograms);
    }

    // Keeps requesting the next page until the total count is reached and collects all pages into one result
    private Observable<ListProgramsResult> getPrograms(int offset, int limit) {
        // Each call also collects its own following pages, so the outer `collect` gets its page
        // followed by one merged tail and emits a single result. Example with count 250: offset 0
        // returns 100 (250−100=150 > 0, so fetch offset 100), that returns 100 (250−200=50 > 0, so
        // fetch offset 200), that returns 50 (250−250=0), and paging stops.
        return npvrApiService.listPrograms(offset, limit).concatMap((Func1<ListProgramsResult, Observable<ListProgramsResult>>) result -> {
            // More pages exist while the server's total count is larger than the number of items
            // seen so far (the current offset plus this page's size).
            final boolean moreResults = (result.getResponse().getCount() - (offset + result.getPrograms().size())) > 0;
            if (moreResults) {
                Observable<ListProgramsResult> programsObservable = this.getPrograms(offset + limit, limit);
                // `concat` subscribes to the next page only after the current one and keeps the
                // pages in order.
                return Observable.concat(Observable.just(result), programsObservable);
            } else {
                return Observable.just(result);
            }

        }).collect(ListProgramsResult::new, ListProgramsResult::merge);

    }

    /**
     * A null or empty event id yields an error Observable; otherwise emits the created
     * `Recording`.
     */
    public final Observable<Recording> addRecording(final String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return Observable.error(new IllegalStateException("eventId cannot be null or empty"));
        }

        return npvrApiService.addRecording(eventId)
                .map(AddRecordingResult::getResponse);
    }

    public final Observable<Boolean> deleteRecording(final String recordingId) {
        if (TextUtils.isEmpty(recordingId)) {
            return Observable.error(new IllegalStateException("recordingId cannot be null or empty"));
        }

        return npvrApiService.deleteRecording(recordingId)
                .map(result -> result.getResponse().isSuccess());
    }

    /**
     * Fetches every program, then one recording list per program. `merge` runs these at the same
     * time and emits them as they finish, so the combined list is grouped by program in completion
     * order, not in program order. With no programs, `merge` completes at once and an empty list
     * is emitted. A failure for any program fails the whole result.
     */
    public final Observable<List<Recording>> getAllRecordings(Context context) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("params cannot be null"));
        }

        return this.getPrograms().flatMap(programs -> {
            List<Observable<List<Recording>>> recordingsObservables = new ArrayList<>();
            for (Program program : programs) {
                recordingsObservables.add(this.getRecordings(context, program.getProgramId()));
            }
            return Observable.merge(recordingsObservables);
        }).collect(ArrayList::new, List::addAll);
    }

    /**
     * Checks `context` and then `programId` and reports each problem as an error Observable;
     * otherwise pages from offset 0 and emits the recordings after video details are merged in.
     */
    public final Observable<List<Recording>> getRecordings(Context context, final String programId) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("params cannot be null"));
        }

        if (TextUtils.isEmpty(programId)) {
            return Observable.error(new IllegalStateException("programId cannot be null or empty"));
        }

        return this.getRecordings(context, programId, 0, LIMIT_DEFAULT_RESULTS).map(ListRecordingsResult::getRecordings);
    }

    // Keeps requesting the next page until the total count is reached, then adds the video details
    private Observable<ListRecordingsResult> getRecordings(Context context, final String programId, int offset, int limit) {
        // Pages the same way as `getPrograms`, counting recordings instead of programs, but scoped
        // to one program id.
        return npvrApiService.listRecordings(programId, offset, limit).concatMap((Func1<ListRecordingsResult, Observable<ListRecordingsResult>>) result -> {
            final boolean moreResults = (result.getResponse().getCount() - (offset + result.getRecordings().size())) > 0;
            if (moreResults) {
                Observable<ListRecordingsResult> recordingsObservable = this.getRecordings(context, programId, offset + limit, limit);
                return Observable.concat(Observable.just(result), recordingsObservable);
            } else {
                return Observable.just(result);
            }
        }).collect(ListRecordingsResult::new, ListRecordingsResult::merge)
                .flatMap(listRecordingsResult -> mergeRecordingDetails(context, listRecordingsResult));
    }

    /**
     * Looks up video details for recordings whose status parses to `recorded` and merges them into
     * the result through `ListRecordingsResult.mergeRecordingDetails`.
     */
    private Observable<ListRecordingsResult> mergeRecordingDetails(Context context, final ListRecordingsResult listRecordingsResult) {

        if (context == null) {
            return Observable.error(new IllegalArgumentException("params cannot be null"));
        }

        // If we have no results, return the original response
        if (listRecordingsResult.getRecordings().size() == 0) {
            return Observable.just(listRecordingsResult);
        }

        List<String> recordedEpisodeIds = new ArrayList<>();
        for (Recording recording : listRecordingsResult.getRecordings()) {
            // `getStatus` maps a missing or unrecognised status to `unknown`, so those recordings,
            // like scheduled or failed ones, add no episode id.
            if (recording.getStatus() == Recording.Status.recorded) {
                recordedEpisodeIds.add(recording.getEpisodeId());
            }
        }

        VideosListParams videosListParams = new VideosListParams.Builder()
                .setEpisodeIds(recordedEpisodeIds)
                .build();

        // The video request is still made when no recording is recorded, with an empty episode id
        // list.
        return VodApiManager.getInstance().videosList(context, videosListParams, true)
                .map(result -> listRecordingsResult.mergeRecordingDetails(result.getVideos()));
    }

}
