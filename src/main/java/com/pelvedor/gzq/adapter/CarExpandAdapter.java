/*
 * Shows sorted car brands, each with a letter header, an optional selector ring and logo, a name,
 * and a nested model list shown while the brand is expanded. Tapping the selector toggles the
 * brand and sets all its models to match, with at most five brands selected at once. Tapping a
 * model toggles it, and the brand becomes selected exactly when at least one of its models is.
 * Tapping the brand row toggles expansion. Every handler changes the Car or CarModel objects
 * directly and calls notifyDataSetChanged, so the next getView pass shows the new state.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.Car;
import com.pelvedor.gzq.entity.CarModel;
import com.pelvedor.gzq.entity.SortMemberBean;
import com.pelvedor.gzq.utils.ToastUtil;

import java.util.List;

/**
 * 带车型车型扩展数据
 */
public class CarExpandAdapter extends BaseSectionAdapter<Car> {

    public static final int MODE_ICON = 1;//有icon
    public static final int MODE_PLAIN = 2;//无icon

    /**
     * Fixed at construction and applied only when a row is inflated; recycled rows keep the
     * visibility they got then.
     */
    private boolean showSelector;
    private int displayMode;

    public CarExpandAdapter(Context mContext, List<Car> items ,boolean showSelector, int displayMode) {
        super(mContext, items);
        this.showSelector = showSelector;
        this.displayMode  = displayMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortMemberBean mContent = items.get(position);
        CarModelViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new CarModelViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_group_car_and_model_item, null);
            viewHolder.itemLayout  = (LinearLayout) convertView.findViewById(R.id.car_item);
            viewHolder.modelList   = (ScrollableListView) convertView.findViewById(R.id.model_list);
            viewHolder.letterView  = (TextView) convertView.findViewById(R.id.car_letter);
            viewHolder.selectorView= (ImageView) convertView.findViewById(R.id.car_selector);
            viewHolder.iconView    = (ImageView) convertView.findViewById(R.id.car_icon);
            viewHolder.nameView    = (TextView) convertView.findViewById(R.id.car_name);
            if(!showSelector){ // 如果不需要选择,则隐藏selector
                viewHolder.selectorView.setVisibility(View.GONE);
            }else{
                viewHolder.selectorView.setVisibility(View.VISIBLE);
            }
            if(displayMode == MODE_ICON){
                viewHolder.iconView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.iconView.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CarModelViewHolder) convertView.getTag();
        }
        // A header shows only on the first row of a letter group, found the same way as in the
        // other section adapters.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.letterView.setVisibility(View.VISIBLE);
            viewHolder.letterView.setText(mContent.getSortLetters());
        } else {
            viewHolder.letterView.setVisibility(View.GONE);
        }

        final Car carItem = items.get(position);
        if (carItem.getSelected()) {
            viewHolder.selectorView.setImageResource(R.drawable.ring_pressed);
        } else {
            viewHolder.selectorView.setImageResource(R.drawable.ring_normal);
        }
        viewHolder.selectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five-brand limit is checked only when selecting; deselecting always goes
                // through.
                boolean sel = false;
                if(!carItem.getSelected()){
                    int existSize = 0;
                    for(Car car : items){
                        if(car.getSelected()){
                            existSize++;
                        }
                    }
                    // 5 or more blocks. The count is taken only when selecting, over all items in
                    // this adapter.
                    if(existSize >= 5){ // 如果已选中5个,则不允许再选了
                        ToastUtil.show("最多可选5个品牌");
                        return;
                    }
                }
                // The toggle cascades to every model of the brand, so deselecting a brand also
                // clears all its models.
                sel = !carItem.getSelected();
                carItem.setSelected(sel);
                List<CarModel> carModels = carItem.getModelList();
                for(CarModel model : carModels){
                    model.setSelected(carItem.getSelected());
                }
                CarExpandAdapter.this.notifyDataSetChanged();
            }
        });

        // The logo is loaded only in MODE_ICON; in MODE_PLAIN the icon view is gone.
        if(displayMode == MODE_ICON)
            com.bumptech.glide.Glide.with(MyApplication.getInstance()).load(carItem.getLogo()).placeholder(R.drawable.gray).dontAnimate()
                    .error(R.drawable.gray).into(viewHolder.iconView);
        viewHolder.nameView.setText(carItem.getName());

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the expand flag flips; the redraw then shows or hides modelList below.
                carItem.setExpand(!carItem.isExpand());
                CarExpandAdapter.this.notifyDataSetChanged();
            }
        });
        // A new model adapter is built on every getView call. The context is cast to Activity, so
        // this adapter must be given an Activity context or the cast throws.
        CarModelAdapter modelAdapter = new CarModelAdapter((Activity)context);
        modelAdapter.setItems(carItem.getModelList());
        viewHolder.modelList.setAdapter(modelAdapter);
        if(carItem.isExpand()){
            viewHolder.modelList.setVisibility(View.VISIBLE);
        }else{
            viewHolder.modelList.setVisibility(View.GONE);
        }
        viewHolder.modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // pos indexes this brand's model list. With three models and one selected, the
                    // brand is selected; unselecting that model leaves none, so the brand becomes
                    // unselected.
                    CarModel carModel = carItem.getModelList().get(pos);
                    carModel.setSelected(!carModel.getSelected());
                    List<CarModel> carModels = carItem.getModelList();
                    boolean sel = false;
                    for(CarModel model : carModels){
                        if(model.getSelected())
                            sel = true;
                    }
                    carItem.setSelected(sel);
                CarExpandAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the first char's code, for example 'C' gives 67; an empty sort string
        // throws.
        return items.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first item whose uppercased first char matches, or -1.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    final static class CarModelViewHolder {
        LinearLayout itemLayout;
        ScrollableListView modelList;
        TextView letterView;
        ImageView selectorView;
        ImageView iconView;
        TextView nameView;
    }
}
