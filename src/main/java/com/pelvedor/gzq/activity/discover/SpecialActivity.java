/*
 * Shows one goods item named by the "id" extra and lets the user set a quantity, a delivery
 * address and a payment channel, then creates an order and hands the returned charge to
 * PaymentActivity. onCreate binds the views and starts loadGoodsDetail, whose callback fills in
 * the price, stock and default address. The quantity buttons and the text watcher only recompute
 * the total once price is non-null. Paying runs submitOrder, which stores the returned oid in
 * orderId; onActivityResult then reads the payment result for request code 1 and reports it
 * through updateOrderState, while request code 101 brings back an address edited in
 * AddressActivity.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.DialogCallback;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.ClearEditText;
import com.pelvedor.gzq.entity.AddressEntity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.ChangeInfo;
import com.pelvedor.gzq.entity.SpecialEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pingplusplus.android.PaymentActivity;

import retrofit2.Call;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 改装精品
 *
 * */

public class SpecialActivity extends BaseActivity implements View.OnClickListener{

    //基本
    private ImageView backIv;
    private TextView consigneeTv;
    private TextView addressTv;
    private TextView noAddressTv;
    private LinearLayout addressLayout;
    private ImageView addressIv;
    private ImageView shopIv;
    private TextView shopTitleTv;
    private TextView carTypeTv;
    private TextView carBrandTv;
    private TextView oldPriceTv;
    private TextView salePriceTv;
    private TextView totalPriceTv;
    private CheckBox wxCheckBox;
    private CheckBox zfbCheckBox;
    private TextView payTv;
    private ImageView subtractIv;
    private EditText numEt;
    private ImageView addIv;

    //其他
    private String goodsId="";
    /**
     * Upper bound for the quantity, taken from the goods detail's count; the add button and the
     * text watcher clamp the quantity field to it.
     */
    private int stock=0;
    /**
     * Formats every displayed amount with two decimals, e.g. a unit price of 12.5 times 3 shows as
     * 37.50.
     */
    private DecimalFormat priceFormat=new DecimalFormat("0.00");
    /**
     * Null until the detail response supplies a price; the add and subtract handlers and the text
     * watcher do nothing while it is null.
     */
    private Double price; //商品单价
    /**
     * Its text is sent unchanged as the realPrice argument of submitOrder.
     */
    private ClearEditText priceEt;
    /**
     * Filled from the detail response or from the AddressActivity result; paying is refused while
     * it is null, and it is passed to AddressActivity so the current choice can be edited.
     */
    private AddressEntity selectedAddress; //地址


