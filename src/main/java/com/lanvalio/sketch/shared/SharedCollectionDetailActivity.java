/*
 * Shows the detail screen of one shared collection item, whose id arrives as the "shared_id"
 * intent extra. onCreate binds the views and asks for a permission if it is missing; onPostCreate
 * then starts SharedDataLoadTask, which fetches the item and its tags, refills tagItems and hands
 * the item map to bindSharedData. bindSharedData fills the texts, greys out the resource kinds the
 * item lacks, derives screenshot file names and starts one UserDataTask for the like state and one
 * for the bookmark state. Each UserDataTask sets liked or bookmarked and invalidates the options
 * menu, so updateMenuIcons redraws the icons from those flags and from sharedData, the map that
 * the menu, the included-collection launcher and buildScreenNames all read. Helpers also rename
 * font, resource and sound parameters inside block lists and background names inside view lists,
 * and a tag adapter opens a search for a tapped tag.
 */
package com.lanvalio.sketch.shared;

import app.common.util.NavigationClickListener;
import app.common.util.SettingsClickListener;
import app.common.util.ParamInfo;
import app.common.util.OkClickListener;
import app.common.util.TagClickListener;
import app.common.util.MessageDialog;
import app.common.util.ToastMaker;
import app.common.util.JsonParser;
import app.common.util.DataHolder;
import app.common.util.ProjectFileReader;
import app.common.util.PermissionCallback;
import app.common.util.ViewInflater;
import app.common.util.LocaleStringUtil;
import app.common.util.PermissionHelper;
import app.common.util.MapUtil;
import app.common.util.BackgroundTask;
import app.common.util.MoreBlocksRequest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvalio.sketch.SearchResultActivity;
import com.lanvalio.sketch.beans.BlockBean;
import com.lanvalio.sketch.beans.ViewBean;
import com.lanvalio.sketch.lib.base.BaseSessionAppCompatActivity;
import com.lanvalio.sketch.lib.ui.MiddleLineHeader;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.studio.apps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Clicks from the buttons and layouts bound in onCreate arrive in onClick, and the permission
 * helper reports back through the PermissionCallback methods further down.
 */
public class SharedCollectionDetailActivity extends BaseSessionAppCompatActivity implements View.OnClickListener, PermissionCallback {

    //region DECLARATION
    public static StringSignature cacheSignature;

    public CoordinatorLayout coordinatorLayout;

    public MiddleLineHeader viewsInfoHeader;
    public Toolbar toolbar;
    public Menu optionsMenu;
    public Snackbar snackbar;

    public TextView titleText;
    public TextView uploaderNameText;
    public TextView likeCountText;
    public TextView commentCountText;
    public TextView downloadCountText;
    public TextView shortDescText;
    public TextView longDescText;
    public TextView updateDateText;
    public TextView regDateText;
    public TextView moreCollectionText;
    public EditText commentInput;
    public ImageView commentSendButton;

    public ScrollView commentScrollView;

    public Button previewButton;
    public Button downloadButton;
    public LinearLayout moreCollectionLayout;
    public LinearLayout commentLayout;

    public ViewPager screenPager;
    public TabLayout tabDots;

    public RecyclerView tagList;
    public FlexboxLayoutManager flexboxLayoutManager;

    public ImageView imageBackground;
    public ImageView imageIcon;
    public ImageView fontBackground;
    public ImageView fontIcon;
    public ImageView soundBackground;
    public ImageView soundIcon;

    public final int INDEX_ZERO = 0;
    public final int INDEX_ONE = 1;
    public final int INDEX_TWO = 2;
    public final int INDEX_THREE = 3;
    public final int INDEX_FOUR = 4;
    public final int INDEX_FIVE = 5;
    public final int INDEX_SIX = 6;
    public final int INDEX_SEVEN = 7;
    public final int INDEX_EIGHT = 8;

    public final int TYPE_ZERO = 0;
    public final int TYPE_ONE = 1;
    public final int TYPE_TWO = 2;

    public int selectedIndex = -1;

    public boolean resultChanged = false;

