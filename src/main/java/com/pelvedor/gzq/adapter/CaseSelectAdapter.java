/*
 * Shows a list of cases, each with a title, up to three pictures and a checkbox, and lets the user
 * pick at most one. The picked case's id lives in checkedId. The constructor seeds it, getView
 * ticks the row whose id equals it, each row's click handler updates it, and getCheckedId reads it
 * back. An empty string means nothing is picked.
 */
package com.pelvedor.gzq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.SelectCaseEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class CaseSelectAdapter extends BaseAdapter{
	private Context context;
	private List<SelectCaseEntity> cases;
	private String checkedId;//该变量用于标记选中的项目id
	
	public CaseSelectAdapter(Context context, List<SelectCaseEntity> cases, String checkedId){
		this.context = context;
		this.cases = cases;
		this.checkedId = checkedId;
	}
	
	@Override
	public int getCount() {
		return cases == null ? 0 : cases.size();
	}

	@Override
	public Object getItem(int position) {
		return cases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so the checkbox and image visibility start from
		// the layout each time and only the matching row gets ticked.
		View view = LayoutInflater.from(context).inflate(R.layout.listview_select_case_item, null);
		
		ImageView imageOne = ViewFinder.findView(view, R.id.listview_select_case_item_image_one_iv);
		ImageView imageTwo = ViewFinder.findView(view, R.id.listview_select_case_item_image_two_iv);
		ImageView imageThree = ViewFinder.findView(view, R.id.listview_select_case_item_image_three_iv);
		TextView title = ViewFinder.findView(view, R.id.listview_select_case_item_title_tv);
		final CheckBox checker = ViewFinder.findView(view, R.id.listview_select_case_item_cb);
		
		if(cases != null && !cases.isEmpty()){
			if(cases.get(position) != null){
				if(checkedId.equals(cases.get(position).getId())){
					checker.setChecked(true);
				}
				
				if(!StringUtils.isEmpty(cases.get(position).getName())){
					title.setText(cases.get(position).getName().trim());
				}
				
				if(cases.get(position).getPics() != null && !cases.get(position).getPics().isEmpty()){
					// Only the first three pictures are used. A list of five fills all three
					// views, two fill the first two, and one fills only the first; views for
					// missing pictures stay as the layout defines them.
					if(cases.get(position).getPics().size() > 2){
						imageOne.setVisibility(View.VISIBLE);
						imageTwo.setVisibility(View.VISIBLE);
						imageThree.setVisibility(View.VISIBLE);
						
						// Glide loads each picture asynchronously, showing the gray drawable while
						// loading and on failure; dontAnimate skips the fade-in.
						com.bumptech.glide.Glide.with(context).load(cases.get(position).getPics().get(0)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageOne);
						com.bumptech.glide.Glide.with(context).load(cases.get(position).getPics().get(1)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageTwo);
						com.bumptech.glide.Glide.with(context).load(cases.get(position).getPics().get(2)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageThree);
					}else if(cases.get(position).getPics().size() == 2){
						imageOne.setVisibility(View.VISIBLE);
						imageTwo.setVisibility(View.VISIBLE);
						
						com.bumptech.glide.Glide.with(context).load(cases.get(position).getPics().get(0)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageOne);
						com.bumptech.glide.Glide.with(context).load(cases.get(position).getPics().get(1)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageTwo);
					}else if(cases.get(position).getPics().size() == 1){
						imageOne.setVisibility(View.VISIBLE);
						
						com.bumptech.glide.Glide.with(context).load(cases.get(position).getPics().get(0)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imageOne);
					}
				}
			}
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a checked row unticks it, and clears checkedId if it held this row's id.
				// Tapping an unchecked row picks it only when nothing is picked; otherwise a toast
				// says only one may be chosen. Example: pick A, then tap B (toast, B stays
				// unchecked), tap A (cleared), tap B (B is picked).
				if(checker.isChecked()){
					if(checkedId.equals(cases.get(position).getId())){
						checkedId = "";
					}
					checker.setChecked(false);
				}else{
					if(StringUtils.isEmpty(checkedId)){
						checkedId = cases.get(position).getId();
						checker.setChecked(true);
					}else{
						ToastUtil.showCentered("只能选择一个哦");
					}
				}
			}
		});
		
		return view;
	}

	/**
	 * Returns the case id stored at this moment, or an empty string after the user cleared the
	 * pick.
	 */
	public String getCheckedId() {
		return checkedId;
	}
}
