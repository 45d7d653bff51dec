package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.IntentWebActivity;
import com.pelvedor.gzq.entity.NewsEntiy;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;
import com.pelvedor.gzq.utils.glide.GlideRoundTransform;

import java.util.List;

/**
 * Shows one row per news item. The list is held by reference, so changes made to it elsewhere show
 * after the next redraw.
 */
public class NewsListAdapter extends BaseAdapter {
    private Context context;
    private List<NewsEntiy> newsList;

    public NewsListAdapter(Context context, List<NewsEntiy> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows empty instead of failing.
        return newsList == null ? 0 : newsList.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     * data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        // Reads the list directly, so position must be in 0..getCount()-1.
        return newsList.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow order rather than item identity.
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the cell's
     * layout file to the View.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     * we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     * is non-null and of an appropriate type before using. If it is not possible to convert
     * this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and does not reuse convertView, so every field starts from
        // the layout defaults. A field skipped below keeps its default rather than a value from
        // another item.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_news_item, null);
        ImageView bgImage = (ImageView) ViewFinder.findView(view, R.id.news_item_bg_iv);
        ImageView shareImage = (ImageView) ViewFinder.findView(view, R.id.news_item_share_iv);
        TextView commentNumText = (TextView) ViewFinder.findView(view, R.id.news_item_comment_num_tv);
        TextView zanNumText = (TextView) ViewFinder.findView(view, R.id.news_item_zan_num_tv);
        TextView titleText = (TextView) ViewFinder.findView(view, R.id.news_item_title_tv);
        // A null or empty list, or a null item, leaves the row at its layout defaults. The click
        // listeners below are still attached.
        if (newsList != null && !newsList.isEmpty() && newsList.get(position) != null) {
            // Each field is written only when its string is non-empty.
            if (!StringUtils.isEmpty(newsList.get(position).getImg())) {
                com.bumptech.glide.Glide.with(context).load(newsList.get(position).getImg())
                        .transform(new BitmapTransformation[] { new GlideRoundTransform(context, 4) }).placeholder(R.drawable.gray)
                        .dontAnimate().error(R.drawable.gray).into(bgImage);
            }
            if (!StringUtils.isEmpty(newsList.get(position).getCommentCount())) {
                commentNumText.setText(newsList.get(position).getCommentCount());
            }
            if (!StringUtils.isEmpty(newsList.get(position).getSupportCount())) {
                zanNumText.setText(newsList.get(position).getSupportCount());
            }
            if (!StringUtils.isEmpty(newsList.get(position).getTitle())) {
                titleText.setText(newsList.get(position).getTitle());
            }
        }
        // The item is looked up by position when tapped, not when bound, so it reflects the list
        // as it is at click time.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsList.get(position) == null) return;
                ShareEntity shareEntity = new ShareEntity();
                // The title is wrapped in 《》 after a fixed prefix. A null title becomes the text
                // "null" through string concatenation.
                shareEntity.setTitle("分享改装圈app的《" + newsList.get(position).getTitle() + "》");
                shareEntity.setTitleUrl(newsList.get(position).getUrl());
                shareEntity.setUrl(newsList.get(position).getUrl());
                shareEntity.setImageUrl(newsList.get(position).getImg());
                shareEntity.setSiteName("改装圈");
                shareEntity.setSiteUrl(newsList.get(position).getUrl());
                shareEntity.setContent(newsList.get(position).getTitle());
                // The adapter must be built with an Activity context, or this cast throws
                // ClassCastException.
                ShareDialog shareDialog = new ShareDialog((Activity)context);
                shareDialog.showShareDialog(shareEntity);
            }
        });
        // Tapping the row opens IntentWebActivity. The item URL is sent as both url and shareurl.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsList.get(position) == null) return;
                Intent intent = new Intent(context, IntentWebActivity.class);
                intent.putExtra("isShow", true);
                intent.putExtra("url", newsList.get(position).getUrl());
                intent.putExtra("shareurl", newsList.get(position).getUrl());
                intent.putExtra("sharetitle", newsList.get(position).getTitle());
                intent.putExtra("shareimg", newsList.get(position).getImg());
                context.startActivity(intent);
            }
        });
        return view;
    }
}
