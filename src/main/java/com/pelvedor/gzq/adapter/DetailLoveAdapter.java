/*
 * Feeds an adapter view with small rounded images, one per DetailLoveEntity, and when type is 1
 * makes each image a link to that entry's detail page. getView inflates a new cell on every call
 * and loads the entry's logo through Glide, with a gray placeholder and error image. It then
 * attaches a click listener that reads the entry's utype string to choose between the user detail
 * screen and the shop detail screen, passing the entry's id.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.DetailLoveEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;
import com.pelvedor.gzq.utils.glide.GlideRoundTransform;

import java.util.List;

public class DetailLoveAdapter extends BaseAdapter {
    private Context context;
    private List<DetailLoveEntity> loves;
    /**
     * Only the value 1 enables navigation; for any other value the click listener does nothing.
     */
    private int type;

    public DetailLoveAdapter(Context context,List<DetailLoveEntity> loves,int type){
        this.context = context;
        this.loves = loves;
        this.type = type;
    }

    @Override
    public int getCount() {
        return loves==null?0:loves.size();
    }

    @Override
    public Object getItem(int position) {
        return loves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new layout is inflated for every position rather than reusing the passed view, so no
        // image or listener carries over from an earlier row.
        view = LayoutInflater.from(context).inflate(R.layout.detail_imageview_layout,null);
        ImageView photoIv = ViewFinder.findView(view,R.id.detail_iamgeview_layout_iv);
        // When the entry is null or its logo is empty, no load starts and the image keeps whatever
        // the layout defines.
        if(loves.get(position)!=null&&!StringUtils.isEmpty(loves.get(position).logo)){
            com.bumptech.glide.Glide.with(context).load(loves.get(position).logo).transform(new BitmapTransformation[]{new GlideRoundTransform(context, 5)}).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(photoIv);
        }
        photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type==1&&loves.get(position)!=null){
                    // utype is compared after trimming: "0", "1", "3" and "4" open the user detail
                    // screen, "2" opens the shop detail screen, and any other value does nothing.
                    // Both screens get the entry's id under the "id" extra.
                    if(loves.get(position).utype.trim().equals("0")||loves.get(position).utype.trim().equals("1")||loves.get(position).utype.trim().equals("3")||loves.get(position).utype.trim().equals("4")){
                        Intent otherIntent = new Intent(context, UserDetailActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when context is not
                        // an Activity.
                        otherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        otherIntent.putExtra("id", loves.get(position).id);
                        context.startActivity(otherIntent);
                    }else if(loves.get(position).utype.trim().equals("2")){
                        Intent otherIntent = new Intent(context, ShopDetailActivity.class);
                        otherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        otherIntent.putExtra("id", loves.get(position).id);
                        context.startActivity(otherIntent);
                    }
                }
            }
        });

        return view;
    }
}