    public DataHolder dataHelper = new DataHolder();
    /**
     * Starts as the intent extra, with -1 when the extra is absent, and is overwritten in
     * bindSharedData with the "shared_id" the server returned.
     */
    public int sharedId;
    /**
     * Read only by openSearch, where 0 and 1 pass through and any other value becomes category 2.
     */
    public int categoryType;
    /**
     * Starts empty and is replaced by the loaded map in bindSharedData; the menu,
     * openIncludedCollection and buildScreenNames all read whatever map is stored here at the time
     * they run.
     */
    public HashMap<String, Object> sharedData = new HashMap<>();
    /**
     * Filled at most once by buildScreenNames, because bindSharedData calls it only while this
     * list is empty.
     */
    public ArrayList<String> screenNames = new ArrayList<>();
    public List<Object> commentItems = new ArrayList<>();
    /**
     * Each element is cast to a HashMap and read by its "tag_text" key, both by the adapter and by
     * collectTagTexts.
     */
    public List<Object> tagItems = new ArrayList<>();

    /**
     * Set together with bookmarked by UserDataTask.onSuccess and read by updateMenuIcons to choose
     * the icons.
     */
    public boolean liked = false; 		// 좋아요
    public boolean bookmarked = false;	// 북마크
    // set when bindSharedData could not request user data
    public boolean pendingUserDataRequest = false;
//endregion DECLARATION

    public static void initCacheSignature() {
        // The key is the current time in milliseconds as text, so two calls within the same
        // millisecond produce equal signatures.
        cacheSignature = new StringSignature(String.valueOf(System.currentTimeMillis()));
    }

    public static StringSignature getCacheSignature() {
        if (cacheSignature == null) {
            initCacheSignature();
        }
        return cacheSignature;
    }

