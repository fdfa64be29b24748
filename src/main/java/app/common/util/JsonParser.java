/*
 * Turns the JSON text of a project file into typed bean lists with Gson. The anonymous TypeToken
 * subclasses in the public methods carry the full generic type, so Gson builds BlockBean or
 * ViewBean objects rather than maps.
 */
package app.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.sketch.beans.BlockBean;
import com.lanvalio.sketch.beans.ViewBean;

import java.util.ArrayList;

/**
 * A project file holds a JSON array of beans. Text that is not such an array throws.
 */
public class JsonParser {
    public static ArrayList<BlockBean> parseBlocks(Gson gson, String json) {
        return parse(gson, json, new TypeToken<ArrayList<BlockBean>>() {});
    }

    public static ArrayList<ViewBean> parseViews(Gson gson, String json) {
        return parse(gson, json, new TypeToken<ArrayList<ViewBean>>() {});
    }

    private static <T> ArrayList<T> parse(Gson gson, String json, TypeToken<ArrayList<T>> type) {
        ArrayList<T> list = gson.fromJson(json, type.getType());
        // Gson returns null for empty input, and this turns it into an IllegalArgumentException.
        if (list == null) {
            throw new IllegalArgumentException("empty project file");
        }
        return list;
    }
}
