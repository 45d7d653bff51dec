/*
 * Draws each car model as a row with a selection ring and a name, reusing recycled rows through a
 * holder kept in the view tag; the list and the activity used to inflate rows come from
 * ListBaseAdapter.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.CarModel;

public class CarModelAdapter extends ListBaseAdapter<CarModel> {

    private Context context = null;

    public CarModelAdapter(Activity context) {
        super(context);
        this.context = context;
    }

    static final class ViewHolder {
        ImageView selector;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hodler = null;

        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            hodler = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.sort_group_model_item, null);
            hodler.selector = (ImageView) convertView.findViewById(R.id.model_selector);
            hodler.name = (TextView) convertView.findViewById(R.id.model_name);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHolder) convertView.getTag();
        }

        CarModel cm = getItem(position);

        // Both branches set the image, so a recycled row never keeps the ring of the model it
        // showed before.
        if (cm.getSelected()) {
            hodler.selector.setImageResource(R.drawable.ring_pressed);
        } else {
            hodler.selector.setImageResource(R.drawable.ring_normal);
        }

        hodler.name.setText(cm.getName());

        return convertView;
    }
}
