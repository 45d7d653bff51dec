/*
 * Shows the sharing tab: three pull-to-refresh lists in a ViewFlipper, switched by three toggle
 * buttons, plus a filter menu popup and an animated set of share-type buttons. onCreateView
 * inflates the layout and onActivityCreated hands it to initViews, which wires the buttons and
 * lists, positions the popups from measured sizes and requests the first list. The other two lists
 * are requested only the first time their tab is picked. Each request passes a page counter and
 * that list's own handler to ApiService. Picking a share type stores a code in selectedShareType
 * and slides the buttons away, with a listener on the longest of those animations.
 */
package com.pelvedor.gzq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.CaseDetailActivity;
import com.pelvedor.gzq.activity.common.BaseFragment;
import com.pelvedor.gzq.activity.discover.ActDetailActivity;
import com.pelvedor.gzq.adapter.MenuAdapter;
import com.pelvedor.gzq.adapter.ModifiedCaseAdapter;
import com.pelvedor.gzq.exception.ApiException;
import com.pelvedor.gzq.util.Logger;
import com.pelvedor.gzq.util.ScreenUtils;
import com.pelvedor.gzq.entity.Menu;
import com.pelvedor.gzq.entity.ModifiedCase;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.service.ApiService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * share
 *
 */
public class TabShareFragment extends BaseFragment implements View.OnClickListener {

	// context
	private Context appContext;
	String TAG=getClass().getName();
	private View rootView;

	// share type list
	ImageView typeButton=null;
	PullToRefreshListView typeListView;
	ModifiedCaseAdapter typeAdapter;
	private ImageView modifiedButton=null;
	PullToRefreshListView modifiedListView;
	ModifiedCaseAdapter modifiedAdapter;
	private ImageView carModelButtonToggle=null;
	PullToRefreshListView carModelListView;
	ModifiedCaseAdapter carModelAdapter;
	private ImageView showMenuButton=null;
	private LinearLayout sharePopup;
	private ListView menuListView;
	MenuAdapter menuAdapter;
	/**
	 * Starts false, so the first toggleMenu call shows sharePopup and the next hides it.
	 */
	private boolean menuShown;
	/**
	 * Children 0, 1 and 2 hold the type, modified and car model lists, in the order onClick
	 * switches them.
	 */
	ViewFlipper contentFlipper=null;
	
	// loading info
	int defaultPage=1;
	/**
	 * Each list keeps its own page counter, starting at defaultPage, and sends it as a string:
	 * page 1 goes out as "1".
	 */
	int typePage=defaultPage;
	int modifiedPage=defaultPage;
	int carModelPage=defaultPage;
	/**
	 * Set true so the first tap on each of these tabs triggers its request; onClick clears them
	 * after that first request.
	 */
	private boolean needLoadModified=true;
	private boolean needLoadCarModel=true;
	/**
	 * Sent as the first argument of getShareList for the type list only.
	 */
	String typeId="0";
	
	
	//share button popup
	View shareButtonLayout;
	private View closeButton;
	private View carModelButton;
	private View streetPhotoButton;
	private View activityButton;
	private View caseButton;
	private View newsButton;
	private View productButton;
	/**
	 * Null until a share-type button is tapped; then holds that button's code ("1", "2", "3", "4",
	 * "5" or "6").
	 */
	String selectedShareType=null;
	
	
	//button popup animator
	private int screenWidth=0;
	private int screenHeight=0;
	private int buttonMarginTop=0;
	private int secondRowTop=0;
	private int thirdRowTop=0;
	/**
	 * Actions for animateButtons: HIDE moves the buttons up by the screen height, SHOW moves them
	 * to buttonMarginTop, and DROP moves them down by the screen height.
	 */
	private int STATE_HIDE=1;
	private int STATE_SHOW=2;
	private int STATE_DROP=3;
	/**
	 * True right after a share-type button is tapped; reset to false when the buttons are shown or
	 * the background is tapped.
	 */
	boolean shareTypeChosen=false;
	
	
	public static TabShareFragment newInstance() {
		return new TabShareFragment();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the application context rather than the activity, so the stored reference does not
		// tie the fragment to one activity instance.
		appContext = getActivity().getApplicationContext();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the container attaches the returned view; the view is kept
		// for initViews.
		rootView = inflater.inflate(R.layout.tab_share_fragment, container,
				false);

		return rootView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here rather than in onCreateView because initViews needs getActivity() and
		// getResources() and the stored rootView.
		initViews(rootView);
	}
	

