/*
 * Wraps a child view from the subclass in a FrameLayout to add pull-down and pull-up refresh. A
 * header goes inside the child view, and a footer is placed just below the container's bottom
 * edge. onInterceptTouchEvent watches each gesture and takes it over once the finger passes the
 * touch slop while the child is at its top or bottom. onTouchEvent then grows the header, or
 * scrolls the container to show the footer, and moves mState through pull, release and refreshing.
 * On release past the threshold the listener is called. The caller must call onRefreshComplete
 * afterwards, because touches are ignored while mState is STATE_REFRESHING.
 */
package com.syvafen.lhyz.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.lhyz.R;

/**
 * 下拉刷新、上拉加载的容器：中间是可刷新的视图（如ListView），头部在下拉时出现，尾部在上拉时出现。
 * 在顶部下拉或在底部上拉超过头部/尾部高度后松手，即进入刷新状态并回调OnRefreshListener2，
 * 数据返回后调用onRefreshComplete()恢复。
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/** 手指移动距离与拉出距离之比 */
	private static final float FRICTION = 2.0f;

	/** 拉动状态 */
	static final int STATE_RESET = 0;
	static final int STATE_PULL_TO_REFRESH = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;

	/** 模式（ptrMode / mode 属性的取值）：1 可下拉，2 可上拉，3 两者都可，0、4 不响应手势 */
	private static final int MODE_PULL_FROM_START = 0x1;
	private static final int MODE_PULL_FROM_END = 0x2;
	private static final int MODE_BOTH = 0x3;

	private T mRefreshableView;
	/** 下拉头部 */
	private LoadingLayout mHeaderLayout;
	/** 上拉尾部 */
	private LoadingLayout mFooterLayout;

	private int mMode = MODE_BOTH;
	private int mState = STATE_RESET;
	/** 当前拉动或刷新的是否为尾部 */
	private boolean mPullFromEnd;

	private boolean mIsBeingDragged;
	/**
	 * Y of the touch that the pulled distance is measured from: first the ACTION_DOWN point, then
	 * reset by startDrag to where the drag began.
	 */
	private float mInitialY;
	private int mTouchSlop;

	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Two attribute sets are read. Each value is taken from the Pulltorefresh set first and
		// from the PullToRefresh set only when it is missing there.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Pulltorefresh);
		TypedArray old = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Mode falls back from ptrMode to mode and then to MODE_BOTH. Values other than 1, 2 or 3
		// turn off pulling in isPullEnabled.
		mMode = a.getInteger(R.styleable.Pulltorefresh_ptrMode,
				old.getInteger(R.styleable.PullToRefresh_mode, MODE_BOTH));

		// The child is created inside the super constructor chain, so subclass fields are not yet
		// initialised when createRefreshableView runs.
		mRefreshableView = createRefreshableView(context, attrs);
		Drawable background = a.getDrawable(R.styleable.Pulltorefresh_ptrRefreshableViewBackground);
		// Background fallback chain: ptrRefreshableViewBackground, then ptrAdapterViewBackground,
		// then the old adapterViewBackground. If none is set, the child keeps its own background.
		if (background == null) {
			background = a.getDrawable(R.styleable.Pulltorefresh_ptrAdapterViewBackground);
		}
		if (background == null) {
			background = old.getDrawable(R.styleable.PullToRefresh_adapterViewBackground);
		}
		if (background != null) {
			mRefreshableView.setBackgroundDrawable(background);
		}
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mHeaderLayout = new LoadingLayout(context, false, a, old);
		mFooterLayout = new LoadingLayout(context, true, a, old);
		// Both TypedArrays are recycled only after the two LoadingLayout constructors have read
		// their header attributes from them.
		a.recycle();
		old.recycle();

		// 头部交给子类放进可刷新视图（ListView放在列表第一行），尾部放在容器下边界之外，上拉时滚动容器露出
		addHeaderLayout(mHeaderLayout);
		// Height 0 collapses the header through LoadingLayout.onMeasure, so it takes no room until
		// a pull starts.
		mHeaderLayout.setVisibleHeight(0);
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 创建可刷新的视图
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 把下拉头部放进可刷新的视图
	 */
	protected abstract void addHeaderLayout(View headerLayout);

	/**
	 * 是否已在顶部（可以下拉）
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 是否已在底部（可以上拉）
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * 获取可刷新的视图
	 */
	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * 设置下拉、上拉的回调
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * 刷新结束：收起头部和尾部，回到初始状态
	 */
	public final void onRefreshComplete() {
		// Also runs when a pull is let go before the threshold or cancelled. It collapses the
		// header and scrolls back, which undoes either kind of pull.
		mIsBeingDragged = false;
		mState = STATE_RESET;
		mHeaderLayout.setVisibleHeight(0);
		mHeaderLayout.setState(STATE_RESET);
		mFooterLayout.setState(STATE_RESET);
		scrollTo(0, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 尾部紧贴在容器下边界之外
		int height = bottom - top;
		// Example: a container from top 0 to bottom 800 with a 120 px footer lays the footer out
		// from 800 to 920. It is off screen until scrollTo moves the content up.
		mFooterLayout.layout(0, height, right - left, height + mFooterLayout.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No pull is possible while refreshing or when the mode is not 1, 2 or 3. Returning false
		// leaves every event to the child.
		if (!isPullEnabled()) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				float dy = ev.getY() - mInitialY;
				// The slop keeps taps and tiny moves with the child. For example, with a slop of
				// 16, a move of 20 px down at the top starts a pull-down, and a move of 20 px up
				// at the bottom starts a pull-up. Each direction also needs its mode bit.
				if (dy > mTouchSlop && (mMode & MODE_PULL_FROM_START) != 0 && isReadyForPullStart()) {
					// The current y is passed in so that the distance pulled starts at zero where
					// the slop was crossed, not at the touch-down point.
					startDrag(false, ev.getY());
				} else if (dy < -mTouchSlop && (mMode & MODE_PULL_FROM_END) != 0 && isReadyForPullEnd()) {
					startDrag(true, ev.getY());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		// Returning true steals the gesture: the child gets ACTION_CANCEL and the rest of the
		// events go to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			// Friction halves finger travel. For example, a finger 300 px below mInitialY pulls
			// the header 150 px.
			int distance = (int) ((ev.getY() - mInitialY) / FRICTION);
			// For a pull-up the sign is flipped so that upward travel is positive. Moving back
			// past the start clamps to 0 instead of pulling the wrong way.
			pullTo(Math.max(0, mPullFromEnd ? -distance : distance));
			break;
		case MotionEvent.ACTION_UP:
			mIsBeingDragged = false;
			// Only a release past the threshold refreshes. A shorter pull is undone through
			// onRefreshComplete.
			if (mState == STATE_RELEASE_TO_REFRESH) {
				startRefreshing();
			} else {
				onRefreshComplete();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 刷新中或模式为禁用/手动时不响应拉动
	 */
	private boolean isPullEnabled() {
		return mState != STATE_REFRESHING && (mMode == MODE_PULL_FROM_START || mMode == MODE_PULL_FROM_END
				|| mMode == MODE_BOTH);
	}

	private void startDrag(boolean fromEnd, float y) {
		mIsBeingDragged = true;
		mPullFromEnd = fromEnd;
		mInitialY = y;
		mState = STATE_PULL_TO_REFRESH;
		// The footer also gets STATE_PULL_TO_REFRESH here, which its setState turns into the "pull
		// from bottom" label and arrow.
		getLoadingLayout().setState(STATE_PULL_TO_REFRESH);
	}

	/**
	 * 拉出distance像素：超过头部/尾部高度即提示松开刷新
	 */
	private void pullTo(int distance) {
		LoadingLayout layout = getLoadingLayout();
		if (mPullFromEnd) {
			// The footer is revealed by scrolling the whole container up. The header instead grows
			// inside the child view.
			scrollTo(0, distance);
		} else {
			layout.setVisibleHeight(distance);
		}
		// The threshold is the full content height. For example, with a 120 px header, a 150 px
		// pull gives STATE_RELEASE_TO_REFRESH and a 100 px pull gives STATE_PULL_TO_REFRESH.
		int state = distance >= layout.getContentHeight() ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
		// The layout is told only when the state changes, not on every move event.
		if (state != mState) {
			mState = state;
			layout.setState(state);
		}
	}

	/**
	 * 停在刷新状态并回调监听
	 */
	private void startRefreshing() {
		LoadingLayout layout = getLoadingLayout();
		mState = STATE_REFRESHING;
		layout.setState(STATE_REFRESHING);
		if (mPullFromEnd) {
			// Holds the footer (or header below) exactly at full content height while refreshing,
			// however far it was pulled past the threshold.
			scrollTo(0, layout.getContentHeight());
		} else {
			layout.setVisibleHeight(layout.getContentHeight());
		}
		// The callback runs on the touch thread during ACTION_UP, after the layout already shows
		// the refreshing state.
		if (mOnRefreshListener2 != null) {
			if (mPullFromEnd) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	private LoadingLayout getLoadingLayout() {
		// mPullFromEnd is set only in startDrag, so after a refresh this still refers to the side
		// of the last pull.
		return mPullFromEnd ? mFooterLayout : mHeaderLayout;
	}

	/**
	 * 下拉刷新、上拉加载的回调
	 */
	public static interface OnRefreshListener2<V extends View> {

		/**
		 * 在顶部下拉松手后回调
		 */
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/**
		 * 在底部上拉松手后回调
		 */
		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * 头部/尾部：箭头、转圈和提示文字（pull_to_refresh_header_vertical）。头部露出的高度由setVisibleHeight控制，
	 * 内容贴着底边，下拉时从下往上露出。
	 */
	static class LoadingLayout extends FrameLayout {

		private boolean mFromEnd;
		/** 露出的高度，-1表示完整显示 */
		private int mVisibleHeight = -1;
		private View mContent;
		private ImageView mImageView;
		private View mProgressBar;
		private TextView mTextView;

		LoadingLayout(Context context, boolean fromEnd, TypedArray a, TypedArray old) {
			super(context);
			mFromEnd = fromEnd;
			// Inflated with this view as parent but not attached, so that the layout's root
			// attributes resolve before addView with the explicit params below.
			mContent = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Header content is pinned to the bottom so that, as its visible height grows, the
			// lower part shows first and the text stays next to the list. The footer's content
			// sits at the top.
			lp.gravity = fromEnd ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM;
			addView(mContent, lp);
			mImageView = (ImageView) mContent.findViewById(R.id.pull_to_refresh_image);
			mProgressBar = mContent.findViewById(R.id.pull_to_refresh_progress);
			mTextView = (TextView) mContent.findViewById(R.id.pull_to_refresh_text);
			TextView subTextView = (TextView) mContent.findViewById(R.id.pull_to_refresh_sub_text);

			// Header background, text colour and arrow come from the same attributes for header
			// and footer. Only the arrow has separate start and end attributes.
			Drawable background = a.getDrawable(R.styleable.Pulltorefresh_ptrHeaderBackground);
			if (background == null) {
				background = old.getDrawable(R.styleable.PullToRefresh_headerBackground);
			}
			if (background != null) {
				mContent.setBackgroundDrawable(background);
			}
			ColorStateList textColor = a.getColorStateList(R.styleable.Pulltorefresh_ptrHeaderTextColor);
			if (textColor == null) {
				textColor = old.getColorStateList(R.styleable.PullToRefresh_headerTextColor);
			}
			if (textColor != null) {
				mTextView.setTextColor(textColor);
			}
			ColorStateList subTextColor = a.getColorStateList(R.styleable.Pulltorefresh_ptrHeaderSubTextColor);
			if (subTextColor != null) {
				subTextView.setTextColor(subTextColor);
			}
			// Arrow fallback: the side-specific attribute, then ptrDrawable, then the built-in up
			// or down arrow drawable.
			Drawable arrow = a.getDrawable(fromEnd ? R.styleable.Pulltorefresh_ptrDrawableEnd
					: R.styleable.Pulltorefresh_ptrDrawableStart);
			if (arrow == null) {
				arrow = a.getDrawable(R.styleable.Pulltorefresh_ptrDrawable);
			}
			if (arrow == null) {
				arrow = getResources().getDrawable(fromEnd ? R.drawable.pulltorefresh_up_arrow
						: R.drawable.pulltorefresh_down_arrow);
			}
			mImageView.setImageDrawable(arrow);
			setState(STATE_RESET);
		}

		void setVisibleHeight(int height) {
			mVisibleHeight = height;
			// requestLayout reruns onMeasure with the new height. That is how both pulling and
			// collapsing resize the header inside the list.
			requestLayout();
		}

		/**
		 * 内容的完整高度，即松手刷新的阈值
		 */
		int getContentHeight() {
			// The measured height is 0 before the first layout pass, so the content is measured
			// here at the current width, or the screen width if not laid out yet. This gives
			// pullTo a real threshold even while the header is collapsed to 0.
			if (mContent.getMeasuredHeight() == 0) {
				int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
				mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			return mContent.getMeasuredHeight();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (mVisibleHeight < 0) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			// The content is always measured at its natural height, whatever the visible height.
			// This is what getContentHeight returns once laid out.
			measureChild(mContent, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? mContent.getMeasuredWidth()
					: MeasureSpec.getSize(widthMeasureSpec);
			// For example, a 120 px content with mVisibleHeight 50 reports 50. The bottom-pinned
			// content is cut to its lowest 50 px.
			setMeasuredDimension(width, mVisibleHeight);
		}

		void setState(int state) {
			// While refreshing, the spinner replaces the arrow. Otherwise the arrow shows, and it
			// turns 180 degrees only in STATE_RELEASE_TO_REFRESH.
			mImageView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
			mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
			// 超过阈值时箭头掉头
			mImageView.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
			// Each of the three label cases has a top and a bottom variant chosen by mFromEnd.
			// STATE_RESET and STATE_PULL_TO_REFRESH share the pull label.
			int label;
			if (state == STATE_RELEASE_TO_REFRESH) {
				label = mFromEnd ? R.string.pull_to_refresh_from_bottom_release_label
						: R.string.pull_to_refresh_release_label;
			} else if (state == STATE_REFRESHING) {
				label = mFromEnd ? R.string.pull_to_refresh_from_bottom_refreshing_label
						: R.string.pull_to_refresh_refreshing_label;
			} else {
				label = mFromEnd ? R.string.pull_to_refresh_from_bottom_pull_label
						: R.string.pull_to_refresh_pull_label;
			}
			mTextView.setText(label);
		}
	}
}
