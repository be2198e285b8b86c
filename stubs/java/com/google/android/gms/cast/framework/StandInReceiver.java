// Part of the Cast framework stand-in (play-services-cast-framework is not served, and no Cast
// device is on this machine): a Cast device on the network with the app's receiver running on it.
// It answers the messages the sender writes on the app's custom namespace (get status, login, load
// video) with the status and error messages the sender parses, in the same JSON keys and values,
// and reports the media it is asked to load through the session's RemoteMediaClient and the log.
// With the setting "backend.url" (the app's backend on this machine) it fetches a live stream as a
// receiver does, with a token for the login it was given, so it plays, and reports, the broadcast
// the stream names ("current" is the one on air).
package com.google.android.gms.cast.framework;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInReceiver {

    private static final String TAG = "StandInReceiver";

    private static final StandInReceiver DEVICE = new StandInReceiver(new CastDevice("stand-in-receiver", "Stand-in receiver"));
    private static volatile boolean present = true;
    private static volatile boolean streamsReachable = true;
    private static final List<Runnable> presenceListeners = new ArrayList<>();

    private final CastDevice device;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private CastSession session;
    /** The namespace the sender last wrote on; until then replies go to every namespace it listens on. */
    private String namespace;
    private boolean running;
    private String uid;
    private JsonObject login;
    private String status;
    private String videoType;
    private String videoId;
    private MediaInfo mediaInfo;

    private StandInReceiver(CastDevice device) {
        this.device = device;
    }

    /** The receiver device on the network, whether or not it is present. */
    public static StandInReceiver get() {
        return DEVICE;
    }

    public static boolean isPresent() {
        return present;
    }

    /** Switches the device on the network on or off; the Cast context republishes its route. */
    public static void setPresent(boolean isPresent) {
        present = isPresent;
        List<Runnable> listeners;
        synchronized (presenceListeners) {
            listeners = new ArrayList<>(presenceListeners);
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    /** Whether the device can reach the streams it is asked to play; when not, loads fail. */
    public static void setStreamsReachable(boolean reachable) {
        streamsReachable = reachable;
    }

    static void addPresenceListener(Runnable listener) {
        synchronized (presenceListeners) {
            presenceListeners.add(listener);
        }
    }

    public CastDevice getDevice() {
        return device;
    }

    /** Every message a sender has written to this receiver, oldest first. */
    public List<String> getReceivedMessages() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The media the receiver has loaded, or null. */
    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** A sender connects: the receiver app is launched if it is not running, and says its status. */
    synchronized void connect(CastSession castSession) {
        session = castSession;
        if (!running) {
            running = true;
            setStatus("loading");
            setStatus(uid == null ? "ready for login" : "ready to cast");
        }
        Log.i(TAG, device + ": sender connected in " + castSession);
        sendStatus();
        if (mediaInfo != null && castSession.getRemoteMediaClient() != null) {
            castSession.getRemoteMediaClient().onMediaStatus(mediaInfo);
        }
    }

    /** A sender leaves; with stopApplication the receiver app stops and forgets its login and media. */
    synchronized void disconnect(CastSession castSession, boolean stopApplication) {
        if (session == castSession) {
            session = null;
            namespace = null;
        }
        if (stopApplication) {
            running = false;
            uid = null;
            login = null;
            status = null;
            videoType = null;
            videoId = null;
            mediaInfo = null;
            Log.i(TAG, device + ": receiver application stopped");
        }
    }

    synchronized void onMessage(CastSession from, String namespace, String message) {
        received.add(message);
        this.namespace = namespace;
        Log.i(TAG, device + " received on " + namespace + ": " + message);
        JsonObject json;
        try {
            JsonElement element = new JsonParser().parse(message);
            json = element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            json = null;
        }
        String type = string(json, "type");
        if (type == null) {
            Log.w(TAG, "message without a type, ignored: " + message);
            return;
        }
        switch (type) {
            case "get status":
                sendStatus();
                break;
            case "login":
                login(json.has("gigyaUser") && json.get("gigyaUser").isJsonObject() ? json.getAsJsonObject("gigyaUser") : null);
                break;
            case "load video":
                loadVideo(json.has("video") && json.get("video").isJsonObject() ? json.getAsJsonObject("video") : null);
                break;
            default:
                Log.w(TAG, "unknown message type, ignored: " + type);
        }
    }

    private void login(JsonObject gigyaUser) {
        String newUid = string(gigyaUser, "uid");
        if (TextUtils.isEmpty(newUid) || TextUtils.isEmpty(string(gigyaUser, "signature"))
                || TextUtils.isEmpty(string(gigyaUser, "timestamp"))) {
            sendError("login failed", "The login carries no signed user", "missing uid, signature or timestamp", false);
            return;
        }
        uid = newUid;
        login = gigyaUser;
        setStatus("logging in");
        sendStatus();
        setStatus(mediaInfo != null ? "playing video" : "ready to cast");
        sendStatus();
    }

    private void loadVideo(JsonObject video) {
        if (uid == null) {
            sendError("not logged in", "Log in before loading a video", null, false);
            return;
        }
        String type = string(video, "type");
        String id = "nearlive".equals(type) ? string(video, "broadcast") : string(video, "id");
        String channel = string(video, "channel");
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id) || ("nearlive".equals(type) && TextUtils.isEmpty(channel))
                || !streamsReachable) {
            sendError("video load failure", "The video could not be loaded",
                    streamsReachable ? "incomplete video request" : "stream unreachable", false);
            return;
        }
        setStatus("loading video");
        sendStatus();
        if ("nearlive".equals(type)) {
            id = liveBroadcast(channel, id);
        }
        videoType = type;
        videoId = id;
        mediaInfo = new MediaInfo.Builder(channel != null ? type + "/" + channel + "/" + id : type + "/" + id)
                .setContentType(type)
                .build();
        Log.i(TAG, device + " loads " + mediaInfo);
        setStatus("playing video");
        sendStatus();
        RemoteMediaClient client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null) {
            client.onMediaStatus(mediaInfo);
        }
    }

    /** The broadcast the channel's live stream plays, as the backend names it; the asked id without a backend. */
    private String liveBroadcast(String channel, String broadcast) {
        String backend = System.getProperty("backend.url");
        if (TextUtils.isEmpty(backend)) {
            return broadcast;
        }
        try {
            String token = get(backend + "/user/v1/gigya/request_token?database=stievie-sso&uid=" + encode(uid)
                    + "&signature=" + encode(string(login, "signature")) + "&timestamp=" + encode(string(login, "timestamp")), null)
                    .get("response").getAsString();
            JsonObject video = get(backend + "/stream-live/v1/channels/" + encode(channel) + "/broadcasts/" + encode(broadcast)
                    + "/video?deviceId=" + encode(device.getDeviceId()), "access_token=" + token).getAsJsonObject("response");
            return string(video.getAsJsonObject("broadcast"), "id");
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, device + ": no live stream for " + channel + "/" + broadcast, e);
            return broadcast;
        }
    }

    private static JsonObject get(String url, String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    private void setStatus(String newStatus) {
        status = newStatus;
    }

    private void sendStatus() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "status");
        json.addProperty("status", status);
        json.addProperty("uid", uid);
        json.addProperty("videoType", videoType);
        json.addProperty("video", videoId);
        send(json);
    }

    private void sendError(String code, String message, String cause, boolean fatal) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "error");
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.addProperty("cause", cause);
        json.addProperty("fatal", fatal);
        send(json);
    }

    private void send(JsonObject json) {
        if (session != null) {
            session.deliver(namespace, json.toString());
        }
    }

    private static String string(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return null;
        }
        return json.get(key).getAsString();
    }
}
