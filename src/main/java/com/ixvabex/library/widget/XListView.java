/*
 * Adds pull-to-refresh and load-more on scroll to a ListView. A pull header, hidden by a negative
 * top padding equal to its height, follows the finger through refreshState 1 idle, 2 pulling, 3
 * past the threshold and 4 refreshing. Releasing in state 3 calls load with Config.START. onScroll
 * asks for the next page when the last row is reached and hasMore is set, showing progress in a
 * footer. The caller ends either load with loadComplete, which resets the header or footer and
 * adds or removes the footer according to hasMore.
 */
package com.ixvabex.library.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvabex.library.R;
import com.ixvabex.library.app.Config;

import java.util.Date;

/**
 * 重写后listview控件
 * 开启下拉刷新实现类BaseListFragment
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private OnLoadListener loadListener;
	private boolean refreshForbidden;
	/**
	 * hasMore starts false, so load-more waits for a loadComplete(true); footerAdded keeps the
	 * footer from being added twice.
	 */
	private boolean hasMore;
	private boolean footerAdded;
	/**
	 * True between a load-more request and loadComplete; pull gestures are ignored meanwhile.
	 */
	private boolean loadingMore;
	private boolean noScroll;

	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;
	private LayoutInflater inflater;

	private int headerHeight;
	private int refreshState;
	private int startY;
	/**
	 * The first visible position last seen by onLoadMore; a pull starts only while it is 0.
	 */
	private int firstVisibleItem;
	/**
	 * Set when the pull drops back from state 3 to 2, so updateHeader turns the arrow back down
	 * once.
	 */
	private boolean arrowFlipPending;
	private boolean touchStarted;

	protected int refreshArrowRes;
	protected LinearLayout headerView;
	protected TextView headerViewText;
	protected ProgressBar headerViewProgress;
	protected TextView headerViewLastUpdated;
	protected ImageView headerViewImage;
	protected LinearLayout footerView;
	protected ProgressBar footerViewProgress;
	protected TextView footerViewText;

	public XListView(Context context) {
		super(context);
		initialize(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void onTouchRelease() {
		// A release short of the threshold hides the header again; a release past it shows the
		// header fully and starts a refresh.
		switch (refreshState) {
			case 2:
				refreshState = 1;
				updateHeader();
				break;
			case 3:
				refreshState = 4;
				updateHeader();
				loadFirstPage();
				break;
		}
	}

	/**
	 * 设置旋转动画
	 */
	private void initialize(Context context) {
		// The arrow turns about its centre; fillAfter keeps it flipped.
		rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250L);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(250L);
		rotateDownAnimation.setFillAfter(true);
		inflater = LayoutInflater.from(context);
		initView(inflater);

		headerViewImage.setMinimumHeight(50);
		// The header is measured before being hidden, so headerHeight holds its natural height,
		// which both the hidden padding and the pull threshold use.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);

		refreshState = 1;
		addHeaderView(headerView);
		setOnScrollListener(this);
	}

	/**
	 * 滑动监听
	 */
	private void onPullMove(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (refreshState) {
			case 1:
				// Any downward movement from the start point enters the pulling state.
				if (y - startY > 0) {
					refreshState = 2;
					updateHeader();
				}
				break;
			case 2:
				// The header follows a third of the finger distance. With headerHeight 60, a 150px
				// pull gives 50, a padding of -10 and state 2; a 180px pull gives 60 and state 3.
				int tempHeaderPadding = (y - startY) / 3;
				if (tempHeaderPadding >= headerHeight) {
					refreshState = 3;
					updateHeader();
				} else if (y - startY <= 0) {
					refreshState = 1;
					updateHeader();
				}
				headerView.setPadding(0, -1 * headerHeight + tempHeaderPadding, 0, 0);
				break;
			case 3:
				tempHeaderPadding = (y - startY) / 3;
				// Pulling back under the threshold returns to state 2 and turns the arrow down;
				// moving above the start point returns to state 1.
				if (tempHeaderPadding < headerHeight && y - startY > 0) {
					refreshState = 2;
					arrowFlipPending = true;
					updateHeader();
				} else if (y - startY <= 0) {
					refreshState = 1;
					updateHeader();
				}
				headerView.setPadding(0, -1 * headerHeight + tempHeaderPadding, 0, 0);
				break;
		}
	}

	/**
	 * 初始化layout的布局
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null)
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
					.LayoutParams.WRAP_CONTENT);
		// Height is EXACTLY for a fixed positive height, otherwise UNSPECIFIED, so the header gets
		// its natural height.
		int width = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		int height = layoutParams.height;
		int wrapHeight;
		if (height > 0)
			wrapHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		else
			wrapHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(width, wrapHeight);
	}

	/**
	 * 根据触摸状态切换动画和文本
	 */
	private void updateHeader() {
		switch (refreshState) {
			// State 1 hides the header and restores the arrow; state 4 pins the header fully open
			// with a spinner.
			case 1:
				headerView.setPadding(0, -1 * headerHeight, 0, 0);
				headerViewProgress.setVisibility(GONE);
				headerViewImage.clearAnimation();
				headerViewImage.setImageResource(refreshArrowRes);
				headerViewText.setText("下拉刷新");
				headerViewLastUpdated.setVisibility(VISIBLE);
				break;
			case 2:
				headerViewImage.setVisibility(VISIBLE);
				headerViewProgress.setVisibility(GONE);
				headerViewText.setVisibility(VISIBLE);
				headerViewLastUpdated.setVisibility(VISIBLE);
				// Only a return from state 3 turns the arrow; entering state 2 from state 1 leaves
				// it as it is.
				if (arrowFlipPending) {
					arrowFlipPending = false;
					headerViewImage.clearAnimation();
					headerViewImage.startAnimation(rotateDownAnimation);
				}
				headerViewText.setText("下拉刷新");
				break;
			case 3:
				headerViewImage.setVisibility(VISIBLE);
				headerViewProgress.setVisibility(GONE);
				headerViewText.setVisibility(VISIBLE);
				headerViewLastUpdated.setVisibility(VISIBLE);
				headerViewImage.clearAnimation();
				headerViewImage.startAnimation(rotateUpAnimation);
				headerViewText.setText("松开刷新");
				break;
			case 4:
				headerView.setPadding(0, 0, 0, 0);
				headerViewProgress.setVisibility(VISIBLE);
				headerViewImage.clearAnimation();
				headerViewImage.setVisibility(GONE);
				headerViewText.setText("正在刷新...");
				headerViewLastUpdated.setVisibility(VISIBLE);
				break;
		}
	}

	private void loadFirstPage() {
		if (loadListener != null) {
			loadListener.load(Config.START);
		}
	}

	private void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		// The footer is added once while more pages exist and removed when none remain.
		if (hasMore) {
			if (!footerAdded) {
				addFooterView(footerView);
				footerAdded = true;
			}
		} else {
			removeFooterView(footerView);
			footerAdded = false;
		}
	}

	/**
	 * Only pull-to-refresh is turned off; load-more on scroll still runs when a listener is set.
	 */
	public void forbidRefresh() {
		this.refreshForbidden = true;
	}

	protected void initView(LayoutInflater inflater) {
		headerView = (LinearLayout) inflater.inflate(R.layout.pull_refresh_header, null);
		headerViewText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerViewProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerViewLastUpdated = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		headerViewImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		footerView = (LinearLayout) inflater.inflate(R.layout.pull_load_footer, null);
		footerViewProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		footerViewText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
		refreshArrowRes = R.mipmap.pullrefresh_arrow;
	}

	/**
	 * 加载完成，数据更新
	 */
	@SuppressLint("SimpleDateFormat")
	public void loadComplete(boolean hasMore) {
		// A pending load-more ends by resetting the footer; otherwise the call ends a refresh,
		// stamping the update time and hiding the header.
		if (loadingMore) {
			loadingMore = false;
			footerViewProgress.setVisibility(View.INVISIBLE);
			footerViewText.setText("点击刷新");
		} else {
			refreshState = 1;
			headerViewLastUpdated.setText("最近更新:" + DateFormat.format("yyyy年MM月dd日 kk:mm", new Date()));
			updateHeader();
		}
		setHasMore(hasMore);
	}

	public void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!loadingMore && refreshState != 4) {
			this.firstVisibleItem = firstVisibleItem;
			// The end is reached when the first visible row equals total minus visible, for
			// example 22 total, 8 visible and first 14.
			if (firstVisibleItem == totalItemCount - visibleItemCount && hasMore && loadListener != null) {
				loadingMore = true;
				footerViewProgress.setVisibility(View.VISIBLE);
				footerViewText.setText("正在刷新...");
				// totalItemCount counts the header and the footer, so 20 data rows give 22 and a
				// call of load(20 + Config.START).
				loadListener.load(totalItemCount - 2 + Config.START);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// After setNoScroll the list is measured to its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, noScroll ? expandSpec : heightMeasureSpec);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		onLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull tracking is skipped when scrolling is off, refresh is forbidden or a load is
		// running; super always runs, so normal scrolling continues.
		if (!noScroll && !refreshForbidden && !loadingMore && refreshState != 4) {
			switch (event.getAction()) {
				// The start point is taken once per gesture, only while the first row is at the top;
				// a move pulls only from there.
				case MotionEvent.ACTION_DOWN:
					if (firstVisibleItem == 0 && !touchStarted) {
						startY = (int) event.getY();
						touchStarted = true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (firstVisibleItem == 0 && !touchStarted) {
						startY = (int) event.getY();
						touchStarted = true;
					}
					if (touchStarted) {
						onPullMove(event);
					}
					break;
				case MotionEvent.ACTION_UP:
					// The release settles the state, and clearing touchStarted makes the next
					// gesture take a new start point.
					onTouchRelease();
					touchStarted = false;
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Also turns off pull-to-refresh, since onTouchEvent checks noScroll.
	 */
	public void setNoScroll() {
		noScroll = true;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener, boolean refreshForbidden) {
		loadListener = listener;
		this.refreshForbidden = refreshForbidden;
	}

	/**
	 * start is Config.START for a refresh, or the loaded row count plus Config.START for the next
	 * page.
	 */
	public interface OnLoadListener {
		void load(int start);
	}
}
