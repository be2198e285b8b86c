// Stand-in for the app's own backend servers (channels, EPG, VOD, favourites, watch history,
// recommendations, live streams, users and tokens, versions, geoblock, licences), which can't be
// had here. A small HTTP server on this machine: it answers the endpoints the app calls, computing
// each answer from the request and the small data set in standin/backend/data.json (a few channels,
// programmes and films; broadcasts are laid out in fixed slots around the time asked for, a film in
// its daily slot), and keeps the favourites and watch history that the app posts (the leads of the
// recommendations are the programmes of the views stored for the token's user and sub-profile).
// The app's base URLs are pointed at it by the
// setting read in StievieApplication.createHttpClient (see the README). Paths under /drmtoday stand
// in for the DRM licence server: every licence request is refused (the "drm.license.url" setting,
// read by DrmLicenseConfig, points the Widevine licence base here). Paths under /media/vod serve a
// VOD video's HLS playlists, and a recording's watch answer (pvr=true) offers its DASH stream,
// served there from the recording's id; the DASH streams carry Widevine signalling (a video of a
// program marked "protected" is offered as its DASH stream too). Paths under /media/live serve each
// channel's live HLS playlist, and /license/<channel> refuses as /drmtoday does. Paths under /csm
// stand in for the ad-insertion server (an outside ad service) of the start-over streams with
// server-side ads that the near-live answer names for the programs the data set's "startOverAds" marks.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class BackendServer {

    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private final HttpServer server;
    /** The ad-insertion server's session node (see serveCsmSessions). */
    private final ServerSocket csmNode;
    private final JsonObject data;
    private final long slotMillis;
    /** Episodes of each channel, in the order its slots play them. */
    private final Map<String, List<JsonObject>> channelEpisodes = new LinkedHashMap<>();
    private final Map<String, JsonObject> programs = new HashMap<>();
    private final Map<String, JsonObject> episodes = new LinkedHashMap<>();
    /** Posted favourites and views, by "uid/subProfileId". */
    private final Map<String, Map<String, JsonObject>> favorites = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> views = new HashMap<>();
    private final Map<String, List<JsonObject>> subProfiles = new HashMap<>();
    /** Films (no programme), by episode id, with the time of day (ms in UTC) of their daily slot. */
    private final Map<String, JsonObject> films = new LinkedHashMap<>();
    private final Map<String, Long> filmTimes = new HashMap<>();
    /** The user each access token stands for: the one it was issued to or used for. */
    private final Map<String, String> tokenUsers = new HashMap<>();

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        slotMillis = data.get("slotMinutes").getAsLong() * MINUTE;
        for (JsonElement c : data.getAsJsonArray("channels")) {
            channelEpisodes.put(c.getAsJsonObject().get("id").getAsString(), new ArrayList<>());
        }
        for (JsonElement p : data.getAsJsonArray("programs")) {
            JsonObject program = p.getAsJsonObject();
            programs.put(program.get("id").getAsString(), program);
            for (JsonElement s : program.getAsJsonArray("seasons")) {
                JsonObject season = s.getAsJsonObject();
                for (int n = 1; n <= season.get("episodes").getAsInt(); n++) {
                    JsonObject episode = new JsonObject();
                    String id = "e-" + season.get("id").getAsString() + "-" + n;
                    episode.addProperty("id", id);
                    episode.addProperty("number", n);
                    episode.addProperty("display", String.valueOf(n));
                    episode.addProperty("title", program.get("title").getAsString() + " " + n);
                    episode.addProperty("summary", "Episode " + n + " of " + program.get("title").getAsString());
                    episode.addProperty("description", "Episode " + n + " of season " + season.get("number").getAsInt()
                            + " of " + program.get("title").getAsString() + ".");
                    episode.addProperty("ageCategory", program.get("ageCategory").getAsString());
                    episode.addProperty("vodId", "v" + id.substring(1));
                    episode.add("images", new JsonArray());
                    episode.addProperty("programId", program.get("id").getAsString());
                    episode.addProperty("seasonId", season.get("id").getAsString());
                    episode.addProperty("seasonNumber", season.get("number").getAsInt());
                    episodes.put(id, episode);
                    channelEpisodes.get(program.get("channel").getAsString()).add(episode);
                }
            }
        }
        for (JsonElement f : data.getAsJsonArray("films")) {
            JsonObject entry = f.getAsJsonObject();
            JsonObject film = new JsonObject();
            String id = "e-film-" + entry.get("id").getAsString();
            film.addProperty("id", id);
            film.addProperty("title", entry.get("title").getAsString());
            film.addProperty("summary", entry.get("description").getAsString());
            film.addProperty("description", entry.get("description").getAsString());
            film.addProperty("ageCategory", entry.get("ageCategory").getAsString());
            film.addProperty("vodId", "v" + id.substring(1));
            film.add("images", new JsonArray());
            film.addProperty("channel", entry.get("channel").getAsString());
            film.addProperty("nicam", entry.get("nicam").getAsString());
            films.put(id, film);
            episodes.put(id, film);
            String[] at = entry.get("airsUtc").getAsString().split(":");
            filmTimes.put(id, (Long.parseLong(at[0]) * 60 + Long.parseLong(at[1])) * MINUTE);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        csmNode = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread csmSessions = new Thread(this::serveCsmSessions, "csm-node");
        csmSessions.setDaemon(true);
        csmSessions.start();
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** For example http://127.0.0.1:41234 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The data set it serves (the releases, the region the geoblock probe places callers in ...); changes apply to the next request. */
    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
        try {
            csmNode.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.baseUrl());
    }

    // region Routing

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if ("application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
            query.putAll(parse(body));
        }
        List<String> p = new ArrayList<>(Arrays.asList(path.replaceFirst("^/+", "").split("/")));
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")) + (query.get("access_token") == null ? "" : "&access_token=" + query.get("access_token"));
        if ("ad".equals(p.get(0)) && exchange.getRequestURI().getRawQuery() != null) {
            // The FreeWheel ad request lists its slots after ";;" with repeated parameters.
            query.put("slots", exchange.getRequestURI().getRawQuery().replaceFirst("^.*?;;", ""));
        }
        if ("login".equals(p.get(0))) {
            // The sign-in page: its form reports the login to the app's web bridge (the Gigya
            // stand-in) by navigating to gigya://login.
            byte[] page = ("<html><body><form action=\"gigya://login\" method=\"get\">"
                    + "<input name=\"loginID\" type=\"email\"><input name=\"password\" type=\"password\">"
                    + "<button type=\"submit\">Sign in</button></form></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        if ("media".equals(p.get(0)) && p.size() > 2 && "vod".equals(p.get(1)) && recordingMedia(exchange, p.subList(2, p.size()))) {
            return;
        }
        if ("ads".equals(p.get(0)) && p.size() == 2 && adCreative(exchange, p.get(1))) {
            return;
        }
        if ("drmtoday".equals(p.get(0)) || "license".equals(p.get(0))) {
            // The DRM licence servers (DRMtoday Widevine, and the live streams' licence) stand-in:
            // it refuses every licence request, so the player's licence error path is what runs here.
            send(exchange, 403, error(403, "licenseRefused", "No licence is granted by this stand-in"));
            return;
        }
        if ("media".equals(p.get(0)) && p.size() >= 3 && "vod".equals(p.get(1)) && p.get(p.size() - 1).endsWith(".m3u8")
                && episodes.containsKey("e" + p.get(2).replaceFirst("\\.m3u8$", "").substring(1))) {
            // A VOD video's HLS stream: the master playlist names one variant and its audio and
            // subtitle renditions; the variant's media playlist has 10 s segments over the
            // episode's duration (the segments themselves are not served).
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
            if (p.size() == 3) {
                String id = p.get(2).replaceFirst("\\.m3u8$", "");
                m3u8.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Nederlands\",LANGUAGE=\"nl\",DEFAULT=YES,URI=\"").append(id).append("/audio-nl.m3u8\"\n")
                        .append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",URI=\"").append(id).append("/audio-en.m3u8\"\n")
                        .append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Nederlands\",LANGUAGE=\"nl\",URI=\"").append(id).append("/subs-nl.m3u8\"\n")
                        .append("#EXT-X-STREAM-INF:BANDWIDTH=1500000,CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"aud\",SUBTITLES=\"subs\"\n")
                        .append(id).append("/video.m3u8\n");
            } else {
                m3u8.append("#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n");
                for (long at = 0; at < slotMillis - 5 * MINUTE; at += 10000) {
                    m3u8.append("#EXTINF:").append(Math.min(10000, slotMillis - 5 * MINUTE - at) / 1000.0).append(",\nsegment-").append(at / 10000).append(".ts\n");
                }
                m3u8.append("#EXT-X-ENDLIST\n");
            }
            byte[] playlist = m3u8.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
            exchange.sendResponseHeaders(200, playlist.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(playlist);
            }
            return;
        }
        if ("csm".equals(p.get(0)) && p.size() > 1 && adInsertion(exchange, p)) {
            return;
        }
        if ("media".equals(p.get(0)) && p.size() == 3 && "live".equals(p.get(1))
                && channelEpisodes.containsKey(p.get(2).replaceFirst("\\.m3u8$", ""))) {
            byte[] playlist = livePlaylist(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
            exchange.sendResponseHeaders(200, playlist.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(playlist);
            }
            return;
        }
        try {
            JsonElement answer = route(method, p, query, body, auth);
            if (answer == null) {
                send(exchange, 404, error(404, "notFound", "No such resource: " + path));
            } else {
                send(exchange, 200, answer);
            }
        } catch (Abroad e) {
            send(exchange, 403, error(403, "geoblocked", "Not available in this region"));
        } catch (Unauthorized e) {
            send(exchange, 401, error(401, "authError", "Invalid or missing access token"));
        } catch (RuntimeException e) {
            send(exchange, 400, error(400, "badRequest", String.valueOf(e.getMessage())));
        }
    }

    private static final class Unauthorized extends RuntimeException {
    }

    private static final class Abroad extends RuntimeException {
    }

    /** The access token the request carries, or "". */
    private static String token(String auth) {
        java.util.regex.Matcher token = java.util.regex.Pattern.compile("access_token=([^,&\\s]+)").matcher(auth);
        return token.find() ? token.group(1) : "";
    }

    private static void requireToken(String auth) {
        if (!auth.matches("(?s).*access_token=[^,&\\s]+.*")) {
            throw new Unauthorized();
        }
    }

    private JsonElement route(String method, List<String> p, Map<String, String> q, String body, String auth) {
        String service = p.isEmpty() ? "" : p.get(0);
        List<String> rest = p.size() > 2 ? p.subList(2, p.size()) : new ArrayList<>();
        String first = rest.isEmpty() ? "" : rest.get(0);
        if ("accounts".equals(first) && rest.size() > 1 && !token(auth).isEmpty()) {
            tokenUsers.put(token(auth), rest.get(1));
        }
        switch (service) {
            case "channels":
                return "channels".equals(first) ? envelope(channelsResponse()) : null;
            case "epg":
                if ("broadcasts".equals(first)) {
                    return envelope(wrap("broadcasts", broadcasts(q)));
                } else if ("episodes".equals(first) && rest.size() == 2) {
                    JsonObject e = episodes.get(rest.get(1));
                    return e == null ? null : envelope(e);
                } else if ("productions".equals(first)) {
                    return envelope(wrap("productions", productions(q)));
                }
                return null;
            case "stream-live":
                requireToken(auth);
                return rest.size() == 5 && "video".equals(rest.get(4)) ? envelope(liveVideo(rest.get(1), rest.get(3))) : null;
            case "favorites":
                requireToken(auth);
                return favorites(method, rest, body);
            case "history":
                requireToken(auth);
                return history(method, rest, q, body);
            case "recommendations":
                requireToken(auth);
                return recommendations(rest, q, auth);
            case "user":
                if ("gigya".equals(first)) {
                    tokenUsers.put("token-" + q.get("uid"), q.get("uid"));
                    return envelope(new Gson().toJsonTree("token-" + q.get("uid")));
                }
                requireToken(auth);
                return subProfiles(method, rest, body);
            case "releases":
                return "versions".equals(first) ? envelope(versions(rest.size() > 1 ? rest.get(1) : "")) : null;
            case "vod":
                return vod(rest, q, auth);
            case "ad":
                return "g".equals(p.size() > 1 ? p.get(1) : "") ? freeWheelAds(q) : null;
            case "geoblock":
                if ("abroad".equals(data.get("callerRegion").getAsString())) {
                    throw new Abroad();
                }
                JsonObject message = new JsonObject();
                message.addProperty("message", "ok");
                return message;
            default:
                return null;
        }
    }

    // endregion

    // region Channels and EPG

    private JsonObject channelsResponse() {
        JsonArray channels = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("channels")) {
            JsonObject channel = c.getAsJsonObject().deepCopy();
            JsonObject icons = new JsonObject();
            for (String kind : new String[]{"white", "white_trimmed", "color", "default", "stievie_svg"}) {
                icons.addProperty(kind, baseUrl() + "/images/" + channel.get("id").getAsString() + "-" + kind.replace('_', '-') + ".png");
            }
            channel.add("icons", icons);
            channels.add(channel);
        }
        return wrap("channels", channels);
    }

    private JsonArray broadcasts(Map<String, String> q) {
        List<String> channels = q.containsKey("channels") ? Arrays.asList(q.get("channels").split(",")) : new ArrayList<>(channelEpisodes.keySet());
        long now = System.currentTimeMillis();
        long from = q.containsKey("from") ? time(q.get("from")) : now - 7 * DAY;
        long until = q.containsKey("until") ? time(q.get("until")) : now + DAY;
        boolean overlap = "overlap".equals(q.get("timeSelectionMode"));
        JsonArray result = new JsonArray();
        for (String channel : channels) {
            List<JsonObject> list = channelEpisodes.get(channel);
            if (list == null || list.isEmpty()) {
                continue;
            }
            for (long slot = Math.floorDiv(from, slotMillis); slot * slotMillis < until; slot++) {
                long start = slot * slotMillis;
                if (!overlap && start < from) {
                    continue;
                }
                JsonObject episode = filmAt(channel, start, list.get((int) Math.floorMod(slot, (long) list.size())));
                if ((q.containsKey("programId") && !q.get("programId").equals(field(episode, "programId")))
                        || (q.containsKey("episodeId") && !q.get("episodeId").equals(episode.get("id").getAsString()))) {
                    continue;
                }
                result.add(broadcast(channel, slot, episode));
            }
        }
        return result;
    }

    private JsonObject broadcast(String channel, long slot, JsonObject episode) {
        if (films.containsKey(episode.get("id").getAsString())) {
            return filmBroadcast(channel, slot, episode);
        }
        JsonObject program = programs.get(episode.get("programId").getAsString());
        JsonObject b = broadcastHead(channel, slot, program.get("nicam").getAsString());
        JsonObject p = new JsonObject();
        p.addProperty("id", program.get("id").getAsString());
        p.addProperty("title", program.get("title").getAsString());
        p.addProperty("ageCategory", program.get("ageCategory").getAsString());
        p.add("images", new JsonArray());
        b.add("program", p);
        JsonObject s = new JsonObject();
        s.addProperty("id", episode.get("seasonId").getAsString());
        s.addProperty("number", episode.get("seasonNumber").getAsInt());
        s.addProperty("display", String.valueOf(episode.get("seasonNumber").getAsInt()));
        s.add("images", new JsonArray());
        b.add("season", s);
        b.add("episode", episode);
        return b;
    }

    /** What every broadcast answers of its slot on the channel: id, times, rating and rights. */
    private JsonObject broadcastHead(String channel, long slot, String nicam) {
        JsonObject b = new JsonObject();
        b.addProperty("id", "b-" + channel + "-" + slot);
        b.addProperty("channel", channel);
        b.addProperty("nicam", nicam);
        b.addProperty("rerun", false);
        b.addProperty("geoblock", false);
        b.addProperty("scheduleDate", iso(slot * slotMillis).substring(0, 10));
        b.add("start", display(iso(slot * slotMillis)));
        b.add("stop", display(iso((slot + 1) * slotMillis)));
        JsonObject blackout = new JsonObject();
        blackout.addProperty("enabled", false);
        blackout.addProperty("duration", 0);
        b.add("blackout", blackout);
        b.add("rights", new JsonArray());
        return b;
    }

    private JsonArray productions(Map<String, String> q) {
        List<String> channels = q.containsKey("channels") ? Arrays.asList(q.get("channels").split(",")) : null;
        List<String> programIds = q.containsKey("programIds") ? Arrays.asList(q.get("programIds").split(",")) : null;
        List<String> episodeIds = q.containsKey("episodeIds") ? Arrays.asList(q.get("episodeIds").split(",")) : null;
        String text = q.containsKey("query") ? q.get("query").toLowerCase(Locale.ROOT) : null;
        JsonArray result = new JsonArray();
        for (JsonObject program : programs.values()) {
            String channel = program.get("channel").getAsString();
            String title = program.get("title").getAsString();
            if ((channels != null && !channels.contains(channel)) || (text != null && !title.toLowerCase(Locale.ROOT).contains(text))) {
                continue;
            }
            if (episodeIds == null && (programIds == null || programIds.contains(program.get("id").getAsString()))) {
                result.add(production("program", program.get("id").getAsString(), null, title, channel));
            }
            if (episodeIds != null) {
                for (JsonObject episode : episodes.values()) {
                    if (episodeIds.contains(episode.get("id").getAsString()) && program.get("id").equals(episode.get("programId"))) {
                        result.add(production("episode", program.get("id").getAsString(), episode.get("id").getAsString(),
                                episode.get("title").getAsString(), channel));
                    }
                }
            }
        }
        // A film is found by its title too, as an episode of no programme.
        for (JsonObject film : films.values()) {
            String channel = film.get("channel").getAsString();
            String title = film.get("title").getAsString();
            if ((channels == null || channels.contains(channel)) && programIds == null
                    && (text == null || title.toLowerCase(Locale.ROOT).contains(text))
                    && (episodeIds == null || episodeIds.contains(film.get("id").getAsString()))) {
                result.add(production("episode", null, film.get("id").getAsString(), title, channel));
            }
        }
        return result;
    }

    private static JsonObject production(String type, String programId, String episodeId, String title, String channel) {
        JsonObject production = new JsonObject();
        production.addProperty("type", type);
        production.addProperty("programId", programId);
        production.addProperty("episodeId", episodeId);
        production.addProperty("title", title);
        production.addProperty("description", title);
        production.addProperty("channel", channel);
        production.add("tags", new JsonArray());
        production.add("images", new JsonArray());
        return production;
    }

    private JsonObject liveVideo(String channel, String broadcastId) {
        long slot = Math.floorDiv(System.currentTimeMillis(), slotMillis);
        JsonObject url = new JsonObject();
        url.addProperty("hls-aes-linear", baseUrl() + "/media/live/" + channel + ".m3u8");
        url.addProperty("hls-dai-aes-vmap", "");
        JsonObject hlsAes = new JsonObject();
        hlsAes.addProperty("licenseServerUrl", baseUrl() + "/license/" + channel);
        JsonObject format = new JsonObject();
        format.add("hls-aes", hlsAes);
        JsonObject drm = new JsonObject();
        drm.add("format", format);
        JsonObject broadcast = new JsonObject();
        broadcast.addProperty("channel", channel);
        broadcast.addProperty("id", "current".equals(broadcastId) ? "b-" + channel + "-" + slot : broadcastId);
        // An aired broadcast of a program that "startOverAds" marks also streams from the ad-insertion
        // server, with server-side ad breaks (on a host the analytics SDK takes for that server;
        // the "backend.url" setting sends the SDK's requests here).
        if (startOverAds(broadcast.get("id").getAsString())) {
            url.addProperty("hls-dai-aes-vmap", "http://csm-e.streamhost.example/csm/startover/" + broadcast.get("id").getAsString());
        }
        JsonObject video = new JsonObject();
        video.add("url", url);
        video.add("drm", drm);
        video.add("broadcast", broadcast);
        video.addProperty("playbackOffset", 0);
        // A channel marked "geoblock" in the data set streams only at home.
        boolean geoblock = false;
        for (JsonElement c : data.getAsJsonArray("channels")) {
            JsonObject entry = c.getAsJsonObject();
            geoblock |= channel.equals(entry.get("id").getAsString()) && entry.has("geoblock") && entry.get("geoblock").getAsBoolean();
        }
        video.addProperty("geoblock", geoblock);
        video.addProperty("freewheelId", "");
        video.add("cuePoints", new JsonArray());
        // A channel's "freewheelId" in the data set is its live ads' id.
        for (JsonElement c : data.getAsJsonArray("channels")) {
            JsonObject entry = c.getAsJsonObject();
            if (channel.equals(entry.get("id").getAsString()) && entry.has("freewheelId")) {
                video.add("freewheelId", entry.get("freewheelId"));
            }
        }
        return video;
    }

    // endregion

    // region Users, favourites, watch history, recommendations

    private JsonElement subProfiles(String method, List<String> rest, String body) {
        if (rest.size() != 3 || !"accounts".equals(rest.get(0)) || !"subprofiles".equals(rest.get(2))) {
            return null;
        }
        List<JsonObject> list = subProfiles.computeIfAbsent(rest.get(1), uid -> new ArrayList<>());
        if ("POST".equals(method)) {
            JsonObject profile = JsonParser.parseString(body).getAsJsonObject();
            profile.addProperty("id", rest.get(1) + "-sp" + (list.size() + 1));
            profile.addProperty("master", list.isEmpty());
            profile.addProperty("status", "active");
            profile.addProperty("createdDate", iso(System.currentTimeMillis()));
            list.add(profile);
            return envelope(profile);
        }
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return envelope(array);
    }

    private JsonElement favorites(String method, List<String> rest, String body) {
        if (rest.size() < 5 || !"favorites".equals(rest.get(4))) {
            return null;
        }
        String key = rest.get(1) + "/" + rest.get(3);
        Map<String, JsonObject> stored = favorites.computeIfAbsent(key, k -> new LinkedHashMap<>());
        if ("POST".equals(method)) {
            JsonObject item = JsonParser.parseString(body).getAsJsonObject();
            item.addProperty("user_id", rest.get(1));
            item.addProperty("sub_profile_id", rest.get(3));
            stored.put(item.get("type").getAsString() + "/" + item.get("asset_id").getAsString(), item);
            return envelope(item);
        } else if ("DELETE".equals(method) && rest.size() == 7) {
            return envelope(new Gson().toJsonTree(stored.remove(rest.get(5) + "/" + rest.get(6)) != null));
        }
        JsonArray array = new JsonArray();
        stored.values().forEach(array::add);
        return envelope(array);
    }

    private JsonElement history(String method, List<String> rest, Map<String, String> q, String body) {
        if (rest.size() < 5 || !"views".equals(rest.get(4))) {
            return null;
        }
        String key = rest.get(1) + "/" + rest.get(3);
        Map<String, JsonObject> stored = views.computeIfAbsent(key, k -> new LinkedHashMap<>());
        if ("POST".equals(method)) {
            JsonObject view = JsonParser.parseString(body).getAsJsonObject();
            view.addProperty("user_id", rest.get(1));
            view.addProperty("sub_profile_id", rest.get(3));
            view.addProperty("modificationDate", iso(System.currentTimeMillis()));
            stored.remove(view.get("asset_id").getAsString());
            stored.put(view.get("asset_id").getAsString(), view);
            return envelope(view);
        } else if ("DELETE".equals(method) && rest.size() == 7) {
            return envelope(new Gson().toJsonTree(stored.remove(rest.get(6)) != null));
        }
        List<JsonObject> latestFirst = new ArrayList<>(stored.values());
        java.util.Collections.reverse(latestFirst);
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 10;
        JsonArray watch = new JsonArray();
        for (JsonObject view : latestFirst.subList(Math.min(offset, latestFirst.size()), Math.min(offset + limit, latestFirst.size()))) {
            JsonObject item = video(episodes.get("e" + view.get("asset_id").getAsString().substring(1)));
            if (item != null) {
                item.add("watch_history", view);
                watch.add(item);
            }
        }
        JsonObject response = wrap("watch", watch);
        response.addProperty("total", stored.size());
        return envelope(response);
    }

    /** The programmes of the views stored for the token's user and the sub-profile, the latest watched first. */
    private List<JsonObject> watchedPrograms(String auth, String subProfileId) {
        List<JsonObject> stored = new ArrayList<>(views.getOrDefault(tokenUsers.get(token(auth)) + "/" + subProfileId, new HashMap<>()).values());
        java.util.Collections.reverse(stored);
        java.util.Set<JsonObject> watched = new java.util.LinkedHashSet<>();
        for (JsonObject view : stored) {
            JsonObject episode = episodes.get("e" + view.get("asset_id").getAsString().substring(1));
            if (episode != null && episode.has("programId")) {
                watched.add(programs.get(episode.get("programId").getAsString()));
            }
        }
        return new ArrayList<>(watched);
    }

    private JsonElement recommendations(List<String> rest, Map<String, String> q, String auth) {
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 10;
        String exclude = rest.size() == 3 && "program".equals(rest.get(1)) ? rest.get(2) : null;
        JsonArray list = new JsonArray();
        for (String id : programs.keySet()) {
            if (!id.equals(exclude) && list.size() < limit) {
                JsonObject r = new JsonObject();
                r.addProperty("programId", id);
                list.add(r);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("userGroupId", "group-1");
        if (rest.size() == 2 && "leads".equals(rest.get(1))) {
            JsonArray leads = new JsonArray();
            int perLead = q.containsKey("limitPerLead") ? Integer.parseInt(q.get("limitPerLead")) : 10;
            for (JsonObject program : watchedPrograms(auth, q.get("subProfileId"))) {
                if (leads.size() >= limit) {
                    break;
                }
                JsonObject lead = new JsonObject();
                lead.addProperty("programId", program.get("id").getAsString());
                lead.addProperty("title", program.get("title").getAsString());
                JsonArray others = new JsonArray();
                for (JsonElement r : list) {
                    if (!r.getAsJsonObject().get("programId").equals(program.get("id")) && others.size() < perLead) {
                        others.add(r);
                    }
                }
                lead.add("recommendations", others);
                leads.add(lead);
            }
            response.add("leads", leads);
        } else if (rest.size() == 1 || exclude != null) {
            response.add("recommendations", list);
        } else {
            return null;
        }
        return envelope(response);
    }

    private JsonObject versions(String id) {
        JsonObject config = new JsonObject();
        config.addProperty("geoblockProbeURL", baseUrl() + "/geoblock/probe");
        config.addProperty("geoblockProbePremiumURL", baseUrl() + "/geoblock/premium-probe");
        for (Map.Entry<String, JsonElement> setting : data.getAsJsonObject("releases").getAsJsonObject("config").entrySet()) {
            config.add(setting.getKey(), setting.getValue());
        }
        JsonObject response = new JsonObject();
        response.addProperty("id", id);
        response.add("recommended", data.getAsJsonObject("releases").get("recommended"));
        response.add("required", data.getAsJsonObject("releases").get("required"));
        response.add("config", config);
        return response;
    }

    // endregion

    // region VOD

    private JsonElement vod(List<String> rest, Map<String, String> q, String auth) {
        if (rest.isEmpty() || !"videos".equals(rest.get(0))) {
            return null;
        }
        if (rest.size() == 3 && "watch".equals(rest.get(2))) {
            requireToken(auth);
            JsonObject dash = new JsonObject();
            // A recording (pvr=true) is offered as the DASH stream that downloads take.
            boolean pvr = "true".equals(q.get("pvr")) && episodes.containsKey("e" + rest.get(1).substring(1));
            // A video of a program the data set marks "protected" is offered as that DASH stream too.
            JsonObject episode = episodes.get("e" + rest.get(1).substring(1));
            pvr |= episode != null && programs.get(episode.get("programId").getAsString()).has("protected");
            dash.addProperty("url", pvr ? baseUrl() + "/media/vod/" + rest.get(1) + ".mpd" : "");
            dash.addProperty("assetId", episode != null ? rest.get(1) : "");
            JsonObject hls = new JsonObject();
            hls.addProperty("url", baseUrl() + "/media/vod/" + rest.get(1) + ".m3u8");
            JsonObject watch = new JsonObject();
            watch.add("dash-cenc", dash);
            watch.add("hls-encrypted", hls);
            return envelope(watch);
        }
        if (rest.size() == 2) {
            return envelope(video(episodes.get("e" + rest.get(1).substring(1))));
        }
        List<String> ids = list(q, "ids"), programIds = list(q, "programIds"), seasonIds = list(q, "seasonIds"),
                episodeIds = list(q, "episodeIds"), channels = list(q, "channels");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject episode : episodes.values()) {
            JsonObject program = films.containsKey(episode.get("id").getAsString()) ? filmProgram(episode) : programs.get(episode.get("programId").getAsString());
            // The programs that "startOverAds" marks are not offered on demand: their aired
            // broadcasts play from the start-over stream.
            if (startOverAds(program)) {
                continue;
            }
            if ((ids == null || ids.contains(episode.get("vodId").getAsString()))
                    && (programIds == null || programIds.contains(program.get("id").getAsString()))
                    && (seasonIds == null || seasonIds.contains(episode.get("seasonId").getAsString()))
                    && (episodeIds == null || episodeIds.contains(episode.get("id").getAsString()))
                    && (channels == null || channels.contains(program.get("channel").getAsString()))) {
                matches.add(video(episode));
            }
        }
        // A recording's lookup (its download asks for the expired videos too) gets the videos'
        // FreeWheel ids for recordings, made from the data set's "recordingFreewheelId" and the
        // video id: its offline ads are asked for under them.
        if ("expired,published".equals(q.get("publicationStates")) && data.has("recordingFreewheelId")) {
            for (JsonObject match : matches) {
                match.getAsJsonObject("freewheel").addProperty("id",
                        data.get("recordingFreewheelId").getAsString() + "-" + match.get("id").getAsString());
            }
        }
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        int limit = q.containsKey("limit") && Integer.parseInt(q.get("limit")) > 0 ? Integer.parseInt(q.get("limit")) : matches.size();
        JsonArray videos = new JsonArray();
        matches.subList(Math.min(offset, matches.size()), Math.min(offset + limit, matches.size())).forEach(videos::add);
        JsonObject response = wrap("videos", videos);
        response.addProperty("total", matches.size());
        JsonObject request = new JsonObject();
        request.addProperty("offset", offset);
        request.addProperty("limit", limit);
        JsonObject result = envelope(response);
        result.add("request", request);
        return result;
    }

    /** Segments of a recording's DASH stream: one video and one audio representation. */
    private static final int SEGMENT_BYTES = 4096;

    /**
     * Serves a recording's DASH stream: {id}.mpd, then {id}/{representation}/init.mp4 and
     * {id}/{representation}/{n}.m4s, as many segments as the video's duration holds at one a
     * minute. Each answer is made from the id, representation and number, so it is the same on
     * every request. False for anything that is no recording of the data set.
     */
    private boolean recordingMedia(HttpExchange exchange, List<String> path) throws IOException {
        String id = path.get(0).replaceFirst("\\.mpd$", "");
        JsonObject episode = episodes.get("e" + id.substring(Math.min(1, id.length())));
        if (episode == null) {
            return false;
        }
        long durationMs = slotMillis - 5 * MINUTE;
        long segments = durationMs / MINUTE;
        byte[] body;
        String type;
        if (path.size() == 1 && path.get(0).endsWith(".mpd")) {
            type = "application/dash+xml";
            String protection = "<ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\"/>"
                    + "<ContentProtection schemeIdUri=\"urn:uuid:" + WIDEVINE + "\"><cenc:pssh>"
                    + java.util.Base64.getEncoder().encodeToString(widevinePssh(id)) + "</cenc:pssh></ContentProtection>";
            String template = protection + "<SegmentTemplate timescale=\"1000\" duration=\"" + MINUTE + "\" startNumber=\"1\""
                    + " initialization=\"" + id + "/$RepresentationID$/init.mp4\" media=\"" + id + "/$RepresentationID$/$Number$.m4s\"/>";
            body = ("<?xml version=\"1.0\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\""
                    + " mediaPresentationDuration=\"PT" + durationMs / 1000 + "S\" minBufferTime=\"PT2S\""
                    + " profiles=\"urn:mpeg:dash:profile:isoff-live:2011\">\n<Period id=\"0\" start=\"PT0S\">\n"
                    + "<AdaptationSet id=\"0\" contentType=\"video\" mimeType=\"video/mp4\">" + template
                    + "<Representation id=\"video\" codecs=\"avc1.4d401e\" bandwidth=\"500000\" width=\"640\" height=\"360\" frameRate=\"25\"/>"
                    + "</AdaptationSet>\n<AdaptationSet id=\"1\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"nl\">" + template
                    + "<Representation id=\"audio\" codecs=\"mp4a.40.2\" bandwidth=\"64000\" audioSamplingRate=\"48000\"/>"
                    + "</AdaptationSet>\n</Period>\n</MPD>\n").getBytes(StandardCharsets.UTF_8);
        } else if (path.size() == 3 && ("video".equals(path.get(1)) || "audio".equals(path.get(1)))) {
            String name = path.get(2);
            long number = name.equals("init.mp4") ? 0 : name.matches("\\d+\\.m4s") ? Long.parseLong(name.replace(".m4s", "")) : -1;
            if (number < 0 || number > segments) {
                return false;
            }
            type = "video".equals(path.get(1)) ? "video/mp4" : "audio/mp4";
            body = new byte[SEGMENT_BYTES];
            int seed = (id + "/" + path.get(1) + "/" + number).hashCode();
            for (int i = 0; i < body.length; i++) {
                body[i] = (byte) (seed + i * 31);
            }
        } else {
            return false;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
        return true;
    }

    /** The Widevine DRM system id. */
    private static final String WIDEVINE = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";

    /**
     * The Widevine PSSH box of a video's DASH stream: its data names the key id (made from the video
     * id) and the video id as content id, as Widevine's init data does (fields 2 and 4).
     */
    private static byte[] widevinePssh(String id) {
        java.util.UUID kid = java.util.UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8));
        byte[] content = id.getBytes(StandardCharsets.UTF_8);
        java.nio.ByteBuffer data = java.nio.ByteBuffer.allocate(2 + 16 + 2 + content.length);
        data.put((byte) 0x12).put((byte) 16).putLong(kid.getMostSignificantBits()).putLong(kid.getLeastSignificantBits());
        data.put((byte) 0x22).put((byte) content.length).put(content);
        java.util.UUID system = java.util.UUID.fromString(WIDEVINE);
        java.nio.ByteBuffer box = java.nio.ByteBuffer.allocate(32 + data.capacity());
        box.putInt(box.capacity()).put("pssh".getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .putLong(system.getMostSignificantBits()).putLong(system.getLeastSignificantBits())
                .putInt(data.capacity()).put(data.array());
        return box.array();
    }

    /** Live segments last 10 s; a channel's playlist slides over the last minute of them. */
    private static final long LIVE_SEGMENT_MILLIS = 10000;
    private static final int LIVE_WINDOW_SEGMENTS = 6;

    /**
     * A channel's live HLS playlist at the given time: the segments of the broadcast on air that
     * have begun, the last minute of them, numbered from the broadcast's start. Once its last
     * segment has begun, the broadcast's playlist is complete and ends (EXT-X-ENDLIST), so a player
     * plays it to its end; after it the next broadcast's playlist starts.
     */
    private String livePlaylist(long now) {
        long start = Math.floorDiv(now, slotMillis) * slotMillis;
        long total = (slotMillis + LIVE_SEGMENT_MILLIS - 1) / LIVE_SEGMENT_MILLIS;
        long begun = Math.min(total, (now - start) / LIVE_SEGMENT_MILLIS + 1);
        long first = Math.max(0, begun - LIVE_WINDOW_SEGMENTS);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append(LIVE_SEGMENT_MILLIS / 1000).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first)
                .append("\n#EXT-X-PROGRAM-DATE-TIME:").append(iso(start + first * LIVE_SEGMENT_MILLIS)).append('\n');
        for (long n = first; n < begun; n++) {
            long length = Math.min(LIVE_SEGMENT_MILLIS, slotMillis - n * LIVE_SEGMENT_MILLIS);
            m3u8.append("#EXTINF:").append(length / 1000.0).append(",\n").append(start / LIVE_SEGMENT_MILLIS + n).append(".ts\n");
        }
        if (begun == total) {
            m3u8.append("#EXT-X-ENDLIST\n");
        }
        return m3u8.toString();
    }

    private JsonObject video(JsonObject episode) {
        if (episode == null) {
            return null;
        }
        if (films.containsKey(episode.get("id").getAsString())) {
            return filmVideo(episode);
        }
        JsonObject program = programs.get(episode.get("programId").getAsString());
        long aired = Math.floorDiv(System.currentTimeMillis() - DAY, slotMillis) * slotMillis;
        JsonObject v = videoHead(episode.get("vodId").getAsString(), program.get("channel").getAsString(), aired, program.get("nicam").getAsString());
        JsonObject p = new JsonObject();
        p.addProperty("id", program.get("id").getAsString());
        p.addProperty("title", program.get("title").getAsString());
        v.add("program", p);
        JsonObject s = new JsonObject();
        s.addProperty("id", episode.get("seasonId").getAsString());
        s.addProperty("number", episode.get("seasonNumber").getAsInt());
        s.addProperty("title", "Season " + episode.get("seasonNumber").getAsInt());
        v.add("season", s);
        JsonObject e = new JsonObject();
        e.addProperty("id", episode.get("id").getAsString());
        e.addProperty("number", episode.get("number").getAsInt());
        e.addProperty("title", episode.get("title").getAsString());
        e.addProperty("text", episode.get("description").getAsString());
        v.add("episode", e);
        JsonObject freewheel = v.getAsJsonObject("freewheel");
        // The data set's "freewheel" entry of a video gives its FreeWheel id and cue points (s).
        JsonObject ads = data.has("freewheel") ? data.getAsJsonObject("freewheel") : new JsonObject();
        if (ads.has(v.get("id").getAsString())) {
            JsonObject entry = ads.getAsJsonObject(v.get("id").getAsString());
            freewheel.add("id", entry.get("id"));
            v.add("cuePoints", entry.get("cuePoints"));
        }
        return v;
    }

    // endregion

    // region Films

    /** The film that airs on the channel in the slot starting then, or else the episode. */
    private JsonObject filmAt(String channel, long start, JsonObject episode) {
        for (JsonObject film : films.values()) {
            if (channel.equals(film.get("channel").getAsString()) && Math.floorMod(start, DAY) == filmTimes.get(film.get("id").getAsString())) {
                return film;
            }
        }
        return episode;
    }

    /** A film's programme, as the API answers it: one of no id, titled as the film. */
    private static JsonObject filmProgram(JsonObject film) {
        JsonObject p = new JsonObject();
        p.addProperty("id", "");
        p.addProperty("title", film.get("title").getAsString());
        p.addProperty("channel", film.get("channel").getAsString());
        p.addProperty("ageCategory", film.get("ageCategory").getAsString());
        p.add("images", new JsonArray());
        return p;
    }

    /** A film's broadcast: its programme and season have no id, and the episode is the film. */
    private JsonObject filmBroadcast(String channel, long slot, JsonObject film) {
        JsonObject b = broadcastHead(channel, slot, film.get("nicam").getAsString());
        b.add("program", filmProgram(film));
        JsonObject s = new JsonObject();
        s.addProperty("id", "");
        s.add("images", new JsonArray());
        b.add("season", s);
        b.add("episode", film);
        return b;
    }

    /** What every video answers of itself: id, channel, duration, origin, airing, rating, publication, and no ads. */
    private JsonObject videoHead(String id, String channel, long aired, String nicam) {
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("channel", channel);
        v.addProperty("durationMillis", slotMillis - 5 * MINUTE);
        v.addProperty("duration", (slotMillis - 5 * MINUTE) / 1000);
        v.addProperty("origin", "broadcast");
        v.addProperty("platform", "android");
        v.addProperty("broadcastDate", iso(aired));
        v.addProperty("geoblock", false);
        v.addProperty("nicam", nicam);
        JsonObject publication = new JsonObject();
        publication.addProperty("begin", iso(aired));
        publication.addProperty("end", iso(aired + 30 * DAY));
        v.add("publication", publication);
        JsonObject freewheel = new JsonObject();
        freewheel.addProperty("id", "");
        v.add("freewheel", freewheel);
        v.add("cuePoints", new JsonArray());
        return v;
    }

    /** A film's video: no programme, season or episode number. */
    private JsonObject filmVideo(JsonObject film) {
        long aired = Math.floorDiv(System.currentTimeMillis() - DAY, DAY) * DAY + filmTimes.get(film.get("id").getAsString());
        JsonObject v = videoHead(film.get("vodId").getAsString(), film.get("channel").getAsString(), aired, film.get("nicam").getAsString());
        JsonObject e = new JsonObject();
        e.addProperty("id", film.get("id").getAsString());
        e.addProperty("title", film.get("title").getAsString());
        e.addProperty("text", film.get("description").getAsString());
        v.add("episode", e);
        return v;
    }

    // endregion

    // region Ad insertion (server-side ads of start-over streams)

    /**
     * Whether the broadcast (b-{channel}-{slot}) has aired and is of a program that the data set's
     * "startOverAds" names (its start-over stream is complete once it has aired).
     */
    private boolean startOverAds(String broadcastId) {
        int dash = broadcastId.lastIndexOf('-');
        List<JsonObject> list = broadcastId.startsWith("b-") && dash > 2 ? channelEpisodes.get(broadcastId.substring(2, dash)) : null;
        if (list == null || list.isEmpty() || !broadcastId.substring(dash + 1).matches("\\d+")) {
            return false;
        }
        long slot = Long.parseLong(broadcastId.substring(dash + 1));
        JsonObject episode = list.get((int) Math.floorMod(slot, (long) list.size()));
        return (slot + 1) * slotMillis <= System.currentTimeMillis() && startOverAds(programs.get(episode.get("programId").getAsString()));
    }

    private boolean startOverAds(JsonObject program) {
        return data.has("startOverAds") && data.getAsJsonObject("startOverAds").getAsJsonArray("programs").contains(program.get("id"));
    }

    /**
     * The ad-insertion server of the start-over streams: /csm/startover/{broadcast} answers the
     * stream's VMAP (its playlist, and the session node, where /csm/session opens a session; the
     * breaks come with the session's timeline), /csm/vmapanalytics;jsessionid={id} answers the
     * timeline with one ad break and its VAST (at "breakAtSeconds", one ad of "adSeconds"), and
     * /csm/startover/{broadcast}/master.m3u8 and video.m3u8 the stream's playlists: the broadcast's
     * slot with the ad in it, in 10 s segments. False for anything else.
     */
    private boolean adInsertion(HttpExchange exchange, List<String> p) throws IOException {
        String node = exchange.getRequestHeaders().getFirst("Host");
        JsonObject ads = data.getAsJsonObject("startOverAds");
        long breakAt = ads.get("breakAtSeconds").getAsLong() * 1000;
        long adMillis = ads.get("adSeconds").getAsLong() * 1000;
        long duration = slotMillis + adMillis;
        String broadcastId = p.size() > 2 && "startover".equals(p.get(1)) ? p.get(2) : "";
        String file = p.get(p.size() - 1).replaceFirst(";jsessionid=.*$", "");
        String body;
        String type = "application/xml";
        if (p.size() == 2 && p.get(1).startsWith("vmapanalytics;jsessionid=")) {
            body = vmap(p.get(1).substring(p.get(1).indexOf('=') + 1), node, null, duration, breakAt, adMillis);
        } else if (!startOverAds(broadcastId)) {
            return false;
        } else if (p.size() == 3) {
            body = vmap(broadcastId, "127.0.0.1:" + csmNode.getLocalPort(), "/csm/startover/" + broadcastId + "/master.m3u8?broadcast=" + broadcastId, duration, -1, 0);
        } else if (p.size() == 4 && "master.m3u8".equals(file)) {
            type = "application/vnd.apple.mpegurl";
            body = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1500000,CODECS=\"avc1.4d401f,mp4a.40.2\"\nvideo.m3u8\n";
        } else if (p.size() == 4 && "video.m3u8".equals(file)) {
            type = "application/vnd.apple.mpegurl";
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (long at = 0; at < duration; at += 10000) {
                m3u8.append("#EXTINF:").append(Math.min(10000, duration - at) / 1000.0).append(",\nsegment-").append(at / 10000).append(".ts\n");
            }
            body = m3u8.append("#EXT-X-ENDLIST\n").toString();
        } else {
            return false;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    /**
     * The session node: it answers GET /csm/session with a new session's id and the node that
     * serves it (this server) in headers named in the case the analytics SDK reads them, which the
     * HTTP server above would change. One request a connection.
     */
    private void serveCsmSessions() {
        while (!csmNode.isClosed()) {
            try (Socket socket = csmNode.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String request = String.valueOf(in.readLine());
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    // the request's headers
                }
                String answer = request.matches("GET /csm/session(\\?\\S*)? HTTP/1\\.\\d")
                        ? "HTTP/1.1 200 OK\r\nX-VELNODEX-CSM-SESSION-ID: " + java.util.UUID.randomUUID()
                        + "\r\nX-VELNODEX-CSM-NODE: 127.0.0.1:" + server.getAddress().getPort() + "\r\n"
                        : "HTTP/1.1 404 Not Found\r\n";
                socket.getOutputStream().write((answer + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // closed by stop(), or the caller went away
            }
        }
    }

    /** A VMAP of the stream (its session, node, playlist and duration) and, from breakAt on, one ad break of one ad. */
    private static String vmap(String session, String node, String suffix, long duration, long breakAt, long adMillis) {
        StringBuilder xml = new StringBuilder("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" xmlns:velnodex=\"urn:velnodex\" version=\"1.0\">")
                .append("<vmap:Extensions><velnodex:Stream id=\"").append(session).append("\" urlDomain=\"").append(node).append('"')
                .append(suffix == null ? "" : " urlSuffix=\"" + suffix + "\"").append(" duration=\"").append(clock(duration)).append("\"/></vmap:Extensions>");
        if (breakAt >= 0) {
            String ad = "ad-1_YO_" + session;
            xml.append("<vmap:AdBreak breakType=\"linear\" breakId=\"").append(session).append("-break-1\" timeOffset=\"").append(clock(breakAt)).append("\">")
                    .append("<vmap:AdSource><vmap:VASTAdData><VAST version=\"3.0\"><Ad id=\"").append(ad).append("\" sequence=\"1\"><InLine>")
                    .append("<AdSystem>stand-in</AdSystem><AdTitle>").append(ad).append("</AdTitle>")
                    .append("<Impression>http://").append(node).append("/csm/impression/").append(ad).append("</Impression>")
                    .append("<Creatives><Creative id=\"").append(ad).append("\"><Linear><Duration>").append(clock(adMillis)).append("</Duration>")
                    .append("<VideoClicks><ClickThrough>http://").append(node).append("/ads/").append(ad).append("</ClickThrough></VideoClicks>")
                    .append("<MediaFiles><MediaFile type=\"video/mp4\">http://").append(node).append("/ads/").append(ad).append(".mp4</MediaFile></MediaFiles>")
                    .append("</Linear></Creative></Creatives></InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource>")
                    .append("<vmap:Extensions><velnodex:AdBreak duration=\"").append(clock(adMillis)).append("\"/></vmap:Extensions></vmap:AdBreak>");
        }
        return xml.append("</vmap:VMAP>").toString();
    }

    /** HH:MM:SS.mmm */
    private static String clock(long millis) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }

    // endregion

    // region Ads (FreeWheel host)

    /**
     * The JSON answer to a FreeWheel ad request (resp=json): one ad for each slot the request asks
     * for ("slid", "tpos", "slau" after ";;"), its creative a 15 s video served from here, and the
     * slots placing them at the asked positions (a slot at 0 is a pre-roll).
     */
    private JsonObject freeWheelAds(Map<String, String> q) {
        JsonArray ads = new JsonArray();
        JsonArray slots = new JsonArray();
        JsonObject slot = null;
        for (String pair : q.getOrDefault("slots", "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if ("slid".equals(name)) {
                slot = new JsonObject();
                slot.addProperty("customId", value);
                slots.add(slot);
            } else if (slot != null && "tpos".equals(name)) {
                slot.addProperty("timePosition", value);
            } else if (slot != null && "slau".equals(name)) {
                // A slot at position 0 plays before the content, whatever its ad unit.
                String position = slot.has("timePosition") ? slot.get("timePosition").getAsString() : "";
                slot.addProperty("timePositionClass", "0".equals(position) ? "preroll" : value.replaceFirst(";.*$", ""));
            }
        }
        for (JsonElement s : slots) {
            JsonObject adSlot = s.getAsJsonObject();
            String adId = q.get("caid") + "-" + adSlot.get("customId").getAsString();
            JsonObject asset = new JsonObject();
            asset.addProperty("url", baseUrl() + "/ads/" + adId + ".mp4");
            JsonObject rendition = new JsonObject();
            rendition.addProperty("creativeRenditionId", adId);
            rendition.add("asset", asset);
            JsonObject creative = new JsonObject();
            creative.addProperty("creativeId", adId);
            creative.addProperty("baseUnit", "video");
            creative.addProperty("duration", "15");
            creative.add("creativeRenditions", array(rendition));
            JsonObject ad = new JsonObject();
            ad.addProperty("adId", adId);
            ad.addProperty("adUnit", "video");
            ad.add("creatives", array(creative));
            ads.add(ad);
            JsonObject selected = new JsonObject();
            selected.addProperty("adId", adId);
            adSlot.add("selectedAds", array(selected));
        }
        JsonObject videoAsset = new JsonObject();
        videoAsset.add("adSlots", slots);
        JsonObject videoPlayer = new JsonObject();
        videoPlayer.add("videoAsset", videoAsset);
        JsonObject siteSection = new JsonObject();
        siteSection.add("videoPlayer", videoPlayer);
        JsonObject response = new JsonObject();
        response.addProperty("version", "1");
        response.add("ads", wrap("ads", ads));
        response.add("siteSection", siteSection);
        return response;
    }

    /**
     * Serves the creative of an ad that freeWheelAds hands out, {adId}.mp4: a file standing for its
     * 15 s video, made from its id, so it is the same on every request. False for anything else.
     */
    private boolean adCreative(HttpExchange exchange, String name) throws IOException {
        if (!name.endsWith(".mp4") || name.length() == 4) {
            return false;
        }
        byte[] body = new byte[SEGMENT_BYTES];
        int seed = name.hashCode();
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (seed + i * 31);
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
        return true;
    }

    private static JsonArray array(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    // endregion

    // region Helpers

    private static JsonObject envelope(JsonElement response) {
        JsonObject envelope = new JsonObject();
        envelope.add("request", new JsonObject());
        envelope.add("response", response);
        return envelope;
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static JsonObject display(String iso) {
        JsonObject time = new JsonObject();
        time.addProperty("display", iso);
        return time;
    }

    private static JsonObject error(int code, String reason, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        return wrap("error", error);
    }

    /** A text field of the object, or "" where it has none. */
    private static String field(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    private static List<String> list(Map<String, String> q, String name) {
        return q.containsKey(name) && !q.get(name).isEmpty() ? Arrays.asList(q.get(name).split(",")) : null;
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String iso(long millis) {
        return isoFormat().format(millis);
    }

    /** Epoch milliseconds, or an ISO time in UTC. */
    private static long time(String value) {
        if (value.matches("-?\\d+")) {
            return Long.parseLong(value);
        }
        try {
            return isoFormat().parse(value.length() == 20 ? value.replace("Z", ".000Z") : value).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("Bad time: " + value);
        }
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (!value.isEmpty()) {
                    values.put(name, value);
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // endregion
}