    /**
     * Reads the named file through the reader and parses it with a fresh Gson; any exception is
     * printed and the empty list is returned, so a failed read looks the same as a file with no
     * blocks.
     */
    public ArrayList<BlockBean> loadBlocks(ProjectFileReader _fileReader, String _fileName) {
        ArrayList<BlockBean> list = new ArrayList<>();

        try {
            list = JsonParser.parseBlocks(new Gson(), _fileReader.readFile(_fileName));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Same pattern as loadBlocks for view beans: on any exception the caller receives an empty
     * list rather than an error.
     */
    public ArrayList<ViewBean> loadViewBeans(ProjectFileReader _fileReader, String _fileName) {
        ArrayList<ViewBean> list = new ArrayList<>();

        try {
            list = JsonParser.parseViews(new Gson(), _fileReader.readFile(_fileName));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Walks each block's parameter info in step with block.parameters by index and rewrites in
     * place only the slots typed "font" whose value equals the old name exactly. For example, info
     * [font, string] with parameters ["A", "A"], renaming "A" to "B", gives ["B", "A"]. The
     * parameters list needs at least as many entries as the info list, and the values checked must
     * be non-null.
     */
    public void replaceFontParams(ArrayList<BlockBean> _blocks, String _oldFontName, String _newFontName) {
        for (BlockBean block : _blocks) {
            ArrayList<ParamInfo> blockParamsInfo = block.getParamClassInfo();
            if (blockParamsInfo.size() > 0) {
                for (int j = 0; j < blockParamsInfo.size(); j++) {
                    ParamInfo paramInfo = blockParamsInfo.get(j);
                    String paramValue = block.parameters.get(j);

                    if (paramInfo.isType("font")) { //등록된 폰트블럭 파라미터
                        if (paramValue.equals(_oldFontName)) {
                            // replace parameter
                            block.parameters.set(j, _newFontName);
                        }
                    }
                }

            }
        }
    }

    /**
     * Same index-by-index walk as replaceFontParams, but a slot qualifies when its info type is
     * either "resource" or "resource_bg"; the given blocks are changed in place.
     */
    public void replaceResourceParams(ArrayList<BlockBean> _blocks, String _oldResourceName, String _newResourceName) {
        for (BlockBean block : _blocks) {
            ArrayList<ParamInfo> blockParamsInfo = block.getParamClassInfo();
            if (blockParamsInfo.size() > 0) {
                for (int i = 0; i < blockParamsInfo.size(); i++) {
                    ParamInfo paramInfo = blockParamsInfo.get(i);
                    String paramValue = block.parameters.get(i);

                    if (paramInfo.isType("resource") || paramInfo.isType("resource_bg")) {
                        if (paramValue.equals(_oldResourceName)) {
                            // replace parameter
                            block.parameters.set(i, _newResourceName);
                        }
                    }
                }

            }
        }
    }

    /**
     * Same walk again, limited to slots typed "sound"; only exact matches of the old name are
     * replaced, in the given blocks themselves.
     */
    public void replaceSoundParams(ArrayList<BlockBean> _blocks, String _oldSoundName, String _newSoundName) {
        for (BlockBean block : _blocks) {
            ArrayList<ParamInfo> blockParamsInfo = block.getParamClassInfo();
            if (blockParamsInfo.size() > 0) {
                for (int i = 0; i < blockParamsInfo.size(); i++) {
                    ParamInfo paramInfo = blockParamsInfo.get(i);
                    String paramValue = block.parameters.get(i);

                    if (paramInfo.isType("sound")) { //등록된 사운드블럭 파라미터
                        if (paramValue.equals(_oldSoundName)) {
                            // replace parameter
                            block.parameters.set(i, _newSoundName);
                        }
                    }
                }

            }
        }
    }

    /**
     * Checks two names on every view independently, the layout background and the image resource,
     * so one view can have both renamed; null names are skipped, but each view's layout and image
     * objects must exist.
     */
    public void replaceBackgroundResources(ArrayList<ViewBean> _views, String _formerName, String _newName) {
        for (ViewBean viewBean : _views) {
            String formerResourceName = viewBean.layout.backgroundResource;

            if (formerResourceName != null && formerResourceName.equals(_formerName)) {
                viewBean.layout.backgroundResource = _newName;
            }

            String formerResName = viewBean.image.resName;

            if (formerResName != null && formerResName.equals(_formerName)) {
                viewBean.image.resName = _newName;
            }
        }
    }

    public void openIncludedCollection(int _collectionType) {
        // Both values sent along come from sharedData, so this is meant to run after
        // bindSharedData has stored the loaded map.
        Intent intent = new Intent(getApplicationContext(), IncludedCollectionDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(sharedData, "shared_id"));
        intent.putExtra("collection_type", _collectionType);
        intent.putExtra("file_seq", MapUtil.getString(sharedData, "file_seq"));

        startActivity(intent);
    }

    /**
     * One row of the comment list; it inflates its own layout and keeps references to the row's
     * text and crown views.
     */
    public class CommentItemView extends LinearLayout {

        public TextView userNameText;
        public TextView commentText;
        public TextView dateText;
        public ImageView crownImage;// 코멘트 단 사용자 계정에 왕관아이콘

        public CommentItemView(Context context) {
            super(context);

            initView(context);
        }

        public final void initView(Context context) {
            ViewInflater.inflate(context, this, R.layout.language_detail_comment_item);

            userNameText = (TextView) findViewById(R.id.tv_comment_user);
            dateText = (TextView) findViewById(R.id.tv_reg_dt);
            commentText = (TextView) findViewById(R.id.tv_comment);
            crownImage = (ImageView) findViewById(R.id.img_crown);
            // The auto-link mask turns web addresses into links, and the link movement method is
            // what makes those links respond to taps.
            commentText.setAutoLinkMask(Linkify.WEB_URLS);
            commentText.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    /**
     * Does not call super; the result and slide animation are set first, and finish() itself
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        // The starting intent is returned with RESULT_OK only when something flagged
        // resultChanged; otherwise no result is set.
        if (resultChanged)
            setResult(RESULT_OK, getIntent());

        overridePendingTransition(R.anim.ani_slide_right_in, R.anim.ani_slide_right_out);

        finish();

    }

//region LISTENER CALLBACK: TOOLBAR MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shared_collection_detail_menu, menu);
        // Kept so that updateMenuIcons can look up the like, bookmark, update and delete items.
        optionsMenu = menu;
        updateMenuIcons();

        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The load is started only when an id was given; onCreate already finishes the screen when
        // the extra is missing.
        if (sharedId != -1) {
            new SharedDataLoadTask(getApplicationContext()).execute();
        }
    }

    /**
     * Loads the item of sharedId and its tags, then binds them; a failed load closes the screen.
     */
    public class SharedDataLoadTask extends BackgroundTask {
        /**
         * Filled by doWork and read by onSuccess; loadedTags is handled the same way.
         */
        public HashMap<String, Object> loadedData;
        public List<Object> loadedTags;

        public SharedDataLoadTask(Context context) {
            super(context);
        }

        @Override
        public void doWork() {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("shared_id", sharedId);
            MoreBlocksRequest request = new MoreBlocksRequest();
            // Both requests use the same parameter map, holding only the shared id, and are made
            // one after the other in the same task.
            loadedData = request.getSharedCollection(parameters);
            loadedTags = request.getSharedCollectionTags(parameters);
        }

        @Override
        public void onSuccess() {
            // The tag list is replaced before the adapter is told, because the adapter reads
            // tagItems directly; bindSharedData then may still close the screen if the item map is
            // null.
            tagItems.clear();
            tagItems.addAll(loadedTags);
            tagList.getAdapter().notifyDataSetChanged();
            bindSharedData(loadedData);
        }

        @Override
        public void onFailure(String error) {
            // Any error from either request ends the screen with the generic load-failure toast.
            finishWithError();
        }
    }

    /**
     * Asks the server for the logged-in user's state of this item: 0 like, 1 bookmark. The menu
     * icons follow.
     */
    public void requestUserData(int type) {
        // Each call runs its own task, so the like and bookmark requests started by bindSharedData
        // finish independently and in either order.
        new UserDataTask(getApplicationContext(), type).execute();
    }

    /**
     * type is fixed at construction and state is written by doWork, then copied to the matching
     * activity flag in onSuccess.
     */
    public class UserDataTask extends BackgroundTask {
        public final int type;
        public boolean state;

        public UserDataTask(Context context, int type) {
            super(context);
            this.type = type;
        }

        @Override
        public void doWork() {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("login_id", session.getLoginId());
            parameters.put("session_id", session.getSessionId());
            parameters.put("shared_id", sharedId);
            MoreBlocksRequest request = new MoreBlocksRequest();
            // Type 0 asks for the like state; any other type, not just 1, asks for the bookmark
            // state.
            state = type == 0 ? request.getLikeState(parameters) : request.getBookmarkState(parameters);
        }

        @Override
        public void onSuccess() {
            if (type == 0) {
                liked = state;
            } else {
                bookmarked = state;
            }
            // Invalidating makes the framework build the options menu again, which runs
            // onCreateOptionsMenu and so updateMenuIcons with the new flag.
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onFailure(String error) {
            // The icons keep their last state.
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Needs optionsMenu, so it runs from onCreateOptionsMenu; the update and delete items are
     * shown only when sharedData's uploader_id equals the session's user id.
     */
    public void updateMenuIcons() {
        MenuItem menuLike = optionsMenu.findItem(R.id.menu_like);

        // 좋아요 눌렸을 때 or 아닐 때
        if (liked)
            menuLike.setIcon(R.drawable.ic_heart_filled_red_48);
        else
            menuLike.setIcon(R.drawable.ic_heart_empty_white_48);

        MenuItem bookMarkItem = optionsMenu.findItem(R.id.menu_bookmark);

        // 북마크 눌렸을 때 or 아닐 때
        if (bookmarked)
            bookMarkItem.setIcon(R.drawable.star_filled);
        else
            bookMarkItem.setIcon(R.drawable.ic_star_white_outlined_48dp);

        MenuItem updateItem = optionsMenu.findItem(R.id.menu_update);
        MenuItem deleteItem = optionsMenu.findItem(R.id.menu_delete);

        // update and delete are only shown to the uploader
        if (MapUtil.getInt(sharedData, "uploader_id") == session.getUserId()) {
            updateItem.setVisible(true);
            deleteItem.setVisible(true);
        } else {
            updateItem.setVisible(false);
            deleteItem.setVisible(false);
        }


    }
//endregion LISTENER CALLBACK: TOOLBAR MENU

//region ACTIVITY LOGIC
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shared_collection_detail);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.layout_coordinator);

        // -1 marks a missing extra and is the value onPostCreate checks before loading.
        sharedId = getIntent().getIntExtra("shared_id", -1);
        if (sharedId == -1) {
            // The toast text is looked up through LocaleStringUtil, the same way as every label on
            // this screen.
            ToastMaker.make(getApplicationContext(), LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_error_unknown), Toast.LENGTH_LONG).show();
            finish();
        }

//region BINDING VIEWS
        //TOOLBAR
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //로고 표시 제거
        View logo = findViewById(R.id.layout_main_logo);
        logo.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The navigation listener receives this activity, so the toolbar's up arrow acts on this
        // screen.
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        //VIEWS
        viewsInfoHeader = (MiddleLineHeader) findViewById(R.id.header_views_info);
        // The header and section labels are set in code from translated strings rather than taken
        // from the layout.
        viewsInfoHeader.headerText.setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_collection_detail_header_name));

        ((TextView)findViewById(R.id.tv_res_title)).setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_collection_detail_title_included_collection));
        ((TextView)findViewById(R.id.tv_short_desc_title)).setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.share_collection_information_title_short_desc));
        ((TextView)findViewById(R.id.tv_long_desc_title)).setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.share_collection_information_title_long_desc));

        ((TextView)findViewById(R.id.btn_res_more_detail)).setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_collection_detail_button_included_collection_show_detail));
        ((TextView)findViewById(R.id.btn_res_more_detail)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_warn_comment)).setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_collection_detail_message_warn_comment));
        ((TextView)findViewById(R.id.tv_update_dt_title)).setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_project_detail_about_project_information_last_updated));
        ((TextView)findViewById(R.id.tv_reg_dt_title)).setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_project_detail_about_project_information_registered_date));

        titleText = (TextView) findViewById(R.id.tv_title);
        uploaderNameText = (TextView) findViewById(R.id.tv_uploader_name);
        likeCountText = (TextView) findViewById(R.id.tv_likecnt);
        commentCountText = (TextView) findViewById(R.id.tv_commentcnt);
        downloadCountText = (TextView) findViewById(R.id.tv_downcnt);
        shortDescText = (TextView) findViewById(R.id.tv_short_desc);
        longDescText = (TextView) findViewById(R.id.tv_long_desc);
        updateDateText = (TextView) findViewById(R.id.tv_update_dt);
        regDateText = (TextView) findViewById(R.id.tv_reg_dt);
        moreCollectionText = (TextView) findViewById(R.id.tv_more_collection);

        //COMMENT
        commentInput = (EditText) findViewById(R.id.ed_comment);

        commentSendButton = (ImageView) findViewById(R.id.btn_comment_send);
        commentSendButton.setOnClickListener(this);

        //BUTTONS
        previewButton = (Button) findViewById(R.id.btn_preview);
        previewButton.setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_word_preview));
        previewButton.setOnClickListener(this);

        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_word_download));
        downloadButton.setOnClickListener(this);

        //LAYOUTS
        moreCollectionLayout = (LinearLayout) findViewById(R.id.layout_more_collection);
        moreCollectionLayout.setOnClickListener(this);

        commentLayout = (LinearLayout) findViewById(R.id.layout_comment);

        //SCREENVIEW
        screenPager = (ViewPager) findViewById(R.id.pager_screen);
        tabDots = (TabLayout) findViewById(R.id.tab_dots);
        commentScrollView = (ScrollView) findViewById(R.id.scroll_comment);

        //COLLECTION IMAGE VIEWS
        imageBackground = (ImageView) findViewById(R.id.img_bg_image);
        imageIcon = (ImageView) findViewById(R.id.img_image);
        fontBackground = (ImageView) findViewById(R.id.img_bg_font);
        fontIcon = (ImageView) findViewById(R.id.img_font);
        soundBackground = (ImageView) findViewById(R.id.img_bg_sound);
        soundIcon = (ImageView) findViewById(R.id.img_sound);

        //TAGS
        flexboxLayoutManager = new FlexboxLayoutManager(getApplicationContext());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);

        tagList = (RecyclerView) findViewById(R.id.list_tag);
        tagList.setLayoutManager(flexboxLayoutManager);
        // The adapter reads tagItems directly, so whoever changes that list must notify the
        // adapter, as SharedDataLoadTask.onSuccess does.
        tagList.setAdapter(new TagAdapter());
