/*
 * Opens the shared detail screens against the stub server and checks both what they show and what
 * they do. Covered are the loaded fields and tags, tag searches, like, bookmark and owner menu
 * state after login, closing on bad ids or a lost session, and the back result. It also covers the
 * permission snackbar and the renaming of block and view resources read from files. The
 * included-collection, dialog, comment-row and cache-signature helpers are checked too. Every
 * screen opens through ScreenTest.open, so its first load has finished before any assertion. JSON
 * fixtures are written into a temporary folder per test.
 */
package com.lanvalio.sketch.shared;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.MessageDialog;
import app.common.util.ProjectFileReader;

import com.bumptech.glide.signature.StringSignature;
import com.lanvalio.sketch.SearchResultActivity;
import com.lanvalio.sketch.beans.BlockBean;
import com.lanvalio.sketch.beans.ViewBean;
import com.lanvalio.sketch.lib.base.BaseSessionAppCompatActivity;
import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksDetailActivity;
import com.lanvalio.sketch.shared.views.SharedViewsDetailActivity;
import com.studio.apps.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class SharedCollectionDetailActivityTest extends ScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opens the views kind with only a shared_id extra.
     */
    static SharedViewsDetailActivity view(int sharedId) {
        return open(SharedViewsDetailActivity.class, "shared_id", sharedId);
    }

    static List<String> texts(Activity activity, int... ids) {
        // The texts come back in the same order as the ids.
        return IntStream.of(ids).mapToObj(id -> ((TextView) activity.findViewById(id)).getText().toString()).collect(toList());
    }

    /** The tag rows, laid out like titles() does. */
    static List<View> tagRows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list_tag);
        // titles() is called only for its measure and layout, which binds the tag rows; its return
        // value is not needed.
        titles(list);
        return IntStream.range(0, list.getChildCount()).mapToObj(list::getChildAt).collect(toList());
    }

    static MenuItem item(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static int icon(Activity activity, int id) {
        // Compares the resource id the icon was created from, not the drawable objects.
        return shadowOf(item(activity, id).getIcon()).getCreatedFromResId();
    }

    void write(String name, String json) throws Exception {
        // Single quotes keep the JSON readable inside Java strings. Every ' becomes ", so a
        // fixture cannot contain an apostrophe.
        Files.writeString(new File(folder.getRoot(), name).toPath(), json.replace('\'', '"'));
    }

    @Test
    public void showsTheLoadedItem() {
        SharedViewsDetailActivity activity = view(35);
        // The stub's record for shared_id 35, as the screen formats it into each text view.
        assertEquals(List.of("Keypad Layout", "CodeLark", "798", "91", "972", "Numeric keypad for PIN entry",
                        "Numeric keypad for PIN entry. Easy to drop into a project.", "2026-01-25 21:40:15", "2026-02-02 02:15:15"),
                texts(activity, R.id.tv_title, R.id.tv_uploader_name, R.id.tv_likecnt, R.id.tv_commentcnt, R.id.tv_downcnt,
                        R.id.tv_short_desc, R.id.tv_long_desc, R.id.tv_reg_dt, R.id.tv_update_dt));
        // For item 35, only the font icon carries a colour filter.
        assertNull(activity.imageIcon.getColorFilter());
        assertNotNull(activity.fontIcon.getColorFilter());
        assertNull(activity.soundIcon.getColorFilter());
        assertEquals(List.of("screen1.png", "screen2.png", "screen3.png"), activity.screenNames);
    }

    @Test
    public void tagsAreColouredByPositionAndSearchTheirGroup() {
        SharedViewsDetailActivity activity = view(35);
        List<View> rows = tagRows(activity);
        // Tags are shown with a leading #.
        assertEquals(List.of("#keypad", "#button", "#pin"),
                rows.stream().map(row -> ((TextView) row.findViewById(R.id.tv_tag)).getText().toString()).collect(toList()));
        // Colours go by position in the list: the first, second and third tags each get their own
        // fixed colour.
        assertEquals(List.of(activity.getColor(R.color.scolor_green_normal), activity.getColor(R.color.scolor_yellow_01), activity.getColor(R.color.scolor_purple_01)),
                rows.stream().map(row -> ((GradientDrawable) row.getBackground()).getColor().getDefaultColor()).collect(toList()));
        // Tapping "#button" must search for "button" without the mark, with category 0 for the
        // views screen.
        rows.get(1).performClick();
        assertSearch(activity, 0);
        // The more-blocks screen sends category 2 for the same tag word.
        SharedMoreBlocksDetailActivity moreBlocks = open(SharedMoreBlocksDetailActivity.class, "shared_id", 102);
        assertEquals(List.of("Button Click Animator"), texts(moreBlocks, R.id.tv_title));
        tagRows(moreBlocks).get(0).performClick();
        assertSearch(moreBlocks, 2);
    }

    static void assertSearch(Activity activity, int category) {
        // The search screen must be started for a result, not with plain startActivity.
        IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchResultActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals("button", search.intent.getStringExtra("key_word"));
        assertEquals(category, search.intent.getIntExtra("category_num", -1));
    }

    @Test
    public void userStateAndOwnerItemsFollowTheLogin() {
        // A one-element array so the lambda below can change the count.
        int[] tasks = {0};
        // Counts each task the screens execute and still runs it at once.
        ShadowPausedAsyncTask.overrideExecutor(task -> { tasks[0]++; task.run(); });
        // Logged out, item 5 runs one task and leaves the user-data request pending.
        assertTrue(view(5).pendingUserDataRequest);
        assertEquals(1, tasks[0]);
        loginSmith();
        SharedViewsDetailActivity liked = view(5);
        // Logged in, the same item runs three tasks instead of one, so the count goes from 1 to 4.
        assertEquals(4, tasks[0]);
        assertTrue(liked.liked);
        assertFalse(liked.bookmarked);
        assertEquals(R.drawable.ic_heart_filled_red_48, icon(liked, R.id.menu_like));
        assertEquals(R.drawable.ic_star_white_outlined_48dp, icon(liked, R.id.menu_bookmark));
        // Item 5 is not this user's, so update and delete stay hidden; item 12 below shows both.
        assertFalse(item(liked, R.id.menu_update).isVisible() || item(liked, R.id.menu_delete).isVisible());
        SharedViewsDetailActivity bookmarked = view(8);
        assertTrue(bookmarked.bookmarked);
        assertEquals(R.drawable.star_filled, icon(bookmarked, R.id.menu_bookmark));
        SharedViewsDetailActivity own = view(12);
        assertTrue(item(own, R.id.menu_update).isVisible() && item(own, R.id.menu_delete).isVisible());
    }

    @Test
    public void closesWithToastOnMissingOrUnknownId() {
        // Without a shared_id the generic error toast shows; an id the stub does not know gives
        // the load-failure toast. Both close the screen.
        assertTrue(open(SharedViewsDetailActivity.class).isFinishing());
        assertEquals("An unknown error occurred.", ShadowToast.getTextOfLatestToast());
        assertTrue(view(9999).isFinishing());
        assertEquals("Failed to load data.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backHandsTheIntentBackOnlyWhenChanged() {
        SharedViewsDetailActivity unchanged = view(35);
        // With no change, back closes the screen with RESULT_CANCELED and no result intent.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
        assertNull(shadowOf(unchanged).getResultIntent());
        SharedViewsDetailActivity changed = view(35);
        // Setting resultChanged directly is enough to make leaving the screen return RESULT_OK.
        changed.resultChanged = true;
        Toolbar toolbar = changed.findViewById(R.id.toolbar);
        // The toolbar's up button is its ImageButton child; clicking it must end the screen the
        // same way back does.
        IntStream.range(0, toolbar.getChildCount()).mapToObj(toolbar::getChildAt)
                .filter(child -> child instanceof ImageButton).findFirst().get().performClick();
        assertTrue(changed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(changed).getResultCode());
        // The very intent that started the screen comes back as the result data.
        assertSame(changed.getIntent(), shadowOf(changed).getResultIntent());
    }

    @Test
    public void closesOnResumeOnceTheSessionIsGone() {
        loginSmith();
        Intent intent = new Intent(context(), SharedViewsDetailActivity.class).putExtra("shared_id", 35);
        // Built by hand instead of through open() so the same controller can pause and resume the
        // activity.
        ActivityController<SharedViewsDetailActivity> controller = Robolectric.buildActivity(SharedViewsDetailActivity.class, intent).setup();
        idle();
        assertFalse(controller.get().isFinishing());
        // Saving a logged-out state makes the saved session id differ from the one the screen
        // opened with.
        login(-1, "", "");
        // The session is checked on resume, so the screen closes at that point.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void permissionSnackbarOpensAppSettings() {
        SharedViewsDetailActivity activity = view(35);
        // Robolectric does not grant the storage permission here, so opening the item shows the
        // snackbar.
        assertTrue(activity.snackbar.isShown());
        TextView action = activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Settings", action.getText().toString());
        action.performClick();
        // The action opens this app's details page in system settings, for a result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI must name this app's package.
        assertEquals("package:com.studio.apps", settings.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseSessionAppCompatActivity.STORAGE_PERMISSION);
        // Once the permission is granted, a newly opened screen leaves snackbar null.
        assertNull(view(35).snackbar);
    }

    @Test
    public void blockParamsAreRenamedByType() throws Exception {
        // Five blocks: a font with a number, a plain %s, a font alone, two resource kinds, and a
        // sound followed by a %s.
        write("blocks", "[{'spec':'set font %m.font size %d','parameters':['Roboto','12']},{'spec':'show %s','parameters':['Roboto']},"
                + "{'spec':'set font %m.font','parameters':['Lato']},{'spec':'image %m.resource bg %m.resource_bg','parameters':['cat','cat']},"
                + "{'spec':'play %m.sound then %s','parameters':['beep','beep']}]");
        // get() without setup leaves the activity uncreated, so these helpers must work without
        // its views.
        SharedViewsDetailActivity activity = Robolectric.buildActivity(SharedViewsDetailActivity.class).get();
        ArrayList<BlockBean> blocks = activity.loadBlocks(new ProjectFileReader(folder.getRoot()), "blocks");
        activity.replaceFontParams(blocks, "Roboto", "Inter");
        activity.replaceResourceParams(blocks, "cat", "dog");
        activity.replaceSoundParams(blocks, "beep", "ding");
        // A parameter is renamed only when its spec slot has the matching type and its value
        // matches. Roboto under %m.font becomes Inter, but Roboto under %s stays. Both %m.resource
        // and %m.resource_bg turn cat into dog. beep under %m.sound becomes ding, while beep under
        // %s stays.
        assertEquals("[[Inter, 12], [Roboto], [Lato], [dog, dog], [ding, beep]]", blocks.stream().map(block -> block.parameters).collect(toList()).toString());
    }

    @Test
    public void viewResourcesAreRenamedAndUnreadableFilesGiveEmptyLists() throws Exception {
        // Three views: both fields named cat, a dog background with no image name, and an image
        // name with no background.
        write("views", "[{'layout':{'backgroundResource':'cat'},'image':{'resName':'cat'}},{'layout':{'backgroundResource':'dog'},'image':{}},"
                + "{'layout':{},'image':{'resName':'cat'}}]");
        // Text that is not valid JSON.
        write("bad", "{oops");
        SharedViewsDetailActivity activity = Robolectric.buildActivity(SharedViewsDetailActivity.class).get();
        ProjectFileReader reader = new ProjectFileReader(folder.getRoot());
        ArrayList<ViewBean> views = activity.loadViewBeans(reader, "views");
        activity.replaceBackgroundResources(views, "cat", "lion");
        // Both the layout background and the image resName are renamed, while dog and the absent
        // fields, which read as null, are left alone.
        assertEquals("[lion/lion, dog/null, null/lion]", views.stream().map(v -> v.layout.backgroundResource + "/" + v.image.resName).collect(toList()).toString());
        for (String name : List.of("missing", "bad")) {
            // A missing file and an unparsable file both give empty lists rather than an
            // exception.
            assertTrue(activity.loadBlocks(reader, name).isEmpty() && activity.loadViewBeans(reader, name).isEmpty());
        }
    }

    @Test
    public void includedCollectionDialogCommentRowAndCacheSignature() {
        SharedViewsDetailActivity activity = view(35);
        // Index 1 of item 35's included collections. The intent must carry the item id,
        // collection_type 1 and file_seq "101" as a String extra.
        activity.openIncludedCollection(1);
        Intent included = shadowOf(activity).getNextStartedActivity();
        assertEquals(IncludedCollectionDetailActivity.class.getName(), included.getComponent().getClassName());
        assertEquals(List.of(35, 1, "101"), List.of(included.getIntExtra("shared_id", -1), included.getIntExtra("collection_type", -1), included.getStringExtra("file_seq")));
        activity.showAddCollectionDialog("Keypad Layout");
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Keypad Layout", dialog.messageView.getText().toString());
        // The positive button must dismiss the dialog.
        dialog.positiveButton.performClick();
        assertFalse(dialog.isShowing());
        // An inner class, so it is created through the activity instance.
        SharedCollectionDetailActivity.CommentItemView row = activity.new CommentItemView(activity);
        for (View part : new View[]{row.userNameText, row.dateText, row.commentText, row.crownImage}) {
            assertNotNull(part);
        }
        // A web address inside the text must become a URLSpan that holds the same address.
        row.commentText.setText("see https://example.com/x");
        URLSpan[] links = ((Spanned) row.commentText.getText()).getSpans(0, row.commentText.length(), URLSpan.class);
        assertEquals("https://example.com/x", links[0].getURL());
        StringSignature signature = SharedCollectionDetailActivity.getCacheSignature();
        // getCacheSignature keeps returning the same object until initCacheSignature replaces it.
        assertSame(signature, SharedCollectionDetailActivity.getCacheSignature());
        SharedCollectionDetailActivity.initCacheSignature();
        assertNotSame(signature, SharedCollectionDetailActivity.getCacheSignature());
    }
}
