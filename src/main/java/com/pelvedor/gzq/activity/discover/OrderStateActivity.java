/*
 * Shows one shop order's details and lets the signed-in user act on it: change the delivery
 * address, confirm receipt, or send a refund or return reason. onCreate binds the views, then
 * reads the "oid" extra and fetches the order. The fetch callback fills the views and picks, from
 * the order's status code, which action buttons appear. Every action first passes checkLogin.
 * Confirming receipt and submitting a reason both fetch the order again afterwards, so the screen
 * redraws from the server's new state. orderId, addressEntity and refundReason are fields shared
 * by the click handlers, the network callbacks and the reason dialog.
 */
package com.pelvedor.gzq.activity.discover;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.AddressEntity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.OrderInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;

import retrofit2.Call;

import java.text.DecimalFormat;

/**
 * 订单详情
 */
public class OrderStateActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backImageView;// 返回
	private TextView consigneeTextView;// 收货人
	private TextView addressTextView;// 收货人地址
	private TextView noAddressTextView;// 没有地址
	private TextView titleTextView;// 商品标题
	private TextView carTypeTextView;// 商品车型
	private TextView carBrandTextView;// 改装品牌
	private TextView originalPriceTextView;// 商品原价
	private TextView priceTextView;// 商品现价
	private TextView totalPriceTextView;// 商品总价
	private TextView companyTextView;// 物流公司
	private TextView companyNumberTextView;// 物流公司单号
	private TextView stateTextView;// 订单状态
	private TextView orderNumberTextView;// 订单编号
	private TextView countTextView;// 商品数量
	private TextView returnStateTextView;// 退款/退货状态
	private TextView leftTextView;// 申请退款/退货
	private TextView rightTextView;// 确认收货
	private TextView remarkTextView;// 收货人留言
	private LinearLayout addressLayout;// 收货人地址LinearLayout
	private LinearLayout companyLayout;// 物流公司
	private LinearLayout companyNumberLayout;// 物流公司单号
	private LinearLayout shopStateLayout;// 退款/退货操作栏
	private LinearLayout contentLayout;// 全部ll
	private ImageView editAddressImageView;// 修改地址
	private ImageView shopImageView;// 商品图片

	/**
	 * Set only in loadOrder. If no id arrived, the address screen still receives "" as its oid
	 * extra.
	 */
	private String orderId = "";
	private Double price;
	/**
	 * Shared by the three price fields so every price shows exactly two decimals.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00");
	/**
	 * Filled by the detail callback or by the address screen's result, and handed back to the
	 * address screen as its starting value on the next edit.
	 */
	private AddressEntity addressEntity;
	/**
	 * Created lazily on the first open and reused for later opens.
	 */
	private Dialog reportDialog;
	/**
	 * Prefix text of the chosen reason. Empty means no reason is picked, and the send button then
	 * refuses to submit.
	 */
	private String refundReason = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and initViews must finish before
		// loadOrder starts the request whose callback uses those views.
		setContentView(R.layout.activity_orderstate);
		initViews();
		loadOrder();
	}

	private void loadOrder() {
		// The order id must be present and non-empty, or nothing is loaded and orderId stays "".
		// Views are bound in initViews first because the detail callback writes into them.
		if (getIntent().hasExtra("oid")
				&& !StringUtils.isEmpty(getIntent().getStringExtra("oid"))) {
			orderId = getIntent().getStringExtra("oid");
			loadOrderDetail(orderId);
		}
	}

	private void initViews() {
		backImageView = (ImageView) findViewById(R.id.orderstate_back_iv);
		companyLayout = (LinearLayout) findViewById(R.id.orderstate_company_ll);
		companyNumberLayout = (LinearLayout) findViewById(R.id.orderstate_company_number_ll);
		orderNumberTextView = (TextView) findViewById(R.id.orderstate_order_number_tv);
		companyTextView = (TextView) findViewById(R.id.orderstate_company_tv);
		companyNumberTextView = (TextView) findViewById(R.id.orderstate_company_number_tv);
		stateTextView = (TextView) findViewById(R.id.orderstate_state_tv);
		countTextView = (TextView) findViewById(R.id.orderstate_shop_num_tv);
		consigneeTextView = (TextView) findViewById(R.id.orderstate_consignee_tv);
		addressTextView = (TextView) findViewById(R.id.orderstate_address_tv);
		noAddressTextView = (TextView) findViewById(R.id.orderstate_no_address_tv);
		addressLayout = (LinearLayout) findViewById(R.id.orderstate_address_ll);
		editAddressImageView = (ImageView) findViewById(R.id.orderstate_right_address_iv);
		shopImageView = (ImageView) findViewById(R.id.orderstate_shop_iv);
		titleTextView = (TextView) findViewById(R.id.orderstate_shop_title_tv);
		carTypeTextView = (TextView) findViewById(R.id.orderstate_shop_cartype_tv);
		carBrandTextView = (TextView) findViewById(R.id.orderstate_shop_carbrand_tv);
		originalPriceTextView = (TextView) findViewById(R.id.orderstate_shop_oldsale_tv);
		priceTextView = (TextView) findViewById(R.id.orderstate_shop_sale_tv);
		totalPriceTextView = (TextView) findViewById(R.id.orderstate_shop_price_tv);
		remarkTextView = (TextView) findViewById(R.id.orderstate_price_tv);
		returnStateTextView = (TextView) findViewById(R.id.orderstate_return_state_tv);
		leftTextView = (TextView) findViewById(R.id.orderstate_left_tv);
		rightTextView = (TextView) findViewById(R.id.orderstate_right_tv);
		shopStateLayout = (LinearLayout) findViewById(R.id.orderstate_shop_state_ll);
		contentLayout = (LinearLayout) findViewById(R.id.orderstate_ll);

		// The edit-address listener set here is replaced later by the detail callback, which keeps
		// or removes it depending on the order's addressModify flag.
		backImageView.setOnClickListener(this);
		editAddressImageView.setOnClickListener(this);
		leftTextView.setOnClickListener(this);
		rightTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The left and right buttons are told apart by the label the detail callback gave them, so
		// any label changed there must also be changed here.
		switch (v.getId()) {
		case R.id.orderstate_back_iv:
			finish();
			break;
		case R.id.orderstate_right_address_iv:
			if (checkLogin()) {
				Intent intent = new Intent(this, AddressActivity.class);
				if (addressEntity != null) {
					intent.putExtra("addressEntity", addressEntity);
				}
				intent.putExtra("oid", orderId);
				// Request code 101 is paired with result code 102 in onActivityResult; any other
				// result from that screen is ignored.
				startActivityForResult(intent, 101);
			}
			break;
		case R.id.orderstate_left_tv:
			if (checkLogin()) {
				// Both active labels open the same reason dialog. The in-progress labels "退款中" and
				// "退货中" match neither branch, so a tap on them does nothing.
				if (leftTextView.getText().toString().equals("申请退款")) {
					this.showReportDialog();
				} else if (leftTextView.getText().toString().equals("申请退货")) {
					this.showReportDialog();
				}
			}
			break;
		case R.id.orderstate_right_tv:
			if (checkLogin()) {
				// Only status 311 sets this label, so receipt can be confirmed only from that
				// state.
				if (rightTextView.getText().toString().equals("确认收货")) {
					this.confirmReceipt(orderId);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查是否登录，如果没登录返回false
	 */
	private boolean checkLogin() {
		// When no user is signed in, the login screen opens and the requested action is dropped;
		// it does not resume after login.
		if (MyApplication.getCurrentUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return false;
		}
		return true;
	}

	/**
	 * 获取订单详情
	 */
	private void loadOrderDetail(final String orderId) {
		// The order is fetched asynchronously. onResponse casts the returned data to OrderInfo and
		// hands it to bindOrderInfo, which runs on the callback.
		ApiClient.getInstance().getRetrofit().create(ApiService.class).getOrderInfo(orderId).enqueue(
				new JsonCallback(this, true, true) {
					@Override
					public void onResponse(Object data, int code,
							String message) {
						bindOrderInfo((OrderInfo) data, code, message);
					}

					// Failures are ignored, so the content layout stays as it was and no message
					// appears from this handler.
					@Override
					public void onResponseFail(Call call, Throwable t) {
					}

					public void bindOrderInfo(OrderInfo resultInfo, int code,
							String message) {
						// The content is made visible on every response, before any checks,
						// including a null result or a state other than "1".
						contentLayout.setVisibility(View.VISIBLE);
						if (resultInfo != null
								&& !StringUtils.isEmpty(resultInfo.getState())) {
							// State "1" fills the screen and state "0" shows the server message as
							// a toast. Any other state changes nothing except the visibility set
							// above.
							if (resultInfo.getState().trim().equals("1")) {
								if (resultInfo.getData() != null) {
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getStatusCode())) {
										// Status codes drive the action bar. 212 offers a refund,
										// 221 shows a refund in progress with a grey button, 311
										// offers a return plus confirm receipt, 321 shows a return
										// in progress, and any other code hides the bar. An empty
										// status code skips this block, so the bar keeps its
										// previous state.
										if (resultInfo.getData()
												.getStatusCode().trim()
												.equals("212")) {
											shopStateLayout.setVisibility(View.VISIBLE);
											returnStateTextView.setVisibility(View.GONE);
											leftTextView.setVisibility(View.VISIBLE);
											rightTextView.setVisibility(View.GONE);
											leftTextView.setText("申请退款");
											leftTextView.setBackgroundResource(R.drawable.shop_yellow_shape);
										} else if (resultInfo.getData()
												.getStatusCode().trim()
												.equals("221")) {
											shopStateLayout.setVisibility(View.VISIBLE);
											returnStateTextView.setVisibility(View.VISIBLE);
											leftTextView.setVisibility(View.VISIBLE);
											rightTextView.setVisibility(View.GONE);
											leftTextView.setText("退款中");
											returnStateTextView.setText("退款已受理");
											leftTextView.setBackgroundResource(R.drawable.shop_gay_shape);
										} else if (resultInfo.getData()
												.getStatusCode().trim()
												.equals("311")) {
											shopStateLayout.setVisibility(View.VISIBLE);
											returnStateTextView.setVisibility(View.GONE);
											leftTextView.setVisibility(View.VISIBLE);
											rightTextView.setVisibility(View.VISIBLE);
											leftTextView.setText("申请退货");
											rightTextView.setText("确认收货");
											leftTextView.setBackgroundResource(R.drawable.shop_yellow_shape);
										} else if (resultInfo.getData()
												.getStatusCode().trim()
												.equals("321")) {
											shopStateLayout.setVisibility(View.VISIBLE);
											returnStateTextView.setVisibility(View.VISIBLE);
											leftTextView.setVisibility(View.VISIBLE);
											rightTextView.setVisibility(View.GONE);
											leftTextView.setText("退货中");
											returnStateTextView.setText("退货已受理");
											leftTextView.setBackgroundResource(R.drawable.shop_gay_shape);
										} else {
											shopStateLayout.setVisibility(View.GONE);
										}
									}
									// Any addressModify value other than 1 removes the listener,
									// so tapping the edit icon then does nothing.
									if (resultInfo.getData().getAddressModify() == 1) {
										editAddressImageView.setOnClickListener(OrderStateActivity.this);
									} else {
										editAddressImageView.setOnClickListener(null);
									}
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getOrderNo())) {
										orderNumberTextView.setText(resultInfo.getData()
												.getOrderNo());
									}
									// The courier rows are only ever made visible, never hidden
									// here, so after a reload they stay shown even if the new data
									// has no courier.
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getEmsCompany())) {
										companyLayout.setVisibility(View.VISIBLE);
										companyTextView.setText(resultInfo.getData()
												.getEmsCompany());
									}
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getEmsNo())) {
										companyNumberLayout.setVisibility(View.VISIBLE);
										companyNumberTextView.setText(resultInfo.getData()
												.getEmsNo());
									}
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getStatusName())) {
										stateTextView.setText(resultInfo.getData()
												.getStatusName());
									}
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getName())) {
										titleTextView.setText(resultInfo.getData()
												.getName());
									}
									// A non-numeric price string makes parseDouble throw
									// NumberFormatException. "0.00" always prints two decimals:
									// 12.5 shows as ¥12.50, and 0.5 shows as ¥0.50.
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getOriginalPrice())) {
										originalPriceTextView.setText("¥"
												+ priceFormat.format(Double
														.parseDouble(resultInfo
																.getData()
																.getOriginalPrice())));
									}
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getPrice())) {
										priceTextView.setText("¥"
												+ priceFormat.format(Double
														.parseDouble(resultInfo
																.getData()
																.getPrice())));
									}
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getTotalPrice())) {
										totalPriceTextView.setText("¥"
												+ priceFormat.format(Double
														.parseDouble(resultInfo
																.getData()
																.getTotalPrice())));
									}
									// The car-type and brand labels are always rewritten, so an
									// empty value clears the old one. Most other fields keep their
									// previous text when the new value is empty.
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getCar())) {
										carTypeTextView.setText("适用车型:"
												+ resultInfo.getData().getCar());
									} else {
										carTypeTextView.setText("适用车型:");
									}
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getModify())) {
										carBrandTextView.setText("改装品牌:"
												+ resultInfo.getData()
														.getModify());
									} else {
										carBrandTextView.setText("改装品牌:");
									}
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getCount())) {
										// Count "3" is shown as "x3".
										countTextView.setText("x"
												+ resultInfo.getData()
														.getCount());
									}
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getRemark())) {
										remarkTextView.setText(resultInfo.getData()
												.getRemark());
									}
									if (!StringUtils.isEmpty(resultInfo.getData()
											.getPic())) {
										// The gray drawable shows while loading and also when
										// loading fails.
										Glide.with(OrderStateActivity.this)
												.load(resultInfo.getData()
														.getPic())
												.placeholder(R.drawable.gray)
												.dontAnimate()
												.error(R.drawable.gray)
												.into(shopImageView);
									}
									// Only the address text is filled here. The visibility of
									// addressLayout and noAddressTextView is changed only in
									// onActivityResult.
									if (resultInfo.getData().getAddress() != null) {
										addressEntity = resultInfo.getData().getAddress();
										if (!StringUtils.isEmpty(resultInfo.getData()
												.getAddress().getUsername())) {
											consigneeTextView.setText(resultInfo.getData()
													.getAddress().getUsername());
										}
										if (!StringUtils.isEmpty(resultInfo.getData()
												.getAddress().getMobile())) {
											// The mobile number is appended to whatever the view
											// already shows, separated by a space. Username "A"
											// with mobile "123" gives "A 123". An empty username
											// leaves the earlier text in front.
											consigneeTextView.setText(consigneeTextView.getText()
													+ " "
													+ resultInfo.getData()
															.getAddress()
															.getMobile());
										}
										if (!StringUtils.isEmpty(resultInfo.getData()
												.getAddress().getAreaName())) {
											addressTextView.setText(resultInfo.getData()
													.getAddress().getAreaName());
										}
										if (!StringUtils.isEmpty(resultInfo.getData()
												.getAddress().getAddress())) {
											// The street address is appended after the area name
											// in the same way, so area "X" and address "Y" show as
											// "X Y".
											addressTextView.setText(addressTextView.getText()
													+ " "
													+ resultInfo.getData()
															.getAddress()
															.getAddress());
										}
									}
								}
							} else if (resultInfo.getState().trim().equals("0")) {
								// Nothing is shown when state "0" arrives without a message.
								if (!StringUtils.isEmpty(resultInfo.getMessage())) {
									ToastUtil.showCentered(resultInfo
											.getMessage());
								}
							}
						}
					}
				});
	}

	/**
	 * 确认收货
	 */
	private void confirmReceipt(final String orderId) {
		// Unlike the detail fetch, this callback is built with the no-argument constructor.
		ApiClient.getInstance().getRetrofit().create(ApiService.class).completeOrder(orderId).enqueue(
				new JsonCallback() {
					@Override
					public void onResponse(Object data, int code,
							String message) {
						bindOrderInfo((OrderInfo) data, code, message);
					}

					@Override
					public void onResponseFail(Call call, Throwable t) {
					}

					public void bindOrderInfo(OrderInfo resultInfo, int code,
							String message) {
						// Any non-null response triggers a reload, whatever its state, and the new
						// status then decides the buttons. A null response or a failure leaves the
						// screen unchanged.
						if (resultInfo != null) {
							loadOrderDetail(orderId);
						}
					}
				});
	}

	/**
	 * 申请退款或退货原因
	 */
	private void submitRefundReason(final String orderId, String contect) {
		// The reason text is the chosen prefix plus whatever the user typed, as built by the
		// dialog's send button.
		ApiClient.getInstance().getRetrofit().create(ApiService.class).refundOrder(orderId, contect).enqueue(
				new JsonCallback(OrderStateActivity.this, true,
						true) {
					@Override
					public void onResponse(Object data, int code,
							String message) {
						onReasonSubmitted((BaseEntity) data, code, message);
					}

					@Override
					public void onResponseFail(Call call, Throwable t) {
					}

					public void onReasonSubmitted(BaseEntity resultInfo,
							int code, String message) {
						// The order is reloaded after every response, even a null one, so the
						// action bar moves to the server's new status. A failure skips the reload.
						loadOrderDetail(orderId);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the address screen's request code and 102 the result code it must return for the
		// address to be applied.
		if (requestCode == 101 && resultCode == 102) {
			if (data != null) {
				// Replaces the held address, so the next edit starts from this one. A missing
				// extra yields null and the views are left untouched.
				addressEntity = (AddressEntity) data.getSerializableExtra("addressEntity");
				if (addressEntity != null) {
					// A returned address always shows the address block and hides the no-address
					// text.
					addressLayout.setVisibility(View.VISIBLE);
					noAddressTextView.setVisibility(View.GONE);
					// The text is built the same way as in the detail callback: the username, then
					// a space and the mobile, and the area, then a space and the street address.
					if (!StringUtils.isEmpty(addressEntity.getUsername())) {
						consigneeTextView.setText(addressEntity.getUsername());
					}
					if (!StringUtils.isEmpty(addressEntity.getMobile())) {
						consigneeTextView.setText(consigneeTextView.getText() + " " + addressEntity.getMobile());
					}
					if (!StringUtils.isEmpty(addressEntity.getAreaName())) {
						addressTextView.setText(addressEntity.getAreaName());
					}
					if (!StringUtils.isEmpty(addressEntity.getAddress())) {
						addressTextView.setText(addressTextView.getText() + " " + addressEntity.getAddress());
					}
				}
			}
		}
	}

	/**
	 * 退款退货理由
	 */
	private void showReportDialog() {
		// The dialog object is reused, but setContentView rebuilds its views on every open, so no
		// reason icon starts selected. refundReason still keeps its last value unless the close
		// or send button cleared it.
		if (reportDialog == null) {
			// The full-screen dialog style is applied once, when the dialog is first created.
			reportDialog = new Dialog(this, R.style.SpellFullScreenDialog);
		}
		reportDialog.setContentView(R.layout.edit_report);
		// The four reason icons act as a single-choice group. Each click selects its own icon,
		// deselects the other three and stores a reason prefix that ends in a colon.
		final ImageView damagedIcon = (ImageView) reportDialog
				.findViewById(R.id.report_one_iv);
		final ImageView wrongItemIcon = (ImageView) reportDialog
				.findViewById(R.id.report_two_iv);
		final ImageView notAsDescribedIcon = (ImageView) reportDialog
				.findViewById(R.id.report_three_iv);
		final ImageView qualityIcon = (ImageView) reportDialog
				.findViewById(R.id.report_four_iv);
		ImageView close_report = (ImageView) reportDialog
				.findViewById(R.id.close_report);
		close_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing clears the reason, so the next open starts with no reason chosen.
				refundReason = "";
				reportDialog.dismiss();
			}
		});
		damagedIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				damagedIcon.setSelected(true);
				wrongItemIcon.setSelected(false);
				notAsDescribedIcon.setSelected(false);
				qualityIcon.setSelected(false);
				refundReason = "收到商品破损:";
			}
		});
		wrongItemIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				damagedIcon.setSelected(false);
				wrongItemIcon.setSelected(true);
				notAsDescribedIcon.setSelected(false);
				qualityIcon.setSelected(false);
				refundReason = "商品错发/漏发:";
			}
		});
		notAsDescribedIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				damagedIcon.setSelected(false);
				wrongItemIcon.setSelected(false);
				notAsDescribedIcon.setSelected(true);
				qualityIcon.setSelected(false);
				refundReason = "收到商品与描述不符:";
			}
		});
		qualityIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				damagedIcon.setSelected(false);
				wrongItemIcon.setSelected(false);
				notAsDescribedIcon.setSelected(false);
				qualityIcon.setSelected(true);
				refundReason = "商品质量问题:";
			}
		});
		// Typed text is appended directly after the prefix. Reason "商品质量问题:" with the typed text
		// "cracked" is sent as "商品质量问题:cracked". An empty box sends only the prefix.
		final EditText text = (EditText) reportDialog.findViewById(R.id.report_et);
		TextView send_tv = (TextView) reportDialog.findViewById(R.id.report_send);
		send_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reason icon must be chosen first; typed text alone is not enough to submit.
				if (StringUtils.isEmpty(refundReason)) {
					ToastUtil.showCentered("请选择退款理由");
				} else {
					reportDialog.dismiss();
					// The dialog is closed before the request starts. The reason is cleared only
					// after the full text has been passed in, so the request is unaffected and the
					// next open starts empty.
					submitRefundReason(orderId, refundReason + text.getText().toString());
					refundReason = "";
				}
			}
		});
		// The dialog is shown after every listener is attached to its freshly inflated views.
		reportDialog.show();
	}
}