	private void initViews(View view) {
		// main
		screenWidth=(int)ScreenUtils.getScreenWidth(getActivity());
		screenHeight=(int)ScreenUtils.getScreenHeight(getActivity());
		
		
		
		typeButton=(ImageView) view.findViewById(R.id.share_type_list_btn);
		// calculate first unselected button width because of all share button has the same size
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0); // the specification is unspecified which means no width limit
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		typeButton.measure(widthMeasureSpec, heightMeasureSpec);
		// One measured width stands for all three toggle buttons when the popup is placed below.
		int unselectedButtonWidth=typeButton.getMeasuredWidth();
		// assign share popup position
		sharePopup=(LinearLayout)view.findViewById(R.id.tab_share_type_popup_win);
		sharePopup.measure(widthMeasureSpec, heightMeasureSpec);
		int popupWidth=sharePopup.getMeasuredWidth();
		// Centers the popup under the first of three equal buttons centered on screen: screenWidth
		// 720, button 100, popup 200 gives 50 + (720-300)/2 - 100 = 160.
		int popupLeftMargin=unselectedButtonWidth/2+(screenWidth-unselectedButtonWidth*3)/2-popupWidth/2;
		// Copying the current params keeps the top, right and bottom margins and replaces only the
		// left margin.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(sharePopup.getLayoutParams());
		layoutParams.setMargins(popupLeftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
		sharePopup.setLayoutParams(layoutParams);
		// menu popup
		menuListView=(ListView)view.findViewById(R.id.tab_share_type_menu_list);
		ArrayList<Menu> menus=new ArrayList<Menu>();
		// Four filter entries; only the first starts selected.
		Menu defaultMenu=new Menu();
		defaultMenu.setSelected(true);
		defaultMenu.setName("全部");
		menus.add(defaultMenu);
		Menu areaMenu=new Menu();
		areaMenu.setName("地区");
		menus.add(areaMenu);
		Menu car=new Menu();
		car.setName("车型");
		menus.add(car);
		Menu follow=new Menu();
		follow.setName("关注好友");
		menus.add(follow);
		menuAdapter=new MenuAdapter(getActivity(), menus);
		menuListView.setAdapter(menuAdapter);
		menuListView.setOnItemClickListener(new MenuItemClickListener(this));
		
		modifiedButton=(ImageView) view.findViewById(R.id.share_modified_list_btn);
		carModelButtonToggle=(ImageView) view.findViewById(R.id.share_car_model_list_btn);
		showMenuButton=(ImageView) view.findViewById(R.id.share_show_menu_btn);
		typeButton.setOnClickListener(this);
		modifiedButton.setOnClickListener(this);
		carModelButtonToggle.setOnClickListener(this);
		showMenuButton.setOnClickListener(this);
		// The type tab starts selected, matching flipper child 0 set below.
		typeButton.setSelected(true);
		
		
		
		// content view
		contentFlipper=(ViewFlipper) view.findViewById(R.id.tab_share_vf);
		contentFlipper.setDisplayedChild(0); // set to specific view
		// type list
		typeListView=(PullToRefreshListView) view.findViewById(R.id.tab_share_type_list_lv);
		// Mode.BOTH lets the list be pulled at both ends; all three lists share the same setup and
		// labels.
		typeListView.setMode(PullToRefreshBase.Mode.BOTH);
		typeListView.setOnRefreshListener(new TypeListRefreshListener(this));
		// indicator
		typeListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
		typeListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
		typeListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
		
		// Each list gets its own adapter, created with a null list.
		typeAdapter=new ModifiedCaseAdapter(getActivity(), null, 1);
		typeListView.setAdapter(typeAdapter);
		// item click listener
		typeListView.setOnItemClickListener(new TypeListItemClickListener(this));
		
		
		// modified list
		modifiedListView=(PullToRefreshListView) view.findViewById(R.id.tab_share_modified_list_lv);
		modifiedListView.setMode(PullToRefreshBase.Mode.BOTH);
		modifiedListView.setOnRefreshListener(new ModifiedListRefreshListener(this));
		// indicator
		modifiedListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
		modifiedListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
		modifiedListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
		
		modifiedAdapter=new ModifiedCaseAdapter(getActivity(), null, 1);
		modifiedListView.setAdapter(modifiedAdapter);
		// item click listener
		modifiedListView.setOnItemClickListener(new ModifiedListItemClickListener(this));

		
		
		// car model
		carModelListView=(PullToRefreshListView) view.findViewById(R.id.tab_share_car_model_list_lv);
		carModelListView.setMode(PullToRefreshBase.Mode.BOTH);
		carModelListView.setOnRefreshListener(new CarModelListRefreshListener(this));
		// indicator
		carModelListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
		carModelListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
		carModelListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
		
		carModelAdapter=new ModifiedCaseAdapter(getActivity(), null, 1);
		carModelListView.setAdapter(carModelAdapter);
		// item click listener
		carModelListView.setOnItemClickListener(new CarModelListItemClickListener(this));
		
		
		
		//share button
		shareButtonLayout=view.findViewById(R.id.tab_share_button_layout);
		// Tapping the layout background routes to onClick, which hides the buttons with the
		// STATE_HIDE animation.
		shareButtonLayout.setOnClickListener(this);
		closeButton=view.findViewById(R.id.tab_share_button_layout_close);
		closeButton.setOnClickListener(this);
		carModelButton=view.findViewById(R.id.tab_share_car_model_button);
		carModelButton.setOnClickListener(this);
		streetPhotoButton=view.findViewById(R.id.tab_share_street_photo_button);
		streetPhotoButton.setOnClickListener(this);
		activityButton=view.findViewById(R.id.tab_share_activity_button);
		activityButton.setOnClickListener(this);
		caseButton=view.findViewById(R.id.tab_share_case_button);
		caseButton.setOnClickListener(this);
		newsButton=view.findViewById(R.id.tab_share_news_button);
		productButton=view.findViewById(R.id.tab_share_product_button);
		
		User currentUser=MyApplication.getCurrentUser();
		// For other users these two buttons become INVISIBLE rather than GONE, so they still take
		// up space and keep the same measured size. They get no click listener, so they cannot be
		// chosen.
		if (currentUser!=null && currentUser.getType()==2) {   // news and product buttons only for user type 2
			newsButton.setVisibility(View.VISIBLE);
			newsButton.setOnClickListener(this);
			productButton.setVisibility(View.VISIBLE);
			productButton.setOnClickListener(this);
		} else {
			newsButton.setVisibility(View.INVISIBLE);
			productButton.setVisibility(View.INVISIBLE);
		}
		
		
		
		// All six share buttons are measured with no size limit, including any hidden ones, so
		// their measured sizes are available below.
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0); // the specification is unspecified which means no width limit
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		carModelButton.measure(widthMeasureSpec, heightMeasureSpec);
		streetPhotoButton.measure(widthMeasureSpec, heightMeasureSpec);
		activityButton.measure(widthMeasureSpec, heightMeasureSpec);
		caseButton.measure(widthMeasureSpec, heightMeasureSpec);
		newsButton.measure(widthMeasureSpec, heightMeasureSpec);
		productButton.measure(widthMeasureSpec, heightMeasureSpec);
		
		
		buttonMarginTop=(int)getResources().getDimension(R.dimen.share_button_margin_top);
		// Row tops stack the measured heights: margin 40 and button heights of 120 give a second
		// row at 160 and a third at 280.
		secondRowTop=buttonMarginTop+carModelButton.getMeasuredHeight();
		thirdRowTop=secondRowTop+activityButton.getMeasuredHeight();
		
		
		// calculate padding of first row
		float widthOfButtons=getResources().getDimension(R.dimen.share_button_margin_left)+carModelButton.getMeasuredWidth()+streetPhotoButton.getMeasuredWidth();
		// Centers the first row: screenWidth 720, left margin 20 and two 150-wide buttons give
		// (720-320)/2 = 200 px of left padding.
		int padding=(int)(screenWidth-widthOfButtons)/2;
		shareButtonLayout.setPadding(padding, 0, 0, 0);
		
