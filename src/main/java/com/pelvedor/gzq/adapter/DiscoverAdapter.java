/*
 * Drives a grid of discover tiles whose picture and destination screen are fixed by position,
 * while each tile's title and red-dot visibility come from its DiscoverEntity. Tapping tile 3, 4
 * or 5 also clears a matching static unread counter in AppConstants, reports that type to the
 * server through markRead, and sends the com.pelvedor.message broadcast before opening the screen.
 * Tiles 0 to 2 only open their screen.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.discover.NearActivityActivity;
import com.pelvedor.gzq.activity.discover.NearFriendActivity;
import com.pelvedor.gzq.activity.discover.NewsActivity;
import com.pelvedor.gzq.activity.discover.SaleActivity;
import com.pelvedor.gzq.activity.discover.ShowTimeActivity;
import com.pelvedor.gzq.activity.discover.VideoActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DiscoverEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;
import retrofit2.Call;

public class DiscoverAdapter extends BaseAdapter {
    /**
     * Held by reference. Entry i of this list must correspond to tile position i, because the
     * image and click target are chosen by position and not by the entity's content.
     */
    private List<DiscoverEntity> discovers;
    private Context context;

    public DiscoverAdapter(Context context, List<DiscoverEntity> discovers) {
        this.context = context;
        this.discovers = discovers;
    }

    @Override
    public int getCount() {
        return discovers == null ? 0 : discovers.size();
    }

    @Override
    public Object getItem(int i) {
        return discovers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A recycled view is reused here. For that reason the title, red dot, image and click
        // listener below are applied again on each bind, so they match the new position.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gridview_discover, null);
        }
        ImageView photoImageView = (ImageView) ViewFinder.findView(view, R.id.discover_item_photo_iv);
        ImageView redImageView = (ImageView) ViewFinder.findView(view, R.id.discover_item_red_iv);
        TextView titleTextView = (TextView) ViewFinder.findView(view, R.id.discover_item_title_tv);
        if (discovers != null && !discovers.isEmpty()) {
            titleTextView.setText(discovers.get(position).getName());
            // isShow controls the red marker. When true it is VISIBLE, and when false it is GONE,
            // so it takes no layout space.
            if (discovers.get(position).isShow()) {
                redImageView.setVisibility(View.VISIBLE);
            } else {
                redImageView.setVisibility(View.GONE);
            }
            // Positions 0 to 5 each map to one bundled drawable. A position of 6 or more matches
            // no case and keeps whatever image the view already shows.
            switch (position) {
                case 0:
                    photoImageView.setImageResource(R.drawable.img_discover_activity);
                    break;
                case 1:
                    photoImageView.setImageResource(R.drawable.img_discover_model);
                    break;
                case 2:
                    photoImageView.setImageResource(R.drawable.img_discover_friends);
                    break;
                case 3:
                    photoImageView.setImageResource(R.drawable.img_discover_movie);
                    break;
                case 4:
                    photoImageView.setImageResource(R.drawable.img_discover_news);
                    break;
                case 5:
                    photoImageView.setImageResource(R.drawable.img_discover_buy);
                    break;
            }
        }
        // The listener captures position, which is why the parameter is declared final. A tap at a
        // position outside 0 to 5 matches no case and does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (position) {
                    case 0:
                        //活动
                        intent = new Intent(context, NearActivityActivity.class);
                        context.startActivity(intent);
                        break;
                    case 1:
                        //秀场
                        intent = new Intent(context, ShowTimeActivity.class);
                        context.startActivity(intent);
                        break;
                    case 2:
                        //附近朋友
                        intent = new Intent(context, NearFriendActivity.class);
                        context.startActivity(intent);
                        break;
                    case 3:
                        // The counter is zeroed before the broadcast so that receivers of
                        // "com.pelvedor.message" see the cleared count. The server call runs
                        // asynchronously, and the screen opens without waiting for it.
                        AppConstants.unreadVideoCount = 0;
                        markRead("video");

                        Intent broadCastIntent = new Intent();
                        broadCastIntent.setAction("com.pelvedor.message");
                        context.sendBroadcast(broadCastIntent);

                        intent = new Intent(context, VideoActivity.class);
                        context.startActivity(intent);
                        break;
                    case 4:
                        // Follows the same order as the video case: clear the counter, tell the
                        // server, send the broadcast, then open NewsActivity.
                        AppConstants.unreadNewsCount = 0;

                        markRead("news");

                        Intent newsBroadCastIntent = new Intent();
                        newsBroadCastIntent.setAction("com.pelvedor.message");
                        context.sendBroadcast(newsBroadCastIntent);

                        intent = new Intent(context, NewsActivity.class);
                        context.startActivity(intent);
                        break;
                    case 5:
                        // Goods follows the same pattern, using the "goods" type and opening
                        // SaleActivity.
                        AppConstants.unreadGoodsCount = 0;
                        markRead("goods");

                        Intent goodsBroadCastIntent = new Intent();
                        goodsBroadCastIntent.setAction("com.pelvedor.message");
                        context.sendBroadcast(goodsBroadCastIntent);

                        intent = new Intent(context, SaleActivity.class);
                        context.startActivity(intent);
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Sends a badge update without waiting for it. It builds an ApiService from the secure
     * Retrofit instance, calls updateBadge with the given type and the app's version name, and
     * enqueues the call so it runs asynchronously instead of blocking the click handler.
     */
    private void markRead(String type) {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.updateBadge(type, MyApplication.getInstance().getVersionName())
                .enqueue(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int code, String message) {
                        // The response is cast to BaseEntity before it is passed on. A non-null
                        // body of any other type would throw ClassCastException here.
                        handleResponse((BaseEntity) response, code, message);
                    }

                    // the result of the request is not used
                    public void handleResponse(BaseEntity baseEntity, int code, String message) {
                    }

                    // Failures such as network errors are dropped with no action. The local
                    // counter stays at zero either way, because it was cleared before the call.
                    @Override
                    public void onResponseFail(Call call, Throwable t) {
                    }
                });
    }


}
