/*
 * Shows each topic's name in a list row, reusing recycled rows through a holder kept in the row's
 * tag.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.Topic;

import java.util.ArrayList;

public class TopicAdapter extends ListBaseAdapter<Topic> {
	private ViewHolder holder;
	private Context context;

	public TopicAdapter(Activity context, ArrayList<Topic> list) {
		super(context);
		this.context = context;
		setItems(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and looked up; the holder field is reassigned on every call,
		// so it refers to the row being bound.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.topic_list_item, null);

			holder = new ViewHolder();
			holder.layout = convertView.findViewById(R.id.topic_list_item_layout);
			holder.topicText = (TextView) convertView.findViewById(R.id.topic_list_item_topic_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Topic topic = getItem(position);

		holder.topicText.setText(topic.getName());

		// The topic id is stored on the row layout so any code holding that view can read which
		// topic it shows.
		holder.layout.setTag(topic.getId());

		return convertView;
	}

	class ViewHolder {
		View layout;
		TextView topicText;
		ImageView icon;
	}
}
