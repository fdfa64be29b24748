package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.util.MoreBlocksRequest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvalio.sketch.SearchResultActivity;
import com.lanvalio.sketch.lib.base.BaseSessionAppCompatActivity;
import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksListActivity;
import com.lanvalio.sketch.shared.views.SharedViewsDetailActivity;
import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for a person: starts the stub server, opens one screen under Robolectric the way
 * the app opens it, lets it load, prints what it shows and saves a PNG of it. Not a test; run it
 * with the README's start command (-Dscreen=views|moreblocks|search|detail, -Dshow_type, -Duser_id,
 * -Duser_alias, -Dkey_word, -Dcategory_num, -Dshared_id, -Dlogin=a login_id of the stub data).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class ScreenLauncher {
    @Test
    public void launch() throws Exception {
        SharedCollectionsServer server = SharedCollectionsServer.start();
        System.setProperty(MoreBlocksRequest.SERVER_URL_SETTING, server.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        String login = System.getProperty("login");
        if (login != null) {
            JsonObject data = new Gson().fromJson(Files.readString(Paths.get("stubs/server/shared-data.json")), JsonObject.class);
            for (JsonElement user : data.getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                if (u.get("login_id").getAsString().equals(login)) {
                    context.getSharedPreferences(BaseSessionAppCompatActivity.SESSION_PREFERENCES, Context.MODE_PRIVATE).edit()
                            .putInt("user_id", u.get("user_id").getAsInt()).putString("login_id", login)
                            .putString("session_id", u.get("session_id").getAsString()).commit();
                }
            }
        }
        String screen = System.getProperty("screen", "views");
        Class<? extends Activity> type = screen.equals("moreblocks") ? SharedMoreBlocksListActivity.class
                : screen.equals("search") ? SearchResultActivity.class
                : screen.equals("detail") ? SharedViewsDetailActivity.class : SharedViewsListActivity.class;
        Intent intent = new Intent(context, type);
        for (String key : new String[]{"show_type", "user_id", "category_num", "shared_id"}) {
            if (System.getProperty(key) != null) {
                intent.putExtra(key, Integer.parseInt(System.getProperty(key)));
            }
        }
        for (String key : new String[]{"user_alias", "key_word"}) {
            if (System.getProperty(key) != null) {
                intent.putExtra(key, System.getProperty(key));
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        int width = 1233;
        int height = 2193;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        System.out.println("Screen: " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        print(decor, "");
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/preview/" + screen + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
        server.stop();
    }

    /** Prints each shown layout of the screen by its id and each shown text, indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + ((TextView) view).getText());
        } else if (id.startsWith("layout_") || id.equals("list") || id.equals("cv_item") || id.equals("list_tag")) {
            System.out.println(indent + "[" + id + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }
}