		// Only the type list is requested at start; the other two wait for their tabs.
		loadTypeList();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_type_list_btn:
			typeButton.setSelected(true);
			modifiedButton.setSelected(false);
			carModelButtonToggle.setSelected(false);
			contentFlipper.setDisplayedChild(0);
			// Tapping the type tab also shows or hides the filter menu, each tap flipping it, even
			// when switching back from another tab.
			toggleMenu();

			break;

		case R.id.share_modified_list_btn:
			typeButton.setSelected(false);
			modifiedButton.setSelected(true);
			carModelButtonToggle.setSelected(false);
			contentFlipper.setDisplayedChild(1);
			// The flag is cleared even if the request threw, so later taps only switch the view.
			if (needLoadModified) { // load only at first time
				loadModifiedList();
				needLoadModified=false;
			}

			break;
			
		case R.id.share_car_model_list_btn:
			typeButton.setSelected(false);
			modifiedButton.setSelected(false);
			carModelButtonToggle.setSelected(true);
			contentFlipper.setDisplayedChild(2);
			if (needLoadCarModel) { // load only at first time
				loadCarModelList();
				needLoadCarModel=false;
			}

			break;
			
		case R.id.share_show_menu_btn:
			// Without a logged-in user the buttons stay hidden and the login screen opens instead.
			if (checkLoggedIn()) {
				shareButtonLayout.setVisibility(View.VISIBLE);
				animateButtons(STATE_SHOW);
				shareTypeChosen=false;
			}
			
