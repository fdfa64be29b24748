/*
 * Runs screen tests under Robolectric against a stub server. The server is started once per test
 * class, and its URL is put in the system property named by MoreBlocksRequest before any screen
 * opens. Before each test, async tasks are made to run their background work synchronously and ads
 * are turned off. open builds an activity from an intent with paired extras, drives it to resumed,
 * then drains the main looper so posted task results land before the assertions. The other helpers
 * save logins into the same preferences the screens read, and read back visibility, adapter
 * insertions and the titles of bound rows.
 */
package com.lanvalio.sketch.shared;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.common.util.AdPolicy;
import app.common.util.MoreBlocksRequest;

import com.lanvalio.sketch.lib.base.BaseSessionAppCompatActivity;
import com.studio.apps.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.SharedCollectionsServer;

/** Starts the stub server; screens open as the app opens them and load through it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    static SharedCollectionsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SharedCollectionsServer.start();
        // Set before any test opens a screen, so every request goes to the stub.
        System.setProperty(MoreBlocksRequest.SERVER_URL_SETTING, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void runTasksInPlace() {
        // Each task's background work runs inside execute(); its result is then posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AdPolicy.setAdFreeForTest(true);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(context(), screen);
        // The extras alternate key and value. An Integer value becomes an int extra, and any other
        // value is cast to String, so another type throws ClassCastException and an odd count runs
        // past the array.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // setup() drives the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Task results are posted to the paused main looper, so the first load has finished only
        // after this drain.
        idle();
        return activity;
    }

    static void idle() {
        // Runs every message queued on the main looper at this moment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the login of a stub user the way the app keeps it. */
    static void login(int userId, String loginId, String sessionId) {
        context().getSharedPreferences(BaseSessionAppCompatActivity.SESSION_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt("user_id", userId).putString("login_id", loginId).putString("session_id", sessionId).commit();
    }

    static void loginSmith() {
        login(1, "smith01", "sess-1a2b3c");
    }

    static boolean shown(Activity activity, int id) {
        // Throws when the id is not in the activity's layout.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Each range the list's adapter reports inserted, as start and count. */
    static List<Integer> insertions(RecyclerView list) {
        List<Integer> inserted = new ArrayList<>();
        // The observer only sees inserts made after this call, so it must be registered before the
        // load it watches. Each insert adds two entries: start, then count.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.addAll(Arrays.asList(start, count));
            }
        });
        return inserted;
    }

    /** The titles the list shows, from its bound rows. */
    static List<String> titles(RecyclerView list) {
        // A fixed, very tall size makes the RecyclerView lay out and bind many rows at once; only
        // the children that were laid out are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            // A row without tv_title is taken to be an ad.
            titles.add(title != null ? title.getText().toString() : "ad");
        }
        return titles;
    }
}