    private String payType="wx";  //默认微信支付
    /**
     * Set from the oid of the order-creation response; the payment result is reported for this id
     * and the order screen opens with it.
     */
    private String orderId=""; //订单Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        initViews();
        // Runs after initViews because the detail callback writes straight into the bound views.
        loadGoods();
    }

    //为activity加载数据
    private void loadGoods() {

        // Nothing is requested when the "id" extra is missing or empty, so price stays null and
        // the quantity controls stay inert.
        if(getIntent().hasExtra("id") && !StringUtils.isEmpty(getIntent().getStringExtra("id"))){
            goodsId=getIntent().getStringExtra("id");
            loadGoodsDetail(goodsId);
        }
    }

    //控件
    private void initViews() {

        backIv=(ImageView)findViewById(R.id.special_back_iv);
        consigneeTv=(TextView)findViewById(R.id.special_consignee_tv);
        addressTv=(TextView)findViewById(R.id.special_address_tv);
        noAddressTv=(TextView)findViewById(R.id.special_no_address_tv);
        addressLayout=(LinearLayout)findViewById(R.id.special_address_ll);
        addressIv=(ImageView)findViewById(R.id.special_right_address_iv);
        shopIv=(ImageView)findViewById(R.id.special_shop_iv);
        shopTitleTv=(TextView)findViewById(R.id.special_shop_title_tv);
        carTypeTv=(TextView)findViewById(R.id.special_shop_cartype_tv);
        carBrandTv=(TextView)findViewById(R.id.special_shop_carbrand_tv);
        oldPriceTv=(TextView)findViewById(R.id.special_shop_oldsale_tv);
        salePriceTv=(TextView)findViewById(R.id.special_shop_sale_tv);
        priceEt = (ClearEditText) findViewById(R.id.special_shop_price_et);
        totalPriceTv=(TextView)findViewById(R.id.special_shop_bottom_price_tv);
        wxCheckBox=(CheckBox)findViewById(R.id.special_shop_wx_cb);
        zfbCheckBox=(CheckBox)findViewById(R.id.special_shop_zfb_cb);
        payTv=(TextView)findViewById(R.id.special_shop_pay_tv);
        numEt=(EditText)findViewById(R.id.special_num_et);
        subtractIv=(ImageView)findViewById(R.id.special_num_subtract_iv);
        addIv=(ImageView)findViewById(R.id.special_num_add_iv);

        backIv.setOnClickListener(this);
        addressIv.setOnClickListener(this);
        payTv.setOnClickListener(this);
        subtractIv.setOnClickListener(this);
        addIv.setOnClickListener(this);
        wxCheckBox.setOnClickListener(this);
        zfbCheckBox.setOnClickListener(this);
        numEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clamps typed quantities: with stock 5, typing 8 shows a toast and rewrites the
                // field to 5 with a total of price times 5; typing 0 while stock is above 0
                // becomes 1. Each setText re-enters this watcher, which then takes the last branch
                // and recomputes the same total.
                if(!StringUtils.isEmpty(numEt.getText().toString()) && price!=null){

                    if(Integer.parseInt(numEt.getText().toString())>stock){
                        ToastUtil.showCentered("该商品只剩"+stock+"件库存");
                        numEt.setText(""+stock);

                        totalPriceTv.setText("总价:\u00a5"+priceFormat.format(price*stock));

                    }else if(Integer.parseInt(numEt.getText().toString())<1 && stock>0){
                        numEt.setText("1");

                        totalPriceTv.setText("总价:\u00a5"+priceFormat.format(price*1.0));

                    }else{

                        totalPriceTv.setText("总价:\u00a5"+priceFormat.format(price*Integer.parseInt(numEt.getText().toString())));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    //监听点击事件
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.special_back_iv:
                finish();
                break;

            case R.id.special_right_address_iv:
                // The current address, if any, and the current order id are passed along; the
                // chosen address comes back in onActivityResult under request code 101.
                Intent addressIntent=new Intent(this,AddressActivity.class);
                if(selectedAddress!=null){
                    addressIntent.putExtra("addressEntity",selectedAddress);
                }
                addressIntent.putExtra("oid",orderId);
                startActivityForResult(addressIntent,101);
                break;

            case R.id.special_num_subtract_iv: //减1
                if(price==null){
                    break;
                }
                // Decrements only while the value is above 1; an empty field or a value of 1 or
                // less is reset to 1 with the unit price as the total, so this button never takes
                // the quantity below 1.
                if(!StringUtils.isEmpty(numEt.getText().toString()) && Integer.parseInt(numEt.getText().toString())>1){
                    numEt.setText(""+(Integer.parseInt(numEt.getText().toString())-1));

                    totalPriceTv.setText("总价:\u00a5"+priceFormat.format(price*Integer.parseInt(numEt.getText().toString())));

                }else{

                    totalPriceTv.setText("总价:\u00a5"+priceFormat.format(price*1.0));

                    numEt.setText("1");
                }

                break;

            case R.id.special_num_add_iv: //加1
                if(price==null){
                    break;
                }
                // An empty field becomes 1 and the watcher sets the total; a value at or above
                // stock is pinned to stock with a toast, e.g. stock 3 and field 3 stays 3;
                // otherwise the value goes up by one.
                if(StringUtils.isEmpty(numEt.getText().toString())){
                    numEt.setText("1");
                }else if(Integer.parseInt(numEt.getText().toString())>=stock){
                    numEt.setText(""+stock);

                    totalPriceTv.setText("总价:\u00a5"+priceFormat.format(price*stock));

                    ToastUtil.showCentered("该商品只剩"+stock+"件库存");

                }else{
                    numEt.setText(""+(Integer.parseInt(numEt.getText().toString())+1));

                    totalPriceTv.setText("总价:\u00a5"+priceFormat.format(price*Integer.parseInt(numEt.getText().toString())));
                }
                break;

            case R.id.special_shop_wx_cb:
                // Sent as pay_type; the two checkbox clicks switch it between "wx" and "alipay"
                // and keep exactly one box checked.
                payType="wx";
                wxCheckBox.setChecked(true);
                zfbCheckBox.setChecked(false);
                break;

            case R.id.special_shop_zfb_cb:
                payType="alipay";
                zfbCheckBox.setChecked(true);
                wxCheckBox.setChecked(false);
                break;

            case R.id.special_shop_pay_tv:

                // When no user is signed in, checkLogin opens LoginActivity and nothing is
                // submitted.
                if(checkLogin()){
                    if(selectedAddress==null){
                        ToastUtil.showCentered("请完善您的收货地址");
                        return;
                    }

                    if(StringUtils.isEmpty(numEt.getText().toString())){
                        ToastUtil.showCentered("请输入购买数量");
                        return;
                    }

                    // aid stays empty when the address has no id; the address fields are sent in
                    // full either way, with is_alterADdr fixed to "true".
                    String aid="";
                    if(!StringUtils.isEmpty(selectedAddress.getAid())){
                        aid=selectedAddress.getAid();
                    }
                    // Cleared before each submission, so orderId only holds an id returned by this
                    // submission's response.
                    orderId="";
                    submitOrder(goodsId,numEt.getText().toString(),payType,aid,"true",selectedAddress.getUsername(),selectedAddress.getMobile(),selectedAddress.getArea(),
                    selectedAddress.getAddress(),selectedAddress.getPostcode(),priceEt.getText().toString());
                }
                break;
        }
    }

    /**
     * Returns whether a user is signed in, opening LoginActivity as a side effect when not.
     */
    private  boolean checkLogin(){

        if(MyApplication.getCurrentUser()==null){
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }else {
            return true;
        }
    }
    //获取商品详情
    private void loadGoodsDetail(String goodsId){
        // The callback casts the parsed body to SpecialEntity and acts only on state "1", which
        // fills the screen, or "0", which shows the server message; failures are ignored.
        ApiClient.getInstance().getRetrofit().create(ApiService.class).getOrder(goodsId)
                .enqueue(new JsonCallback(SpecialActivity.this,true,true) {
                    @Override
                    public void onResponse(Object response, int code, String message) {
                        handleResponse((SpecialEntity) response, code, message);
                    }

                    public void handleResponse(SpecialEntity response, int code, String message) {

                        if(response!=null && !StringUtils.isEmpty(response.getState())){
                            if(response.getState().trim().equals("1")){

                                if(response.getData()!=null){

                                    // A default address from the server becomes selectedAddress
                                    // and is shown as "name mobile" and "area address", each part
                                    // only when it is non-empty.
                                    if(response.getData().getAddress()!=null){
                                        selectedAddress=response.getData().getAddress();
                                        addressLayout.setVisibility(View.VISIBLE);
                                        noAddressTv.setVisibility(View.GONE);

                                        if(!StringUtils.isEmpty(response.getData().getAddress().getUsername())){
                                            consigneeTv.setText(response.getData().getAddress().getUsername());
                                        }
                                        if(!StringUtils.isEmpty(response.getData().getAddress().getMobile())){
                                            consigneeTv.setText(consigneeTv.getText().toString()+" "+response.getData().getAddress().getMobile());
                                        }

                                        if(!StringUtils.isEmpty(response.getData().getAddress().getAreaName())){
                                            addressTv.setText(response.getData().getAddress().getAreaName());
                                        }
                                        if(!StringUtils.isEmpty(response.getData().getAddress().getAddress())){
                                            addressTv.setText(addressTv.getText().toString()+" "+response.getData().getAddress().getAddress());
                                        }

                                    }

                                    if(!StringUtils.isEmpty(response.getData().getName())){
                                        shopTitleTv.setText(response.getData().getName());
                                    }

                                    if(!StringUtils.isEmpty(response.getData().getPrice())){
                                        // The first total multiplies the unit price by the number
                                        // currently in the quantity field, so that field must hold
                                        // an integer here; e.g. price 99.9 and quantity 1 shows
                                        // 99.90.
                                        price=Double.parseDouble(response.getData().getPrice());
                                        String total=priceFormat.format(price*Integer.parseInt(numEt.getText().toString()));
                                        salePriceTv.setText("\u00a5"+priceFormat.format(price));
                                        totalPriceTv.setText("总价:\u00a5"+total);
                                    }


                                    if(!StringUtils.isEmpty(response.getData().getModify())){ //改装品牌
                                        carBrandTv.setText("改装品牌："+response.getData().getModify());
                                    }else{
                                        carBrandTv.setText("改装品牌："); //改装品牌
                                    }

                                    if(!StringUtils.isEmpty(response.getData().getCar())){ //适用车型
                                        carTypeTv.setText("适用车型："+response.getData().getCar());
                                    }else{
                                        carTypeTv.setText("适用车型："); //适用车型
                                    }

                                    if(!StringUtils.isEmpty(response.getData().getOriginalPrice())){
                                        oldPriceTv.setText("\u00a5"+response.getData().getOriginalPrice());
                                    }

                                    // Stock is set after price in this callback, so the stock
                                    // limit only takes effect once the whole detail has been
                                    // applied.
                                    stock=response.getData().getCount();
                                    if(!StringUtils.isEmpty(response.getData().getPic())){
                                        Glide.with(SpecialActivity.this).load(response.getData().getPic())
                                                .placeholder(R.drawable.gray).fitCenter().error(R.drawable.gray).into(shopIv);
                                    }
                                }

                            }else if(response.getState().trim().equals("0")){
                                if(!StringUtils.isEmpty(response.getMessage())){
                                    ToastUtil.showCentered(response.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onResponseFail(Call call, Throwable throwable) {

                    }
                });
    }

    /**
     * 生成订单
     * @prarm  gid  商品Id
     * @param   quantity   购买数量
     * @param   pay_type   支付类型（默认微信支付，alipay支付宝支付）
     * @param   aid        地址Id
     * @param   is_alterADdr  是否修改默认地址 true：修改  false:不修改
     * @param   username    姓名
     * @param   mobile     电话
     * @param   area       区域信息  110103
     * @param   address    详细地址
     * @param   postcode   邮编
     *
     * */
    private void submitOrder(String gid,String quantity,String pay_type,String aid,
                             String is_alterADdr,String username,String mobile,String area,
                             String address,String postcode,String realPrice){

        // Order creation uses the secure client instance and returns raw JSON text, which is
        // parsed twice: into ChangeInfo for the state, message and oid, and as a JSONObject to
        // pull out the charge.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).createServiceOrder(gid,quantity,pay_type,aid,is_alterADdr,
                username,mobile,area,address,postcode,realPrice).enqueue(new DialogCallback<String>() {
            @Override
            public void onSuccess(String response, int code,String message) {

                if(!StringUtils.isEmpty(response)){
                    ChangeInfo changeInfo=new Gson().fromJson(response,ChangeInfo.class);
                    if(changeInfo!=null){
                        // State "0" means the order was rejected and only its message is shown;
                        // any other state goes on to payment.
                        if(changeInfo.getState().equals("0")){ //没通过
                            ToastUtil.showCentered(""+changeInfo.getMessage());
                        }else{

                            if(!StringUtils.isEmpty(changeInfo.getOid())){
                                orderId=changeInfo.getOid();
                            }

                            try {
                                JSONObject jObj=new JSONObject(response);
                                // Without a "charge" key no payment screen opens; with one, its
                                // JSON text goes to PaymentActivity, and the outcome returns under
                                // request code 1.
                                if(jObj.has("charge")) {
                                    JSONObject charge = jObj.getJSONObject("charge");
                                    Intent intent = new Intent(SpecialActivity.this, PaymentActivity.class);
                                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge.toString());

                                    SpecialActivity.this.startActivityForResult(intent, 1);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

            @Override
            public void onResponseFail(Call<String> call, Throwable throwable) {

            }
        });
    }




    //设置修改地址回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An address edit counts only when AddressActivity returns result code 102 with data; the
        // returned entity replaces selectedAddress and the header is redrawn the same way as in
        // the detail callback.
        super.onActivityResult(requestCode, resultCode, data);

        //修改默认地址
        if(requestCode==101 && resultCode==102 && data!=null){
            selectedAddress=(AddressEntity)data.getSerializableExtra("addressEntity");
            if(selectedAddress!=null){
                addressLayout.setVisibility(View.VISIBLE);
                noAddressTv.setVisibility(View.GONE);

                if(!StringUtils.isEmpty(selectedAddress.getUsername())){
                    consigneeTv.setText(selectedAddress.getUsername());
                }
                if(!StringUtils.isEmpty(selectedAddress.getMobile())){
                    consigneeTv.setText(consigneeTv.getText()+" "+selectedAddress.getMobile());
                }

                if(!StringUtils.isEmpty(selectedAddress.getAreaName())){
                    addressTv.setText(selectedAddress.getAreaName());
                }
                if(!StringUtils.isEmpty(selectedAddress.getAddress())){
                    addressTv.setText(addressTv.getText()+" "+selectedAddress.getAddress());
                }
            }
        }

        //支付回调
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                String result = data.getExtras().getString("pay_result");
                /** 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
                if(!StringUtils.isEmpty(result)){
                    // Only "success" and "fail" are reported to the server, as pay state "1" and
                    // "0"; success also opens OrderStateActivity for orderId and closes this
                    // screen, while "cancel" and "invalid" only show a toast.
                    if(result.trim().equals("success")){
                        updateOrderState(orderId,"1");
                        ToastUtil.showCentered("支付成功");

                        //跳转到订单
                        Intent orderIntent=new Intent(this,OrderStateActivity.class);
                        orderIntent.putExtra("oid",orderId);
                        startActivity(orderIntent);
                        finish();

                    }else if(result.trim().equals("fail")){
                        updateOrderState(orderId,"0");
                        ToastUtil.showCentered("支付失败");
                    }else if(result.trim().equals("cancel")){
                        ToastUtil.showCentered("您已取消支付");
                    }else if(result.trim().equals("invalid")){
                        ToastUtil.showCentered("支付插件未安装");
                    }
                }
            }
        }
    }

    //改变订单支付状态
    private void updateOrderState(String oid,String payState){
        // Sends the pay state for the given order; both the response and any failure are ignored.
        ApiClient.getInstance().getRetrofit().create(ApiService.class).paySuccessed(oid,payState)
                .enqueue(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int code, String message) {
                        handleResponse((BaseEntity) response, code, message);
                    }

                    public void handleResponse(BaseEntity response, int code, String message) {


                    }

                    @Override
                    public void onResponseFail(Call call, Throwable throwable) {

                    }
                });
    }

}
