/*
 * Retrofit interface describing the recording service endpoints, relative to the manager's base
 * URL. Each method returns an Observable that makes the HTTP call when subscribed, and the Gson
 * converter parses the JSON body into the matching result type.
 */
package mobi.zennotix.android.medialaan.stievie.api.npvr;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.npvr.results.AddProgramResult;
import mobi.zennotix.android.medialaan.stievie.api.npvr.results.AddRecordingResult;
import mobi.zennotix.android.medialaan.stievie.api.npvr.results.DeleteProgramResult;
import mobi.zennotix.android.medialaan.stievie.api.npvr.results.DeleteRecordingResult;
import mobi.zennotix.android.medialaan.stievie.api.npvr.results.ListProgramsResult;
import mobi.zennotix.android.medialaan.stievie.api.npvr.results.ListRecordingsResult;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

@SuppressWarnings("unused")
public interface NpvrApiService {

    @FormUrlEncoded
    @POST("programs")
    Observable<AddProgramResult> addProgram(@Field("program_id") String programId);

    /**
     * The id replaces the path placeholder, and the boolean is written into the query string as
     * true or false.
     */
    @DELETE("programs/{program_id}")
    Observable<DeleteProgramResult> deleteProgram(@Path("program_id") String programId, @Query(value = "delete_recordings") boolean deleteRecordings);

    /**
     * Offset and limit select one page; callers loop until the reported count is reached.
     */
    @GET("programs")
    Observable<ListProgramsResult> listPrograms(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * The recording is created from an event id sent as a form field.
     */
    @FormUrlEncoded
    @POST("recordings")
    Observable<AddRecordingResult> addRecording(@Field("event_id") String eventId);

    @DELETE("recordings/{recording_id}")
    Observable<DeleteRecordingResult> deleteRecording(@Path("recording_id") String recordingId);

    /**
     * Lists one program's recordings, one page at a time.
     */
    @GET("recordings")
    Observable<ListRecordingsResult> listRecordings(@Query("program_id") String programId, @Query("offset") int offset, @Query("limit") int limit);

}
