/*
 * Binds DetailPictureEntity items into one of two cell layouts chosen by viewType. Value 1 gives a
 * full-width list row with the large image (bigpath), sized to its stored aspect ratio, and the
 * trimmed caption below it. Value 2 gives a grid cell with the smaller image (path) and an icon
 * that shows only when the item has caption text. Each call inflates a new layout, and Glide shows
 * a gray drawable while loading or on error. The activity is kept only to read the screen width
 * for the row height.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;
import com.makeramen.RoundedImageView;

import java.util.List;

public class DetailPictureAdapter extends BaseAdapter {
    private Context context;
    private List<DetailPictureEntity> pictures;
    /**
     * 1 selects the list row layout and 2 the grid cell layout; for any other value getView
     * returns the passed view untouched.
     */
    private int viewType;
    private Activity activity;

    public DetailPictureAdapter(Context context, List<DetailPictureEntity> pictures, int viewType,Activity activity) {
        this.context = context;
        this.pictures = pictures;
        this.viewType = viewType;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_model_detail_item, null);
            RoundedImageView picture = ViewFinder.findView(view, R.id.listview_model_detail_item_iv);
            TextView content = ViewFinder.findView(view, R.id.listview_model_detail_content_tv);
            // wh is "width,height". The width fills the parent, and the height is (screen
            // width − 60) × height / width. For example, wh "800,600" on a 1080 px screen gives
            // 1020 × 600 / 800 = 765 px.
            if (!StringUtils.isEmpty(pictures.get(position).wh)) {
                // The height figure is the text after the first comma and the width figure the
                // text before it; FIT_XY then stretches the image to fill exactly this box. When
                // wh is empty, the layout's own size and scale type stay.
                picture.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)((StringUtils.getScreenWidth(activity)-60)*Float.parseFloat(pictures.get(position).wh.substring(pictures.get(position).wh.indexOf(",") + 1, pictures.get(position).wh.length())) / Float
                        .parseFloat(pictures.get(position).wh.substring(0, pictures.get(position).wh.indexOf(","))))));
                picture.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // The list row loads bigpath, while the grid cell at viewType 2 loads path.
            com.bumptech.glide.Glide.with(context).load(pictures.get(position).bigpath).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                    .into(picture);
            // An empty caption sets the text view to GONE, so the row collapses to the image
            // alone.
            if (!StringUtils.isEmpty(pictures.get(position).content)) {
                content.setVisibility(View.VISIBLE);
                content.setText(pictures.get(position).content.trim());
            } else {
                content.setVisibility(View.GONE);
            }
        } else if (viewType == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.gridview_model_detail_item, null);
            RoundedImageView picture = ViewFinder.findView(view, R.id.item_model_detail_iv);
            ImageView extends_icon = ViewFinder.findView(view, R.id.item_model_detail_content_iv);
            com.bumptech.glide.Glide.with(context).load(pictures.get(position).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                    .into(picture);
            // The grid cell shows no caption text; this icon only marks that the item has one.
            if (!StringUtils.isEmpty(pictures.get(position).content)) {
                extends_icon.setVisibility(View.VISIBLE);
            } else {
                extends_icon.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