			break;
			
		case R.id.tab_share_button_layout:
			animateButtons(STATE_HIDE);
			shareTypeChosen=false;
			
			break;
			
		case R.id.tab_share_car_model_button:
			// Each share-type button stores its own code, then hides the buttons and sets
			// shareTypeChosen.
			selectedShareType="1";
			animateButtons(STATE_HIDE);
			shareTypeChosen=true;
			
			break;
			
		case R.id.tab_share_street_photo_button:
			selectedShareType="2";
			animateButtons(STATE_HIDE);
			shareTypeChosen=true;
			
			break;
	
		case R.id.tab_share_activity_button:
			selectedShareType="5";
			animateButtons(STATE_HIDE);
			shareTypeChosen=true;
			
			break;
			
		case R.id.tab_share_case_button:
			selectedShareType="6";
			animateButtons(STATE_HIDE);
			shareTypeChosen=true;
			
			break;
			
		case R.id.tab_share_news_button:
			selectedShareType="3";
			animateButtons(STATE_HIDE);
			shareTypeChosen=true;
			
			break;
			
		case R.id.tab_share_product_button:
			selectedShareType="4";
			animateButtons(STATE_HIDE);
			shareTypeChosen=true;
			
			break;
			
		case R.id.tab_share_button_layout_close:
			// Hides the layout at once, with no animation; the buttons keep whatever translation
			// they had.
			shareButtonLayout.setVisibility(View.GONE);

			break;

