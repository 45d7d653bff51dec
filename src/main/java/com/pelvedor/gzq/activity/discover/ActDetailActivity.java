/*
 * Shows the detail page of one event fetched by id, and lets the user collect, like, apply to,
 * comment on and share it. onCreate builds the title bar and content, then initViews looks up and
 * wires every view and starts the detail request. LoadActivityCallback parses the response into
 * the activity field, and bindActivity fills the header, pictures, participant and liker avatars,
 * topic chips and counters. Collect, like and apply requests go through ApiService with callbacks
 * derived from ActivityCallback. These callbacks turn failures into toasts and, on success, update
 * the shared isCollected, isPraised and like count. Picture and topic clicks open the viewer and
 * topic screens through static listener classes that hold a reference to this screen.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.cases.PraiseListActivity;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.adapter.PictureGridAdapter;
import com.pelvedor.gzq.adapter.PictureListAdapter;
import com.pelvedor.gzq.exception.ApiException;
import com.pelvedor.gzq.utils.Logger;
import com.pelvedor.gzq.utils.ShareHelper;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.customview.SpellBox;
import com.pelvedor.gzq.entity.Activity;
import com.pelvedor.gzq.entity.Picture;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.Topic;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.service.ApiService;
import com.pelvedor.gzq.service.ResponseParser;
import com.pelvedor.gzq.activity.ImageViewerActivity;
import com.pelvedor.gzq.activity.cases.TopicDetailActivity;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.exception.ServerException;
import com.pelvedor.gzq.utils.ErrorUtil;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Routes every click wired in initViews through onClick by view id. The nested static listener and
 * callback classes reach back into its package-private fields.
 */
public class ActDetailActivity extends TitleActivity implements View.OnClickListener{

    private ImageView logoImage;
    TextView nameText;
    private TextView hostText;
    private TextView timeText;
    private TextView applyButton;
    private TextView userNumText;
    private TextView addressText;
    private TextView phoneText;

    private ScrollableListView listView;
    private MyGridView gridView = null;

    /**
     * The grid and the list show the same pictures in the same order, so a position from either
     * view indexes the same picture.
     */
    PictureGridAdapter gridAdapter = null;
    PictureListAdapter listAdapter = null;

    private TextView joinNumText;
    private ImageView joinMoreButton;
    private ImageView joinAvatar1;
    private ImageView joinAvatar2;
    private ImageView joinAvatar3;
    private ImageView joinAvatar4;
    private View joinLayout;
    private View noJoinLayout;

    private TextView praiseNumView;
    private ImageView praiseMoreButton;
    private ImageView praiseAvatar1;
    private ImageView praiseAvatar2;
    private ImageView praiseAvatar3;
    private ImageView praiseAvatar4;
    private ImageView praiseAvatar5;
    private View praiseLayout;
    private View noPraiseLayout;

    private TextView praiseHandText;
    ImageView collectIcon;
    TextView collectLabel;

    private TextView commentNumText;

    private SpellBox spellBox;

    private LinearLayout collectLayout;
    private LinearLayout praiseButton;
    private LinearLayout commentButton;
    private LinearLayout shareButton;
    private LinearLayout imageScaleButton;
    private TextView imageShowText;

    /**
     * Server id of the event as a string, taken from the int extra "id". It becomes "0" when the
     * extra is missing.
     */
    String activityId;
    /**
     * Parsed detail, null until LoadActivityCallback stores it. The logo and picture click
     * handlers do nothing while it is null.
     */
    Activity activity = null;
    /**
     * Local collect and like state, seeded from the server flags in bindActivity and flipped by
     * the callbacks after each successful request. onClick reads these flags to choose which
     * status to send.
     */
    boolean isCollected;
    boolean isPraised;
    /**
     * Link from the detail, used for sharing and passed to the image viewer; null until the detail
     * loads.
     */
    private String shareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows only a back icon, and its listener closes this screen.
        setTextAndAllIcons("", R.drawable.title_back_selector, 0, new TitleBackListener(
                this), 0, 0, null);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, then handed to setContent.
        View root = inflater.inflate(R.layout.activity_detail_activity, null,
                false);
        setContent(root);

