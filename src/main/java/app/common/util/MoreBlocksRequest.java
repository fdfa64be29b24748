/*
 * Sends blocking form POSTs to the shared-collections server and unwraps the "data" of each reply.
 * Every public method only picks a path and a reply shape: list methods go through requestList to
 * a list of row maps, the detail call returns a single map, and the like and bookmark checks read
 * a boolean state. All of them share request(), which builds the URL, encodes the parameters,
 * checks the status and turns I/O failures into unchecked exceptions, so callers such as
 * BackgroundTask.doWork need no throws clause. The calls block and must stay off the main thread.
 */
package app.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of the shared-collections server. Each request is a form POST to the server address
 * of the setting SERVER_URL_SETTING plus a path; the reply is {"status", "data"} or
 * {"status": "fail", "message"}, and a failure throws with that message.
 */
public class MoreBlocksRequest {
    public static final String SERVER_URL_SETTING = "shared.server.url";

    /**
     * One Gson instance serves every call; Gson keeps no per-call state and may be shared between
     * threads.
     */
    private final Gson gson = new Gson();

    /**
     * The list methods differ only in their path. Parameters are sent as given, and each method
     * returns the reply's data array as row maps.
     */
    public List<Object> getRecentSharedViews(HashMap<String, Object> parameters) {
        return requestList("views/recent", parameters);
    }

    public List<Object> getMostDownloadedSharedViews(HashMap<String, Object> parameters) {
        return requestList("views/down", parameters);
    }

    public List<Object> getMostLikedSharedViews(HashMap<String, Object> parameters) {
        return requestList("views/like", parameters);
    }

    public List<Object> getMySharedViews(HashMap<String, Object> parameters) {
        return requestList("views/my", parameters);
    }

    public List<Object> getUserSharedViews(HashMap<String, Object> parameters) {
        return requestList("views/user", parameters);
    }

    public List<Object> searchRecentSharedViewsByTag(HashMap<String, Object> parameters) {
        return requestList("views/tag/recent", parameters);
    }

    public List<Object> searchMostDownloadedSharedViewsByTag(HashMap<String, Object> parameters) {
        return requestList("views/tag/down", parameters);
    }

    public List<Object> searchMostLikedSharedViewsByTag(HashMap<String, Object> parameters) {
        return requestList("views/tag/like", parameters);
    }

    public List<Object> searchMySharedViewsByTag(HashMap<String, Object> parameters) {
        return requestList("views/tag/my", parameters);
    }

    public List<Object> searchUserSharedViewsByTag(HashMap<String, Object> parameters) {
        return requestList("views/tag/user", parameters);
    }

    public List<Object> getRecentMoreBlocks(HashMap<String, Object> parameters) {
        return requestList("moreblocks/recent", parameters);
    }

    public List<Object> getMostDownloadedMoreBlocks(HashMap<String, Object> parameters) {
        return requestList("moreblocks/down", parameters);
    }

    public List<Object> getMostLikedMoreBlocks(HashMap<String, Object> parameters) {
        return requestList("moreblocks/like", parameters);
    }

    public List<Object> getMySharedMoreBlocks(HashMap<String, Object> parameters) {
        return requestList("moreblocks/my", parameters);
    }

    public List<Object> getUserSharedMoreBlocks(HashMap<String, Object> parameters) {
        return requestList("moreblocks/user", parameters);
    }

    public List<Object> searchRecentMoreBlocksByTag(HashMap<String, Object> parameters) {
        return requestList("moreblocks/tag/recent", parameters);
    }

    public List<Object> searchMostDownloadedMoreBlocksByTag(HashMap<String, Object> parameters) {
        return requestList("moreblocks/tag/down", parameters);
    }

    public List<Object> searchMostLikedMoreBlocksByTag(HashMap<String, Object> parameters) {
        return requestList("moreblocks/tag/like", parameters);
    }

    public List<Object> searchMySharedMoreBlocksByTag(HashMap<String, Object> parameters) {
        return requestList("moreblocks/tag/my", parameters);
    }

    public List<Object> searchUserSharedMoreBlocksByTag(HashMap<String, Object> parameters) {
        return requestList("moreblocks/tag/user", parameters);
    }

    public List<Object> searchByPublishedDate(HashMap<String, Object> parameters) {
        return requestList("search/recent", parameters);
    }

    public List<Object> searchByDownCount(HashMap<String, Object> parameters) {
        return requestList("search/down", parameters);
    }

    public List<Object> searchByLikeCount(HashMap<String, Object> parameters) {
        return requestList("search/like", parameters);
    }

    /**
     * One shared item by shared_id.
     */
    public HashMap<String, Object> getSharedCollection(HashMap<String, Object> parameters) {
        // Numbers in the returned map are doubles, as in the rows, so read them with MapUtil.
        return gson.fromJson(request("detail", parameters), new TypeToken<HashMap<String, Object>>() {}.getType());
    }

    /**
     * The tags of shared_id, each a map with tag_text.
     */
    public List<Object> getSharedCollectionTags(HashMap<String, Object> parameters) {
        return requestList("detail/tags", parameters);
    }

    /**
     * Whether the user of login_id and session_id likes shared_id.
     */
    public boolean getLikeState(HashMap<String, Object> parameters) {
        // The data must be an object holding a boolean state; any other shape throws from Gson's
        // accessors.
        return request("user/like", parameters).getAsJsonObject().get("state").getAsBoolean();
    }

    /**
     * Whether the user of login_id and session_id bookmarked shared_id.
     */
    public boolean getBookmarkState(HashMap<String, Object> parameters) {
        return request("user/bookmark", parameters).getAsJsonObject().get("state").getAsBoolean();
    }

    private List<Object> requestList(String path, HashMap<String, Object> parameters) {
        // Each row is read as a HashMap, which the screens cast their rows to.
        List<HashMap<String, Object>> rows = gson.fromJson(request(path, parameters), new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
        // Copies the rows into an ArrayList<Object>, the return type the public list methods
        // share.
        return new ArrayList<Object>(rows);
    }

    private JsonElement request(String path, HashMap<String, Object> parameters) {
        // The base address comes from a JVM system property, so it must be set with
        // System.setProperty before the first request. Without it, every call fails at once,
        // before any network work.
        String serverUrl = System.getProperty(SERVER_URL_SETTING);
        if (serverUrl == null) {
            throw new IllegalStateException("The server address is not set");
        }
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                // Pairs are joined with "&" only after the first. Keys and values are URL-encoded,
                // so {page=2, q="a b"} gives "page=2&q=a+b", in the map's iteration order. A null
                // value is sent as the text "null".
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(serverUrl), path).openConnection();
            // Connecting and reading each give up after 10 seconds with an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writing the body before getInputStream sends the request, and try-with-resources
            // closes the stream first.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply;
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // An HTTP status of 400 or more makes getInputStream throw an IOException, so
                // error pages never reach the JSON parse.
                reply = gson.fromJson(in, JsonObject.class);
            }
            // Any status other than "success" throws with the server's message, which
            // BackgroundTask passes on to onFailure.
            if (!"success".equals(reply.get("status").getAsString())) {
                throw new IllegalStateException(reply.get("message").getAsString());
            }
            return reply.get("data");
        } catch (IOException e) {
            // The IOException is wrapped so the public methods declare no checked exception; the
            // cause stays attached.
            throw new UncheckedIOException(e);
        }
    }
}