		default:
			break;
		}
	}
	
	

	/**
	 * open case detail activity
	 */
	private void openDetail(ModifiedCase modifiedCase) {
		Intent intent;
		// Appending "" compares the type as text, so "5" opens the activity detail screen.
		if ("5".equals(modifiedCase.getType()+"")) { // activity
			intent=new Intent(getActivity(), ActDetailActivity.class);
			intent.putExtra("id", modifiedCase.getId());
		} else { // common case
			intent=new Intent(getActivity(), CaseDetailActivity.class);
			// The case screen receives the id as a String plus the share type, while the activity
			// screen receives the raw id.
			intent.putExtra("id", modifiedCase.getId()+"");
			intent.putExtra("share_type", modifiedCase.getType());
		}
		
		startActivity(intent);
	}
	
	
	private void animateButtons(int action) {
		Logger.d(TAG, "screenHeight =====> "+screenHeight);
		// Starts at +screenHeight, which DROP keeps; HIDE negates it so the buttons leave through
		// the top.
		int popUpDisplacement=screenHeight;
		if (action==STATE_HIDE || action==STATE_DROP) {
			if (action==STATE_HIDE) {
				popUpDisplacement=-screenHeight;
			}
			
			// Only this 500 ms animation, the longest of the six, gets the listener, so its end
			// comes after the others have finished. The slightly shorter durations stagger the
			// buttons.
			ObjectAnimator animatorCarModelButton=ObjectAnimator.ofFloat(carModelButton, "translationY",popUpDisplacement).setDuration(500);
			animatorCarModelButton.addListener(animatorListener);
			animatorCarModelButton.start();
			ObjectAnimator.ofFloat(streetPhotoButton, "translationY", popUpDisplacement).setDuration(499).start();
			ObjectAnimator.ofFloat(activityButton, "translationY", popUpDisplacement).setDuration(490).start();
			ObjectAnimator.ofFloat(caseButton, "translationY", popUpDisplacement).setDuration(495).start();
			ObjectAnimator.ofFloat(newsButton, "translationY", popUpDisplacement).setDuration(485).start();
			ObjectAnimator.ofFloat(productButton, "translationY", popUpDisplacement).setDuration(480).start();
			
		} else if (action==STATE_SHOW) {
			// translationY is absolute, so every button ends at buttonMarginTop wherever a
			// previous HIDE or DROP left it.
			ObjectAnimator.ofFloat(carModelButton, "translationY", buttonMarginTop).setDuration(500).start();
			ObjectAnimator.ofFloat(streetPhotoButton, "translationY", buttonMarginTop).setDuration(499).start();
			ObjectAnimator.ofFloat(activityButton, "translationY", buttonMarginTop).setDuration(490).start();
			ObjectAnimator.ofFloat(caseButton, "translationY", buttonMarginTop).setDuration(495).start();
			ObjectAnimator.ofFloat(newsButton, "translationY", buttonMarginTop).setDuration(485).start();
			ObjectAnimator.ofFloat(productButton, "translationY", buttonMarginTop).setDuration(480).start();
		}
	}
	
	/**
	 * Created at field initialization with this fragment, so it already exists before
	 * animateButtons first runs.
	 */
	private Animator.AnimatorListener animatorListener=new ShareAnimatorListener(this);
	
	
	
	/**
	 * toggle menu click response
	 */
	final void toggleMenu(){
		if (menuShown) { // hide
			sharePopup.setVisibility(View.GONE);
			menuShown=false;
		} else { // show
			sharePopup.setVisibility(View.VISIBLE);
			menuShown=true;
		}
	}
	
	
	
	
	// http handler
	private com.loopj.android.http.f typeHandler=new TypeListResponseHandler(this);
	private com.loopj.android.http.f modifiedHandler=new ModifiedListResponseHandler(this);
	private com.loopj.android.http.f carModelHandler=new CarModelListResponseHandler(this);
	
	
	
	
	/**
	 * load type content
	 */
	final void loadTypeList() {
		// send request
		try {
			// On ApiException the error is logged and its message shown; the handler is not passed
			// a response.
			ApiService.getShareList(typeId, typePage+"", typeHandler);
		} catch (ApiException e) {
			Logger.e(TAG, "network exception!", e);
			showError(e.getMessage());
		}
	}
	
	
	/**
	 * load modified list
	 */
	final void loadModifiedList(){
		// send request
		try {
			// The modified list uses getShareList with the fixed first argument "4" instead of
			// typeId.
			ApiService.getShareList("4", modifiedPage+"", modifiedHandler);
		} catch (ApiException e) {
			Logger.e(TAG, "network exception!", e);
			showError(e.getMessage());
		}
	}
	
	/**
	 * load car model list
	 */
	final void loadCarModelList(){
		// send request
		try {
			// The car model list uses a separate call that takes only the page.
			ApiService.getCarModelList(carModelPage+"", carModelHandler);
		} catch (ApiException e) {
			Logger.e(TAG, "network exception!", e);
			showError(e.getMessage());
		}
	}
	
	
	
	/**
	 * Returns true only when a user is stored; otherwise it opens the login screen and returns
	 * false.
	 */
	private boolean checkLoggedIn() {
		boolean canPost=false;
		User currentUser=MyApplication.getCurrentUser();
		if(currentUser==null){
			openActivity(LoginActivity.class);
		} else {
			canPost=true;
		}
		
		return canPost;
	}
	


}