        // Must run after setContent, because it finds every view through the activity's
        // findViewById.
        initViews();
    }

    private void initViews() {
        // Example: an int extra of 42 gives "42", and a missing extra gives "0".
        activityId = getIntent().getIntExtra("id", 0) + "";
        Logger.log(TAG, activityId + "");
        logoImage = (ImageView) findViewById(R.id.act_logo);
        logoImage.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.act_name);
        hostText = (TextView) findViewById(R.id.act_host);
        timeText = (TextView) findViewById(R.id.act_time);
        applyButton = (TextView) findViewById(R.id.act_apply_btn);
        applyButton.setOnClickListener(this);
        userNumText = (TextView) findViewById(R.id.act_user_num);
        addressText = (TextView) findViewById(R.id.act_address);
        phoneText = (TextView) findViewById(R.id.act_phone);

        gridView = (MyGridView) findViewById(R.id.grid_view);
        gridAdapter = new PictureGridAdapter(getContext(), null);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new GridItemClickListener(this));

        listView = (ScrollableListView) findViewById(R.id.list_view);
        listAdapter = new PictureListAdapter(getContext(), null);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ListItemClickListener(this));

        joinNumText = (TextView) findViewById(R.id.join_num);
        joinLayout = findViewById(R.id.activity_detail_join_layout);
        noJoinLayout = findViewById(R.id.activity_detail_no_join_layout);
        joinAvatar1 = (ImageView) findViewById(R.id.join1);
        joinAvatar2 = (ImageView) findViewById(R.id.join2);
        joinAvatar3 = (ImageView) findViewById(R.id.join3);
        joinAvatar4 = (ImageView) findViewById(R.id.join4);
        joinMoreButton = (ImageView) findViewById(R.id.join_more);
        joinMoreButton.setOnClickListener(this);

        praiseNumView = (TextView) findViewById(R.id.zan_num);
        praiseLayout = findViewById(R.id.activity_detail_praise_layout);
        noPraiseLayout = findViewById(R.id.activity_detail_no_praise_layout);
        praiseAvatar1 = (ImageView) findViewById(R.id.zan1);
        praiseAvatar2 = (ImageView) findViewById(R.id.zan2);
        praiseAvatar3 = (ImageView) findViewById(R.id.zan3);
        praiseAvatar4 = (ImageView) findViewById(R.id.zan4);
        praiseAvatar5 = (ImageView) findViewById(R.id.zan5);
        praiseMoreButton = (ImageView) findViewById(R.id.zan_more);
        praiseMoreButton.setOnClickListener(this);

        collectIcon = (ImageView) findViewById(R.id.collect);
        collectLabel = (TextView) findViewById(R.id.collcet_tie);
        praiseHandText = (TextView) findViewById(R.id.zan_hand);

        commentNumText = (TextView) findViewById(R.id.comment_num);

        spellBox = (SpellBox) findViewById(R.id.activity_detail_spell_box);

        collectLayout = (LinearLayout) findViewById(R.id.act_collect);
        collectLayout.setOnClickListener(this);

        praiseButton = (LinearLayout) findViewById(R.id.act_zan);
        praiseButton.setOnClickListener(this);

        commentButton = (LinearLayout) findViewById(R.id.act_comment);
        commentButton.setOnClickListener(this);

        shareButton = (LinearLayout) findViewById(R.id.act_share);
        shareButton.setOnClickListener(this);

        imageScaleButton = (LinearLayout) findViewById(R.id.act_imgscale);
        imageScaleButton.setOnClickListener(this);

        imageShowText = (TextView) findViewById(R.id.img_show);
        // The request starts only after every view and adapter exists, since the callback binds
        // into them.
        loadActivity();
    }

    private void loadActivity() {
        // Errors raised while building the request are shown at once. Network and server errors
        // arrive later in ActivityCallback.
        try {
            ApiService.getActivityDetail(activityId,
                    new LoadActivityCallback(this));
        } catch (ApiException e) {
            showToast(e.getErrorMessage());
        }
    }

    /**
     * Fills every part of the page from one parsed detail. It is only called from
     * LoadActivityCallback after the field is set, so the parameter is that same object.
     */
    private void bindActivity(Activity activity) {
        ImageLoader.getInstance().displayImage(activity.getUserLogo(), logoImage,
                MyApplication.displayOptions);
        nameText.setText(activity.getName());
        hostText.setText(activity.getUserName());
        timeText.setText(activity.getTime());
        userNumText.setText(activity.getActivityNumber() + "");
        addressText.setText(activity.getAddress());
        phoneText.setText(activity.getPhone());
        ArrayList<Picture> pics = activity.getPictureList();
        // The grid takes the raw pictures and the list takes entities converted from the same
        // list, so both keep the same order.
        gridAdapter.setData(pics);
        listAdapter.setItems(toDetailPictures(pics));
        showJoinUsers(activity);
        showPraiseUsers(activity);
        showTopics(activity.getTopicList());
        // Only a flag of 1 counts as collected; any other value, including 0, is treated as not
        // collected.
        if (activity.getIscollect() == 1) {
            isCollected = true;
            collectIcon.setImageResource(R.drawable.huo_jiao1);
            collectLabel.setText("");
        } else {
            isCollected = false;
            collectIcon.setImageResource(R.drawable.huo_jiao0);
            collectLabel.setText("");
        }

        if (activity.getPraise() == 1) {
            isPraised = true;
        } else {
            isPraised = false;
        }
        // This text is also the base that PraiseCallback increments or decrements after a like
        // request.
        praiseHandText.setText(activity.getLoveNumber() + "");
        commentNumText.setText(activity.getCommentNumber() + "");
        shareUrl = activity.getUrl();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Opens the host's user page. It is ignored until the detail has loaded, because the
            // user id comes from the detail.
            case R.id.act_logo:
                if (activity == null) {
                    break;
                }
                Intent detailIntent = new Intent(this,
                        UserDetailActivity.class);
                detailIntent.putExtra("", activity.getUserId());
                openIntent(detailIntent);
                break;

            case R.id.act_apply_btn:
                // Apply, collect, like and share need a logged-in user. When there is none,
                // checkLogin opens the login screen instead.
                if (checkLogin()) {
                    applyActivity();
                }
                break;

            case R.id.join_more:
                Intent intent = new Intent(this,
                        JoinActivityListActivity.class);
                intent.putExtra("", activityId);
                startActivity(intent);
                break;

            case R.id.zan_more:
                Intent zanIntent = new Intent(this,
                        PraiseListActivity.class);
                zanIntent.putExtra("", activityId);
                startActivity(zanIntent);
                break;

            case R.id.act_collect:
                if (checkLogin()) {
                    // Sends "2" when already collected and "1" otherwise. The local flag changes
                    // only when CollectCallback sees success.
                    if (isCollected) {
                        collectActivity("2");
                    } else {
                        collectActivity("1");
                    }
                }
                break;

            case R.id.act_zan:
                if (checkLogin()) {
                    // Same choice as collecting: "2" when already liked, "1" otherwise. The flag
                    // and count change only in PraiseCallback.
                    if (isPraised) {
                        praiseActivity("2");
                    } else {
                        praiseActivity("1");
                    }
                }
                break;

            case R.id.act_comment:
                // Comments are keyed by the event id under the extra name the comments screen
                // reads.
                Intent commentsintent = new Intent(this, CommentsActivity.class);
		        Bundle bundle=new Bundle();
		        bundle.putString("comment_list_case_id", activityId);
		        commentsintent.putExtras(bundle);
		        startActivity(commentsintent);
                break;

            case R.id.act_share:
                if (checkLogin()) {
                    // The first grid picture becomes the share image; with no pictures the image
                    // url is null.
                    String imagePath = gridAdapter.getCount() > 0 ? gridAdapter.getItem(0).getPath() : null;
                    String name = nameText.getText().toString();
                    ShareEntity shareEntity = new ShareEntity();
                    shareEntity.setShareLocalImg(false);
                    shareEntity.setTitle("");
                    shareEntity.setTitleUrl(shareUrl);
                    shareEntity.setUrl(shareUrl);
                    shareEntity.setImageUrl(imagePath);
                    shareEntity.setSiteName("");
                    shareEntity.setSiteUrl(shareUrl);
                    shareEntity.setContent(name);

                    ShareHelper mShareHelper = new ShareHelper(this);
                    mShareHelper.share(shareEntity);
                }
                break;

            case R.id.act_imgscale:
                // Toggles between the grid and the list of pictures, so exactly one of the two is
                // visible after each click.
                if (gridView.getVisibility() == View.VISIBLE) {
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    imageShowText.setText("");
                } else {
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    imageShowText.setText("");
                }
                break;
        }
    }

    /**
     * Shows the participant count and up to four participant avatars, or an empty-state layout
     * when nobody has joined.
     */
    private void showJoinUsers(Activity activity) {
        joinNumText.setText(activity.getActivityNumber() + "");
        // A count of zero or less shows the empty-state layout and skips the avatars.
        if (activity.getActivityNumber() <= 0) {
            noJoinLayout.setVisibility(View.VISIBLE);
            joinLayout.setVisibility(View.GONE);
            return;
        }
        joinLayout.setVisibility(View.VISIBLE);
        noJoinLayout.setVisibility(View.GONE);

        // All four slots are reset to INVISIBLE, which keeps their space, so a rebind with fewer
        // users hides the leftover slots.
        joinAvatar1.setVisibility(View.INVISIBLE);
        joinAvatar2.setVisibility(View.INVISIBLE);
        joinAvatar3.setVisibility(View.INVISIBLE);
        joinAvatar4.setVisibility(View.INVISIBLE);

        ArrayList<User> users = activity.getActivityUserList();
        // A positive count with a null or empty list leaves every slot hidden.
        if (users == null || users.size() <= 0) {
            return;
        }

        // Each check fills one more slot in order, and users past the fourth are not shown.
        // Example: three users fill slots 1 to 3 and leave slot 4 invisible.
        int len = users.size();
        if (len >= 1) {
            joinAvatar1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(users.get(0).getAvatar(), joinAvatar1,
                    MyApplication.displayOptions);
            // The more button is only made visible once at least one avatar shows.
            joinMoreButton.setVisibility(View.VISIBLE);
        }

        if (len >= 2) {
            joinAvatar2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(users.get(1).getAvatar(), joinAvatar2,
                    MyApplication.displayOptions);
        }

        if (len >= 3) {
            joinAvatar3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(users.get(2).getAvatar(), joinAvatar3,
                    MyApplication.displayOptions);
        }

        if (len >= 4) {
            joinAvatar4.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(users.get(3).getAvatar(), joinAvatar4,
                    MyApplication.displayOptions);
        }
    }

    /**
     * Same pattern as showJoinUsers, but with the like count, the liker list and five slots.
     */
    private void showPraiseUsers(Activity activity) {
        praiseNumView.setText(activity.getLoveNumber() + "");

        // A count below 1 shows the empty-state layout instead.
        if (activity.getLoveNumber() < 1) {
            noPraiseLayout.setVisibility(View.VISIBLE);
            praiseLayout.setVisibility(View.GONE);
            return;
        }

        noPraiseLayout.setVisibility(View.GONE);
        praiseLayout.setVisibility(View.VISIBLE);

        praiseAvatar1.setVisibility(View.INVISIBLE);
        praiseAvatar2.setVisibility(View.INVISIBLE);
        praiseAvatar3.setVisibility(View.INVISIBLE);
        praiseAvatar4.setVisibility(View.INVISIBLE);
        praiseAvatar5.setVisibility(View.INVISIBLE);

        ArrayList<User> praiseUsers = activity.getLoveUserList();
        if (praiseUsers == null || praiseUsers.size() <= 0) {
            return;
        }

        // Example: seven likers fill all five slots, and the other two are reached only through
        // the more button.
        int len = praiseUsers.size();
        if (len >= 1) {
            praiseAvatar1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(praiseUsers.get(0).getAvatar(),
                    praiseAvatar1, MyApplication.displayOptions);
            praiseMoreButton.setVisibility(View.VISIBLE);
        }

        if (len >= 2) {
            praiseAvatar2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(praiseUsers.get(1).getAvatar(),
                    praiseAvatar2, MyApplication.displayOptions);
        }

        if (len >= 3) {
            praiseAvatar3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(praiseUsers.get(2).getAvatar(),
                    praiseAvatar3, MyApplication.displayOptions);
        }

        if (len >= 4) {
            praiseAvatar4.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(praiseUsers.get(3).getAvatar(),
                    praiseAvatar4, MyApplication.displayOptions);
        }

        if (len >= 5) {
            praiseAvatar5.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(praiseUsers.get(4).getAvatar(),
                    praiseAvatar5, MyApplication.displayOptions);
        }
    }

    private void showTopics(ArrayList<Topic> topics) {
        // Clears earlier chips first, so binding twice does not duplicate topics.
        spellBox.removeAllViews();
        if (topics == null || topics.size() < 1) {
            return;
        }

        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            TextView textView = (TextView) getLayoutInflater().inflate(
                    R.layout.topic_spell_item, null);
            // Example: a topic named travel shows as #travel#.
            textView.setText("#" + topic.getName() + "#");
            textView.setId(topic.getId());
            // The tag carries the Topic that TopicClickListener reads back.
            textView.setTag(topic);
            textView.setOnClickListener(new TopicClickListener(this));
            spellBox.addView(textView);
        }
    }

    /**
     * Takes the status string chosen in onClick. Errors while building the request become toasts
     * immediately.
     */
    private void collectActivity(String status) {
        try {
            ApiService.collectActivity(activityId, status,
                    new CollectCallback(this));
        } catch (ApiException e) {
            showToast(e.getErrorMessage());
        }
    }

    /**
     * Same flow as collectActivity, with PraiseCallback handling the reply.
     */
    private void praiseActivity(String status) {
        try {
            ApiService.praiseActivity(activityId, status,
                    new PraiseCallback(this));
        } catch (ApiException e) {
            showToast(e.getErrorMessage());
        }
    }

    /**
     * Registers the current user for the event; success is reported by ApplyCallback.
     */
    private void applyActivity() {
        try {
            ApiService.applyActivity(activityId,
                    new ApplyCallback(this));
        } catch (ApiException e) {
            showToast(e.getErrorMessage());
        }
    }

    /**
     * Returns true when a current user exists. Otherwise it opens LoginActivity and returns false,
     * so the caller drops the action.
     */
    private boolean checkLogin() {
        boolean isLogin = true;
        User user = MyApplication.getCurrentUser();
        if (user == null) {
            openActivity(LoginActivity.class);
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * 旧版图片转成 PictureListAdapter 和大图浏览用的 DetailPictureEntity
     */
    static ArrayList<DetailPictureEntity> toDetailPictures(ArrayList<Picture> list) {
        // A null input gives an empty list rather than null, so the adapter and the viewer receive
        // a list.
        ArrayList<DetailPictureEntity> pictures = new ArrayList<DetailPictureEntity>();
        if (list == null) {
            return pictures;
        }
        for (Picture picture : list) {
            DetailPictureEntity entity = new DetailPictureEntity();
            // The int id is stored as a string, and each entity copies the small path, big path
            // and caption.
            entity.id = picture.getId() + "";
            entity.path = picture.getPath();
            entity.bigpath = picture.getBigPath();
            entity.content = picture.getContent();
            pictures.add(entity);
        }
        return pictures;
    }

    /**
     * Closes the screen when the title back icon is tapped.
     */
    static class TitleBackListener implements View.OnClickListener {
        private ActDetailActivity activity;

        TitleBackListener(ActDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * 点图片打开大图浏览
     */
    static class GridItemClickListener implements AdapterView.OnItemClickListener {
        ActDetailActivity activity;

        GridItemClickListener(ActDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks before the detail loads, or when there is no picture list, are ignored.
            if (activity.activity == null || activity.activity.getPictureList() == null) {
                return;
            }
            // The list is rebuilt from the stored detail on each click, and position indexes into
            // it.
            ArrayList<DetailPictureEntity> pictures = toDetailPictures(activity.activity.getPictureList());
            Intent intent = new Intent(activity, ImageViewerActivity.class);
            intent.putExtra("view_image_list", pictures);
            intent.putExtra("view_image_index", position);
            intent.putExtra("id", activity.activityId);
            // The viewer also gets the title, share link and current collect state from this
            // screen.
            intent.putExtra("title", activity.nameText.getText().toString());
            intent.putExtra("url", activity.shareUrl);
            intent.putExtra("is_collected", activity.isCollected);
            activity.startActivity(intent);
        }
    }

    /**
     * The list reuses the grid behavior, which works because both adapters hold the pictures in
     * the same order.
     */
    static class ListItemClickListener extends GridItemClickListener {
        ListItemClickListener(ActDetailActivity activity) {
            super(activity);
        }
    }

    /**
     * Opens the topic detail screen with the Topic stored in the clicked chip's tag.
     */
    static class TopicClickListener implements View.OnClickListener {
        private ActDetailActivity activity;

        TopicClickListener(ActDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, TopicDetailActivity.class);
            intent.putExtra("topic_detail_list_topic_object", (Topic) v.getTag());
            activity.startActivity(intent);
        }
    }

    /**
     * 请求的公共处理：失败时提示
     */
    abstract static class ActivityCallback extends TextHttpResponseHandler {
        /**
         * Screen that receives toasts and state updates; set once in the constructor.
         */
        ActDetailActivity activity;

        ActivityCallback(ActDetailActivity activity) {
            this.activity = activity;
        }

        /**
         * A successful HTTP response is handed to onResult. A ServerException from it becomes a
         * toast, while a JSONException is only printed, so a malformed body shows nothing to the
         * user.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            try {
                onResult(response);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ServerException e) {
                activity.showToast(e.getErrorMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            // Transport failures are turned into a message by ErrorUtil and shown as a toast.
            activity.showToast(ErrorUtil.getErrorMessage(error));
        }

        /**
         * Each subclass parses or checks the body here, and any exception it throws skips the rest
         * of its update.
         */
        abstract void onResult(String response) throws JSONException, ServerException;
    }

    static class LoadActivityCallback extends ActivityCallback {
        LoadActivityCallback(ActDetailActivity activity) {
            super(activity);
        }

        @Override
        void onResult(String response) throws JSONException, ServerException {
            // The parsed detail is stored before binding, so click handlers that read the field
            // see it.
            activity.activity = ResponseParser.parseActivity(response);
            activity.bindActivity(activity.activity);
        }
    }

    static class CollectCallback extends ActivityCallback {
        CollectCallback(ActDetailActivity activity) {
            super(activity);
        }

        @Override
        void onResult(String response) throws JSONException, ServerException {
            // If the check throws, the flip below is skipped and onSuccess shows the error toast.
            ResponseParser.checkResult(response);
            // Flips the flag and the icon; the label text is left as it is.
            activity.isCollected = !activity.isCollected;
            activity.collectIcon.setImageResource(activity.isCollected ? R.drawable.huo_jiao1 : R.drawable.huo_jiao0);
        }
    }

    static class PraiseCallback extends ActivityCallback {
        PraiseCallback(ActDetailActivity activity) {
            super(activity);
        }

        @Override
        void onResult(String response) throws JSONException, ServerException {
            ResponseParser.checkResult(response);
            activity.isPraised = !activity.isPraised;
            // Example: with text 7 and a new like, isPraised becomes true and the text shows 8;
            // undoing it from 8 shows 7.
            int count = Integer.parseInt(activity.praiseHandText.getText().toString());
            activity.praiseHandText.setText((activity.isPraised ? count + 1 : count - 1) + "");
        }
    }

    static class ApplyCallback extends ActivityCallback {
        ApplyCallback(ActDetailActivity activity) {
            super(activity);
        }

        @Override
        void onResult(String response) throws JSONException, ServerException {
            // A failed check throws before the success toast is shown.
            ResponseParser.checkResult(response);
            activity.showToast("报名成功");
        }
    }
}
