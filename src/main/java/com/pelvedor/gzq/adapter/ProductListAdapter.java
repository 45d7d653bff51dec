/*
 * Fills each row of a product list with a CaseProductEntity's photo, name, delivery address, price
 * and first vehicle model. getView inflates a new row for every position and writes each field
 * only when its source text is non-empty. Missing data therefore leaves the layout's default text
 * in that view. Glide loads the photo with a gray placeholder and error image.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.CaseProductEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class ProductListAdapter extends BaseAdapter{
    private Context context;
    private List<CaseProductEntity> products;
    public ProductListAdapter(Context context,List<CaseProductEntity> products){
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products==null?0:products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Because the row is freshly inflated, a skipped field never shows data left over from
        // another product.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_product_list_item,null);
        ImageView photo = ViewFinder.findView(view,R.id.dialog_product_photo_iv);
        TextView title = ViewFinder.findView(view,R.id.dialog_product_title_tv);
        TextView address = ViewFinder.findView(view,R.id.dialog_product_address_tv);
        TextView price = ViewFinder.findView(view,R.id.dialog_product_sale_tv);
        TextView model = ViewFinder.findView(view,R.id.dialog_product_type_tv);

        // These checks guard the whole binding: a null entry yields a row that shows only the
        // layout defaults.
        if(products!=null&&!products.isEmpty()){
            if(products.get(i)!=null){
                // With an empty picture no load starts, and the image view keeps its layout
                // default.
                if(!StringUtils.isEmpty(products.get(i).picture)){
                    com.bumptech.glide.Glide.with(context).load(products.get(i).picture).placeholder(R.drawable.gray).dontAnimate()
                            .error(R.drawable.gray).into(photo);
                }
                if(!StringUtils.isEmpty(products.get(i).name)){
                    // The name is trimmed, so "  X1  " shows as "X1".
                    title.setText(products.get(i).name.trim());
                }
                if(!StringUtils.isEmpty(products.get(i).delyaddress)){
                    // The view named address holds the address, for example "所在地:" followed by
                    // the trimmed delyaddress.
                    address.setText("所在地:"+products.get(i).delyaddress.trim());
                }
                if(!StringUtils.isEmpty(products.get(i).price)){
                    // The view named price holds the price, so "12.5" shows as "12.5元".
                    price.setText(products.get(i).price.trim()+"元");
                }
                // Only the first model is shown, and only when both its name and sname are
                // non-empty. For example, name "X1" with sname "S" reads "车型:X1 S". A missing or
                // incomplete first model leaves the model view at its default even if later models
                // exist.
                if (products.get(i).models != null && !products.get(i).models.isEmpty() && products.get(i).models.get(0) != null) {
                    if (!StringUtils.isEmpty(products.get(i).models.get(0).name) && !StringUtils.isEmpty(products.get(i).models.get(0).sname)) {
                        model.setText("车型:" + products.get(i).models.get(0).name.trim() + " " + products.get(i).models.get(0).sname.trim());
                    }
                }
            }
        }


        return view;
    }
}
