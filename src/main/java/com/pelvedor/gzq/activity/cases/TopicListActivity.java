/*
 * Lets the user pick up to five topics. Chips for topics passed in under "selectorTopic" fill one
 * flow layout, and chips for the last submitted selection, read as JSON from the "historyTopic"
 * preference, fill another. The keyboard's search action asks the server for matching topics and
 * lists them; when no result has exactly the typed name, a synthetic id-0 "create" row goes in
 * front. Tapping a list row or a history chip appends a chip, and choosing an id-0 row first
 * creates the topic on the server. Long-pressing a selected chip removes it, and sending stores
 * the selection as the new history and returns it to the caller under "select_topic".
 */
package com.pelvedor.gzq.activity.cases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.TopicAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.ClearEditText;
import com.pelvedor.gzq.customview.FlowLayout;
import com.pelvedor.gzq.entity.TopInfo;
import com.pelvedor.gzq.entity.TopListInfo;
import com.pelvedor.gzq.entity.Topic;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.PreferenceUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backIv;
	/**
	 * 发送
	 */
	private TextView sendTv;

	/**
	 * 设置网络搜索话题
	 */
	private ClearEditText searchEdit;

	/**
	 * 网络查询后的所有话题
	 */
	private PullToRefreshListView topicListView;
	/**
	 * 全局作用域的话题
	 */
	private Topic currentTopic = null;
	/**
	 * Holds the search results shown by the pull-to-refresh list; a tap reads its item at position
	 * - 1.
	 */
	private TopicAdapter topicAdapter;
	private LayoutInflater inflater;

	/**
	 * 搜索的关键词
	 */
	private String keyword;
	/**
	 * Scratch flag shared by the list tap handler and the search callback: set when a name match
	 * is found in the current scan, and reset by each user before scanning.
	 */
	private boolean alreadyAdded = false;
	/**
	 * Scratch flag for history chip taps, reset at the start of each tap and set when the tapped
	 * topic's name is already selected.
	 */
	private boolean duplicateFound = false;

	/**
	 * 选择的话题
	 */
	private FlowLayout selectedFlowLayout;

	/**
	 * 历史的话题
	 */
	private FlowLayout historyFlowLayout;

	/**
	 * Topics currently chosen, in chip order. Its size decides whether the empty hint or the
	 * selected layout shows, and a size above four blocks any further add, so at most five are
	 * kept.
	 */
	private List<Topic> selectedTopics = new ArrayList<Topic>();
	/**
	 * Topics from the stored history. Chips are added in list order, so index k here matches child
	 * k of historyFlowLayout; the removal handlers rely on this to reset the matching history
	 * chip's colours.
	 */
	private List<Topic> historyTopics = new ArrayList<Topic>();
	/**
	 * Shown instead of selectedFlowLayout whenever selectedTopics is empty.
	 */
	private TextView emptyHintTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list_activity);
		// initViews must run first because restoreTopics inflates chips with the inflater and
		// adds them to the flow layouts assigned there.
		initViews();
		restoreTopics();
	}

	/**
	 * Builds both chip rows from the launching intent and the stored preference. The intent list
	 * is appended to selectedTopics, so duplicates in it are kept, while the parsed history
	 * replaces historyTopics as a whole.
	 */
	private void restoreTopics() {
		alreadyAdded = false;
		if (getIntent().hasExtra("selectorTopic")) {
			// The extra is read three times. A missing or empty list adds nothing, but the
			// visibility toggle below still runs.
			if (((ArrayList<Topic>) getIntent().getSerializableExtra("selectorTopic")) != null
					&& !((ArrayList<Topic>) getIntent().getSerializableExtra("selectorTopic")).isEmpty()) {
				selectedTopics.addAll((ArrayList<Topic>) getIntent().getSerializableExtra("selectorTopic"));
			}
			for (int i = 0; i < selectedTopics.size(); i++) {
				final TextView tagView = (TextView) inflater.inflate(R.layout.selector_checked_tv, selectedFlowLayout, false);
				if (!StringUtils.isEmpty(selectedTopics.get(i).getName())) {
					tagView.setText(selectedTopics.get(i).getName());
				}
				tagView.setTag(selectedTopics.get(i));
				// Removes by equals against the tag object, then gives the history chip with the
				// same name the unselected style again.
				tagView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						for (int j = 0; j < selectedTopics.size(); j++) {
							if (tagView.getTag().equals(selectedTopics.get(j))) {
								selectedTopics.remove(j);
								selectedFlowLayout.removeView(tagView);
								if (selectedTopics.size() > 0) {
									emptyHintTv.setVisibility(View.GONE);
									selectedFlowLayout.setVisibility(View.VISIBLE);
								} else {
									emptyHintTv.setVisibility(View.VISIBLE);
									selectedFlowLayout.setVisibility(View.GONE);
								}
								for (int k = 0; k < historyTopics.size(); k++) {
									if (((Topic) tagView.getTag()).getName().equals(historyTopics.get(k).getName())) {
										((TextView) historyFlowLayout.getChildAt(k)).setTextColor(getResources().getColor(R.color.color_939393));
										((TextView) historyFlowLayout.getChildAt(k)).setBackgroundResource(R.drawable.selector_uncheck_tv_shape);
									}
								}
							}
						}
						return true;
					}
				});
				selectedFlowLayout.addView(tagView);
			}
			if (selectedTopics.size() > 0) {
				emptyHintTv.setVisibility(View.GONE);
				selectedFlowLayout.setVisibility(View.VISIBLE);
			} else {
				emptyHintTv.setVisibility(View.VISIBLE);
				selectedFlowLayout.setVisibility(View.GONE);
			}
		}
		LogHelper.debug("AA", PreferenceUtil.getInstance().getString(this, "historyTopic", "") + "DDDDDDDDDDDDDDDDDDDD");
		// An absent or empty preference skips the history row entirely; the preference holds the
		// JSON written by the send button.
		if (!StringUtils.isEmpty(PreferenceUtil.getInstance().getString(this, "historyTopic", ""))) {
			Type type = new TypeToken<ArrayList<Topic>>() {
			}.getType();
			// Gson parses the stored array back into Topic objects; the null check below covers a
			// stored JSON null.
			historyTopics = (List<Topic>) new Gson().fromJson(PreferenceUtil.getInstance().getString(this, "historyTopic", ""), type);
			if (historyTopics != null && !historyTopics.isEmpty()) {
				for (int i = 0; i < historyTopics.size(); i++) {
					final TextView tagView = (TextView) inflater.inflate(R.layout.selector_checked_tv, historyFlowLayout, false);
					if (!StringUtils.isEmpty(historyTopics.get(i).getName())) {
						tagView.setText(historyTopics.get(i).getName());
					}
					tagView.setTag(historyTopics.get(i));
					// Every history chip starts greyed and turns to the checked style if its name
					// equals any selected topic's name, e.g. a history topic named A shows checked
					// when A was passed in the intent.
					tagView.setTextColor(getResources().getColor(R.color.color_939393));
					tagView.setBackgroundResource(R.drawable.selector_uncheck_tv_shape);
					for (int j = 0; j < selectedTopics.size(); j++) {
						if (historyTopics.get(i).getName().equals(selectedTopics.get(j).getName())) {
							tagView.setTextColor(getResources().getColor(R.color.theme_title_color));
							tagView.setBackgroundResource(R.drawable.selector_check_tv_shape);
						}
					}
					// A tap adds the chip's topic to the selection unless a topic with that name
					// is already chosen or five are already chosen; the history chip itself then
					// switches to the checked style.
					tagView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							duplicateFound = false;
							for (int i = 0; i < selectedTopics.size(); i++) {
								if (((Topic) tagView.getTag()).getName().equals(selectedTopics.get(i).getName())) {
									ToastUtil.showCentered("此标签已添加");
									duplicateFound = true;
								}
							}
							// A size above four means five are already chosen, so a sixth add is
							// refused.
							if (!duplicateFound && selectedTopics.size() > 4) {
								ToastUtil.showCentered("最多添加五个标签，请长按删除后再添加");
							} else if (!duplicateFound) {
								final Topic topic = (Topic) tagView.getTag();
								selectedTopics.add(topic);
								final TextView view = (TextView) inflater.inflate(R.layout.selector_checked_tv, selectedFlowLayout, false);
								if (!StringUtils.isEmpty(topic.getName())) {
									view.setText(topic.getName());
								}
								tagView.setTextColor(getResources().getColor(R.color.theme_title_color));
								tagView.setBackgroundResource(R.drawable.selector_check_tv_shape);
								view.setTag(topic);
								// This chip removes itself by name rather than by object, and
								// resets the matching history chip's style.
								view.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										for (int j = 0; j < selectedTopics.size(); j++) {
											if (((Topic) view.getTag()).getName().equals(selectedTopics.get(j).getName())) {
												selectedTopics.remove(j);
												selectedFlowLayout.removeView(view);
												if (selectedTopics.size() > 0) {
													emptyHintTv.setVisibility(View.GONE);
													selectedFlowLayout.setVisibility(View.VISIBLE);
												} else {
													emptyHintTv.setVisibility(View.VISIBLE);
													selectedFlowLayout.setVisibility(View.GONE);
												}
												for (int k = 0; k < historyTopics.size(); k++) {
													if (((Topic) view.getTag()).getName().equals(historyTopics.get(k).getName())) {
														((TextView) historyFlowLayout.getChildAt(k)).setTextColor(getResources()
																.getColor(R.color.color_939393));
														((TextView) historyFlowLayout.getChildAt(k)).setBackgroundResource(R.drawable.selector_uncheck_tv_shape);
													}
												}
											}
										}
										return true;
									}
								});
								selectedFlowLayout.addView(view);
								if (selectedTopics.size() > 0) {
									emptyHintTv.setVisibility(View.GONE);
									selectedFlowLayout.setVisibility(View.VISIBLE);
								} else {
									emptyHintTv.setVisibility(View.VISIBLE);
									selectedFlowLayout.setVisibility(View.GONE);
								}
							}
						}
					});
					historyFlowLayout.addView(tagView);
				}
			}
		}
	}

	/**
	 * Finds the views and wires all listeners. The topic adapter is built with a null second
	 * argument and only gets items from search or typing.
	 */
	private void initViews() {
		inflater = LayoutInflater.from(this);
		backIv = (ImageView) findViewById(R.id.add_top_back_iv);
		sendTv = (TextView) findViewById(R.id.add_top_send_tv);
		searchEdit = (ClearEditText) findViewById(R.id.topic_list_search_edit);
		selectedFlowLayout = (FlowLayout) findViewById(R.id.add_topic_fl);
		historyFlowLayout = (FlowLayout) findViewById(R.id.add_topic_already_fl);
		emptyHintTv = (TextView) findViewById(R.id.add_topic_fl_default_tv);

		backIv.setOnClickListener(this);
		sendTv.setOnClickListener(this);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Reads the field's text as it stands before the edit is applied; a non-blank
				// keyword empties the result list by giving the adapter a new empty list.
				keyword = searchEdit.getText().toString().trim();
				if (!StringUtils.isEmpty(keyword)) {
					topicAdapter.setItems(new ArrayList<Topic>());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				keyword = searchEdit.getText().toString().trim();
				// Only the search action is handled: it hides the history row, then searches a
				// non-blank keyword. Other actions return false so the default handling runs.
				if (i == EditorInfo.IME_ACTION_SEARCH) {
					historyFlowLayout.setVisibility(View.GONE);
					if (!StringUtils.isEmpty(keyword)) {
						searchTopics(keyword);
					} else {
						ToastUtil.showCentered("请输入搜索关键字");
					}
					return true;
				}
				return false;
			}
		});

		topicListView = (PullToRefreshListView) findViewById(R.id.topic_list_lv);
		// Pulling is disabled; the refresh listener below only stamps the time and completes.
		topicListView.setMode(PullToRefreshBase.Mode.DISABLED);
		setupListRefreshLabels(topicListView, this);
		topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(topicListView, TopicListActivity.this);
				topicListView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		topicAdapter = new TopicAdapter(this, null);
		topicListView.setAdapter(topicAdapter);
		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With five chosen, any further tap only shows the limit message.
				if (selectedTopics.size() > 4) {
					ToastUtil.showCentered("最多添加五个标签，请长按删除后再添加");
				} else {
					// The adapter is read at position - 1, so list position 1 gives adapter item
					// 0.
					currentTopic = (Topic) topicAdapter.getItem(position - 1);
					alreadyAdded = false;
					if (!selectedTopics.isEmpty()) {
						for (int i = 0; i < selectedTopics.size(); i++) {
							// Names are compared after trimming, so " A" and "A" count as the same
							// topic.
							if (currentTopic.getName().trim().equals(selectedTopics.get(i).getName().trim())) {
								alreadyAdded = true;
							}
						}
						if (alreadyAdded) {
							ToastUtil.showCentered("此标签已添加");
						} else {
							// An id of 0 marks the synthetic create row from searchTopics.
							// createTopic adds the chip once the server returns a real id, so no
							// chip is added here.
							if (currentTopic.getId() == 0) {
								createTopic();
							} else {
								selectedTopics.add(currentTopic);
								final TextView tagView = (TextView) inflater.inflate(R.layout.selector_checked_tv, selectedFlowLayout, false);
								if (!StringUtils.isEmpty(currentTopic.getName())) {
									tagView.setText(currentTopic.getName());
								}
								tagView.setTag(currentTopic);
								// Chips added from search results remove themselves by equals and
								// leave history chip styles unchanged.
								tagView.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										for (int j = 0; j < selectedTopics.size(); j++) {
											if (tagView.getTag().equals(selectedTopics.get(j))) {
												selectedTopics.remove(j);
												selectedFlowLayout.removeView(tagView);
												if (selectedTopics.size() > 0) {
													emptyHintTv.setVisibility(View.GONE);
													selectedFlowLayout.setVisibility(View.VISIBLE);
												} else {
													emptyHintTv.setVisibility(View.VISIBLE);
													selectedFlowLayout.setVisibility(View.GONE);
												}
											}
										}
										return true;
									}
								});
								selectedFlowLayout.addView(tagView);
							}
						}
					} else {
						// With nothing selected yet the duplicate scan is skipped; the add logic
						// is otherwise the same as above.
						if (currentTopic.getId() == 0) {
							createTopic();
						} else {
							selectedTopics.add(currentTopic);
							final TextView tagView = (TextView) inflater.inflate(R.layout.selector_checked_tv, selectedFlowLayout, false);
							if (!StringUtils.isEmpty(currentTopic.getName())) {
								tagView.setText(currentTopic.getName());
							}
							tagView.setTag(currentTopic);
							tagView.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									for (int j = 0; j < selectedTopics.size(); j++) {
										if (tagView.getTag().equals(selectedTopics.get(j))) {
											selectedTopics.remove(j);
											selectedFlowLayout.removeView(tagView);
											if (selectedTopics.size() > 0) {
												emptyHintTv.setVisibility(View.GONE);
												selectedFlowLayout.setVisibility(View.VISIBLE);
											} else {
												emptyHintTv.setVisibility(View.VISIBLE);
												selectedFlowLayout.setVisibility(View.GONE);
											}
										}
									}
									return true;
								}
							});
							selectedFlowLayout.addView(tagView);
						}
					}
					// Visibility is refreshed after every tap. An id-0 create adds no chip until
					// its callback runs, so the hint can still show in the meantime.
					alreadyAdded = false;
					if (selectedTopics.size() > 0) {
						emptyHintTv.setVisibility(View.GONE);
						selectedFlowLayout.setVisibility(View.VISIBLE);
					} else {
						emptyHintTv.setVisibility(View.VISIBLE);
						selectedFlowLayout.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 已选择的话题全部返回
	 */
	private void submitSelectedTopics() {
		// The selection list itself goes into the result as a Serializable under "select_topic",
		// with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("select_topic", (Serializable) selectedTopics);
		setResult(Activity.RESULT_OK, intent);

		TopicListActivity.this.finish();
	}

	/**
	 * 搜索话题
	 */
	private void searchTopics(final String topicName) {
		StringUtils.hideKeyboard(searchEdit);
		// Keywords longer than ten characters are refused before any request, e.g. an
		// eleven-character keyword only shows a message.
		if (!StringUtils.isEmpty(topicName) && topicName.length() > 10) {
			ToastUtil.showCentered("话题不能超过十个字");
		} else {
			ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getTopicList(topicName).enqueue(new JsonCallback() {
				@Override
				public void onResponse(Object obj, int statusCode, String message) {
					handleSearchResponse((TopListInfo) obj, statusCode, message);
				}

				public void handleSearchResponse(TopListInfo entity, int statusCode, String message) {
					// The result is cast to ArrayList so the create row can be inserted at the
					// front.
					ArrayList<Topic> tempTopics = (ArrayList<Topic>) entity.getList();

					if (tempTopics != null && tempTopics.size() > 0) {
						if (tempTopics != null && tempTopics.size() > 0) {
							alreadyAdded = false;
							for (int i = 0; i < tempTopics.size(); i++) {
								// An exact, untrimmed name match suppresses the create row.
								// Otherwise a row with id 0 and the label 新建...#keyword# goes
								// first, e.g. searching "abc" with the single result "abcd" lists
								// the create row and then "abcd".
								if (topicName.equals(tempTopics.get(i).getName())) {
									alreadyAdded = true;
								}
							}
							if (!alreadyAdded) {
								Topic newTopic = new Topic();
								newTopic.setId(0);
								newTopic.setName("新建...#" + topicName + "#");
								tempTopics.add(0, newTopic);
								alreadyAdded = false;
							}
						}
					} else {
						// A null or empty result list becomes a list holding only the create row.
						Topic newTopic = new Topic();
						newTopic.setId(0);
						newTopic.setName("新建...#" + topicName + "#");
						tempTopics = new ArrayList<Topic>();
						tempTopics.add(newTopic);
					}
					topicAdapter.setItems(tempTopics);
					topicAdapter.notifyDataSetChanged();
					topicListView.onRefreshComplete();
				}

				@Override
				public void onResponseFail(Call call, Throwable e) {
					topicListView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * Posts the current keyword to create a topic. On success, currentTopic (the tapped id-0 row)
	 * gets the returned id and the plain keyword as its name, replacing the create label, and its
	 * chip is added.
	 */
	private void createTopic() {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).createTopic(keyword).enqueue(new JsonCallback() {

			@Override
			public void onResponse(Object obj, int statusCode, String message) {
				handleTopInfo((TopInfo) obj, statusCode, message);
			}

			public void handleTopInfo(TopInfo entity, int statusCode, String message) {
				int id = entity.getId();
				currentTopic.setId(id);
				currentTopic.setName(keyword);

				selectedTopics.add(currentTopic);
				final TextView tagView = (TextView) inflater.inflate(R.layout.selector_checked_tv, selectedFlowLayout, false);
				if (!StringUtils.isEmpty(currentTopic.getName())) {
					tagView.setText(currentTopic.getName());
				}
				tagView.setTag(currentTopic);
				tagView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						for (int j = 0; j < selectedTopics.size(); j++) {
							if (tagView.getTag().equals(selectedTopics.get(j))) {
								selectedTopics.remove(j);
								selectedFlowLayout.removeView(tagView);
								if (selectedTopics.size() > 0) {
									emptyHintTv.setVisibility(View.GONE);
									selectedFlowLayout.setVisibility(View.VISIBLE);
								} else {
									emptyHintTv.setVisibility(View.VISIBLE);
									selectedFlowLayout.setVisibility(View.GONE);
								}
							}
						}
						return true;
					}
				});
				selectedFlowLayout.addView(tagView);
				// Visibility is set directly, since at least one topic is now selected.
				emptyHintTv.setVisibility(View.GONE);
				selectedFlowLayout.setVisibility(View.VISIBLE);
				topicListView.onRefreshComplete();
				dismissWaitDialog();
			}

			@Override
			public void onResponseFail(Call call, Throwable e) {
				// The wait dialog is dismissed on both the success and failure paths.
				topicListView.onRefreshComplete();
				dismissWaitDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_top_back_iv:
			// Back finishes without setting a result here.
			finish();
			break;
		case R.id.add_top_send_tv:
			Gson gson = new Gson();
			// Send saves the current selection as the new history, overwriting the previous one,
			// before returning it.
			PreferenceUtil.getInstance().putString(this, "historyTopic", gson.toJson(selectedTopics));
			LogHelper.debug("AA", gson.toJson(selectedTopics));
			submitSelectedTopics();
			break;
		default:
			break;
		}
	}
}