//endregion BINDING VIEWS

        // 패키지 권한 설정  요청
        if (!permissionChecker.hasPermission()) {
            PermissionHelper.setCallback(this);
            PermissionHelper.requestPermission(getApplicationContext());
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The session is checked on every resume, not only at creation, so returning to a screen
        // whose session has expired closes it.
        if (!super.isSessionValid()) {
            finish();
        }

    }
//endregion ACTIVITY LOGIC

    public final void dismissSnackbar() {
        // Guarded so that it only dismisses a snackbar that exists and is currently shown.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onPermissionCancelled(int requestCode) {

    }

    @Override
    public void onPermissionResult(int requestCode, String permissionName) {

    }

    @Override
    public void onSnackbarDismissed(int requestCode) {
        dismissSnackbar();
    }

    @Override
    public void openAppSettings(int requestCode) {
        // Opens the system's application details page for this package, where the user can grant
        // the permission by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());

        intent.setData(uri);
        // The request code from the callback is passed through unchanged to the started settings
        // screen.
        startActivityForResult(intent, requestCode);

    }

    @Override
    public void onPermissionDenied() {
        // Denial and rationale both lead to the same snackbar with a settings action.
        showPermissionSnackbar();
    }

    @Override
    public void onPermissionRationale() {
        showPermissionSnackbar();
    }

    public final void showPermissionSnackbar() {
        // LENGTH_INDEFINITE keeps the message up until it is dismissed, by the action or through
        // onSnackbarDismissed.
        snackbar = Snackbar.make(coordinatorLayout, LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_message_permission_denied), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_word_settings), new SettingsClickListener(this));
        // The snackbar is drawn half transparent, with a yellow action label.
        snackbar.getView().setAlpha(0.5f);
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Binds one loaded item. A null map closes the screen through finishWithError. The order
     * matters: sharedData is stored before buildScreenNames, which reads it, and before the menu
     * is invalidated, so the uploader check in updateMenuIcons sees the new map.
     */
    public void bindSharedData(HashMap<String, Object> _dataMap) {
        if (_dataMap == null) {
            finishWithError();
            return;
        }

        // file_seq is a string of per-kind flags; see applyImageFilters for how each position is
        // read.
        applyImageFilters(MapUtil.getString(_dataMap, "file_seq"));

        sharedId = MapUtil.getInt(_dataMap, "shared_id");
        sharedData = _dataMap;

        // 개발자 계정
        String userAlias = MapUtil.getString(_dataMap, "user_alias");
        uploaderNameText.setText(userAlias);
        // The name key depends on the item's kind: view_name for a view, block_name otherwise.
        titleText.setText(!_dataMap.containsKey("view_name") ? MapUtil.getString(_dataMap, "block_name") : MapUtil.getString(_dataMap, "view_name"));

        // Missing counts show as 0 instead of failing the bind.
        int like = MapUtil.getIntOrDefault(_dataMap, "like_cnt", 0);
        int comment = MapUtil.getIntOrDefault(_dataMap, "comment_cnt", 0);
        int download = MapUtil.getIntOrDefault(_dataMap, "down_cnt", 0);

        likeCountText.setText(String.valueOf(like));
        commentCountText.setText(String.valueOf(comment));
        downloadCountText.setText(String.valueOf(download));

        // 소개글
        shortDescText.setText(MapUtil.getString(_dataMap, "short_desc"));
        // 설명글
        longDescText.setText(MapUtil.getString(_dataMap, "long_desc"));

        // 등록일
        regDateText.setText(MapUtil.getString(_dataMap, "reg_dt"));
        // 업데이트일
        updateDateText.setText(MapUtil.getString(_dataMap, "update_dt"));

        // Guarded so that a second bind of the same screen does not append the screenshot names
        // again.
        if (screenNames.size() == 0) {
            buildScreenNames();
        }

        // Redraws the menu so that update and delete visibility follows the newly stored uploader
        // id.
        supportInvalidateOptionsMenu();

        // Only a logged-in user has like and bookmark states to fetch; otherwise the pending flag
        // is set and no request is made here.
        if (session.isLoggedIn()) {
            requestUserData(0);
            requestUserData(1);
        } else {
            pendingUserDataRequest = true;
        }
    }

    // collects "screenN.png" for every position flagged '1' in images_seq
    public final void buildScreenNames() {
        // Position i holding '1' yields "screen" plus i+1 plus ".png"; for example images_seq
        // "101" gives screen1.png and screen3.png, and an empty string adds nothing.
        ArrayList<String> str = new ArrayList<>();
        String imagesSeq = MapUtil.getString(sharedData, "images_seq");

        for (int i=0; i<imagesSeq.length(); i++) {
            if (imagesSeq.charAt(i) == '1')
                str.add("screen" + (i+1) + ".png");
        }

        screenNames.addAll(str);
    }

    // greys out the image, font and sound icons whose flag is not '1'
    public void applyImageFilters(String imgs) {
        // An empty flag string leaves every icon in its coloured state.
        if (imgs.length() == 0) return;

        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 removes all colour, so the filter renders icons in grey.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);

        // 컬러 필터 체크
        int len = imgs.length();
        // With two or more flags, every position whose flag is not '1' greys one kind: 0 the
        // image, 1 the font, 2 the sound; positions beyond 2 change nothing. For example "101"
        // greys only the font icon.
        if (len > 1) {
            for (int i = 0; i < imgs.length(); i++)
                switch (imgs.charAt(i)) {
                    case '1':
                        break;

                    default:
                        switch (i) {
                            case 0:
                                imageBackground.setImageResource(R.drawable.layout_circle_grey);
                                imageIcon.setColorFilter(grayscaleFilter);
                                break;

                            case 1:
                                fontBackground.setImageResource(R.drawable.layout_circle_grey);
                                fontIcon.setColorFilter(grayscaleFilter);
                                break;

                            case 2:
                                soundBackground.setImageResource(R.drawable.layout_circle_grey);
                                soundIcon.setColorFilter(grayscaleFilter);
                                break;
                        }
                        break;
                }

        }
        else {
            // With a single flag, only '0' greys the image icon; '1' or any other character leaves
            // it unchanged, unlike the multi-flag branch where anything but '1' greys.
            switch (imgs.charAt(0)) {
                case '0':
                    imageBackground.setImageResource(R.drawable.layout_circle_grey);
                    imageIcon.setColorFilter(grayscaleFilter);
                    break;

                case '1':
                    break;
            }
        }
    }

    /**
     * Shows tagItems as coloured "#tag" chips whose taps start a tag search.
     */
    public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

        // 현재 선택된 포지션 번호
        public int selectedPosition = -1;

        public class TagViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout tagLayout;
            public TextView tagText;
            public ImageView cancelButton;

            public TagViewHolder(View view) {
                super(view);

                tagLayout = (LinearLayout) view.findViewById(R.id.layout_tag);
                tagText = (TextView) view.findViewById(R.id.tv_tag);
                cancelButton = (ImageView) view.findViewById(R.id.img_cancelbtn);

                // The click listener receives both this holder and its adapter, which lets a tap
                // on the chip reach searchTag.
                tagLayout.setOnClickListener(new TagClickListener(this, TagAdapter.this));
            }

            public static LinearLayout getTagLayout(TagViewHolder holder) {
                return holder.tagLayout;
            }

            /**
             * Forwards to the holder's openSearch with the given tag text.
             */
            public static void searchTag(TagViewHolder holder, String tag) {
                holder.openSearch(tag);
            }

            public static TextView getTagText(TagViewHolder holder) {
                return holder.tagText;
            }

            public final void openSearch(String tag) {
                // The search receives the tag as "key_word" and a category number derived from
                // categoryType.
                Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
                intent.putExtra("key_word", tag);
                // category 0 and 1 are passed as they are, any other value becomes 2
                int category = 1;
                if (categoryType == 0) {
                    category = 0;
                } else if (categoryType != 1) {
                    category = 2;
                }
                intent.putExtra("category_num", category);

                // CLEAR_TOP brings back an existing search screen instead of stacking another.
                // The search starts in this task, so that its result can come back.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started for a result, with this request code, so the search screen can report
                // back to this activity.
                startActivityForResult(intent, 850);
            }

        }

        /**
         * Colours one chip by its list position modulo six, using the same colour for fill and a 1
         * pixel stroke; for example position 7 gives 7 % 6 = 1, the yellow tone, and position 4
         * gives the primary colour.
         */
        public void applyTagColor(View view, int position) {
            //다른 색상을 주기 위한 색상 갯수
            int colorSamplesLength = 6;
            // The tag layout's background must be a GradientDrawable; any other drawable makes
            // this cast throw. It is mutated first so that each tag keeps its own colour.
            GradientDrawable bgShape = (GradientDrawable) view.getBackground().mutate();

            // Six cases cover every remainder of a non-negative position, so each chip receives
            // one of the six colours.
            switch (position % colorSamplesLength) {
                case 0: //초록톤
                    bgShape.setColor(getResources().getColor(R.color.scolor_green_normal));
                    bgShape.setStroke(1, getResources().getColor(R.color.scolor_green_normal));
                    break;

                case 1: //노랑톤
                    bgShape.setColor(getResources().getColor(R.color.scolor_yellow_01));
                    bgShape.setStroke(1, getResources().getColor(R.color.scolor_yellow_01));
                    break;

                case 2: //보라톤
                    bgShape.setColor(getResources().getColor(R.color.scolor_purple_01));
                    bgShape.setStroke(1, getResources().getColor(R.color.scolor_purple_01));
                    break;

                case 3: //주황톤
                    bgShape.setColor(getResources().getColor(R.color.color_btn_ltorange_highlight));
                    bgShape.setStroke(1, getResources().getColor(R.color.color_btn_ltorange_highlight));
                    break;

                case 4: //Main Color
                    bgShape.setColor(getResources().getColor(R.color.color_primary));
                    bgShape.setStroke(1, getResources().getColor(R.color.color_primary));
                    break;

                case 5: //빨강톤
                    bgShape.setColor(getResources().getColor(R.color.scolor_red_01));
                    bgShape.setStroke(1, getResources().getColor(R.color.scolor_red_01));
                    break;
            }
        }


        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            //동적으로 생성하가 위해서 inflate를 받아온다.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.tag, viewGroup, false);
            // Inflated without attaching to the parent, since the RecyclerView attaches the row
            // itself.
            TagViewHolder holder = new TagViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            //해시태그 기호를 찍고 보여주기
            String hashTagString = "#" + MapUtil.getString((HashMap) tagItems.get(position), "tag_text");

            // The colour depends on the position, so a chip keeps the same colour whenever it is
            // bound again at that place.
            applyTagColor(TagViewHolder.getTagLayout(holder), position);

            TagViewHolder.getTagText(holder).setText(hashTagString);
        }



        @Override
        public int getItemCount() {
            // The count comes straight from tagItems, which is why the list must be notified after
            // every change to it.
            return tagItems.size();
        }

    }

    /**
     * Returns the tag texts in list order, one per item; each item must be a HashMap holding
     * "tag_text".
     */
    public ArrayList<String> collectTagTexts() {
        ArrayList<String> texts = new ArrayList<>();

        for (int i=0; i<tagItems.size(); i++) {
            HashMap<String, Object> dataMap = (HashMap<String, Object>) tagItems.get(i);
            texts.add(MapUtil.getString(dataMap, "tag_text"));
        }

        return texts;
    }

    //region 기타 유틸
    public void showAddCollectionDialog(String info) {
        // The dialog cannot be closed by back or an outside touch; only its OK button, handled by
        // OkClickListener, is offered.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitleText(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.shared_collection_detail_title_dialog_add_collection_complete));
        dialog.setIconResource(R.drawable.ic_bookmark_red_48dp);
        dialog.setMessageText(info);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setPositiveButton(LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_word_ok), new OkClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Hides any progress indicator before showing the failure toast and closing the screen; both a
     * failed load and a null item map end here.
     */
    public void finishWithError() {
        hideProgress();

        ToastMaker.make(getApplicationContext(), LocaleStringUtil.getInstance().getTranslatedString(getApplicationContext(), R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        finish();
    }
    //endregion 기타 유틸
}
