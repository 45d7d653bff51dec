/*
 * Shows one ticket, fetched by the "id" intent extra. The screen holds its title, its code with a
 * QR image, a header image, the address, the times, HTML notes in a WebView and a colored
 * reminder. onCreate binds the views through initViews before loadTicket, because the response
 * handler writes into them. The handler fills only the fields that are non-empty, so any other
 * view keeps its layout content. It also stores latitude, longitude and address, which onClick
 * reads later to hand the location to a map app through a geo: URI.
 */
package com.pelvedor.gzq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.entity.TicketEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;
import com.mining.app.zxing.encoding.EncodingHandler;

import retrofit2.Call;

import java.io.File;
import java.nio.charset.Charset;

public class TicketActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText,codeText,addressText,notesText,timeText,startTimeText,reminderText;
    private ImageView expoHeadImage,qrImage,backImage;
    private WebView notesWebView;
    /**
     * Empty until the response supplies values; without them the tap builds "geo:,?q=" followed by
     * whatever address holds.
     */
    public String latitude = "";
    public String longitude = "";
    public String address = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        initViews();
        loadTicket();
    }
    private void initViews() {
        titleText = (TextView) findViewById(R.id.ticket_title_tv);
        expoHeadImage = (ImageView) findViewById(R.id.refit_expo_head_iv);
        qrImage = (ImageView) findViewById(R.id.ticket_qr_iv);
        codeText = (TextView) findViewById(R.id.ticket_code_tv);
        addressText = (TextView) findViewById(R.id.ticket_address_tv);
        notesText = (TextView) findViewById(R.id.ticket_notes_tv);
        timeText = (TextView) findViewById(R.id.ticket_time_tv);
          startTimeText = (TextView) findViewById(R.id.ticket_start_time_tv);
         notesWebView = (WebView) findViewById(R.id.ticket_notes_list_wb);
         backImage = (ImageView) findViewById(R.id.ticket_back_iv);
          reminderText = (TextView) findViewById(R.id.ticket_reminder_tv);
        notesWebView.getSettings().setJavaScriptEnabled(true);
        addressText.setOnClickListener(this);
         backImage.setOnClickListener(this);
      }
    @Override
     public void onClick(View view) {
         switch (view.getId()) {
             case R.id.ticket_back_iv:
                  finish();
                break;
            case R.id.ticket_address_tv:
                // 交给系统地图应用显示该地址
                Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q="+Uri.encode(address));
                 Intent map = new Intent(Intent.ACTION_VIEW, uri);
                  startActivity(map);
                  break;
        }
      }
    private boolean isPackageInstalled( String pkgName) {
        return new File("/data/data/" + pkgName).exists();
    }
    private void loadTicket() {
         // Without an "id" extra no request is made and the views keep their layout content.
         if (getIntent().hasExtra("id")) {
            ApiClient.getSecureInstance().getRetrofit()
                   .create(ApiService.class)
                  .getTicket(getIntent().getStringExtra("id"))
                 .enqueue(new JsonCallback(this, true, true) {
                     @Override
                     public void onResponse(Object response, int code, String message) {
                         handleResponse((TicketEntity)response,code,message);
                     }
                    public void handleResponse(TicketEntity response, int code, String message) {
                        if (!StringUtils.isEmpty(response.name)) {
                            titleText.setText(response.name);
                         }
                        if (!StringUtils.isEmpty(response.code)) {
                            codeText.setText(response.code);
                             try {
                                // The code is passed with 500 as the size argument; if encoding
                                // throws WriterException, the error is printed and the code text
                                // stays set.
                                qrImage.setImageBitmap(EncodingHandler.createQRCode(response.code, 500));
                             } catch (WriterException e) {
                                 e.printStackTrace();
                            }
                        }
                         if (!StringUtils.isEmpty(response.imgurl)) {
                             // The gray drawable is shown both while the image loads and when
                             // loading fails.
                             Glide.with(TicketActivity.this).load(response.imgurl).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(expoHeadImage);
                        }
                          if (!StringUtils.isEmpty(response.lat)) {
                             latitude = response.lat;
                          }
                          if (!StringUtils.isEmpty(response.lng)) {
                              longitude = response.lng;
                         }
                          if (!StringUtils.isEmpty(response.address)) {
                             addressText.setText(response.address);
                              address = response.address;
                          }
                        if (!StringUtils.isEmpty(response.extime)) {
                            timeText.setText(response.extime);
                        }
                         if (!StringUtils.isEmpty(response.usedate)) {
                            startTimeText.setText(response.usedate);
                          }
                        if (!StringUtils.isEmpty(response.note)) {
                             // The note is sent as Base64 of its UTF-8 bytes with the "base64"
                             // encoding, so non-ASCII HTML reaches the WebView intact.
                             notesWebView.loadData(Base64.encodeToString(response.note.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html;charset=UTF-8", "base64");
                         }
                         if (!StringUtils.isEmpty(response.reminder)) {
                             SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("温馨提示:" + response.reminder.trim());
                             //设置字体颜色
                              spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#018be6")), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                             reminderText.setText(spannableStringBuilder);
                         }
                     }
                    @Override
                    public void onResponseFail(Call call, Throwable cause) {

                     }
                 });
        }
     }
 }
