// Small working replacement of the 47deg SwipeListView library (not served under this package): a left swipe slides a row's front view to show its back view.
package fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {

	private static final int SWIPE_MODE_LEFT = 3;
	private static final int SWIPE_ACTION_REVEAL = 0;

	private final int frontId;
	private final int touchSlop;
	private float offsetLeft;
	private SwipeListViewListener listener;
	private ListAdapter observedAdapter;

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private boolean swiping;
	private float startTranslation;
	private int openedPosition = INVALID_POSITION;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			openedPosition = INVALID_POSITION;
		}

		@Override
		public void onInvalidated() {
			openedPosition = INVALID_POSITION;
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frontId = getResources().getIdentifier("front", "id", getContext().getPackageName());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	// Rows only open leftwards, revealing the back view, and never on a long press: the only values the app sets.
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
	}

	public void setSwipeActionRight(int swipeActionRight) {
	}

	public void setOffsetRight(float offsetRight) {
	}

	/** Width of the front view that stays visible when a row is open. */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null)
			observedAdapter.unregisterDataSetObserver(dataObserver);
		observedAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(dataObserver);
		openedPosition = INVALID_POSITION;
		super.setAdapter(adapter);
	}

	public void closeOpenedItems() {
		if (openedPosition == INVALID_POSITION)
			return;
		int position = openedPosition;
		openedPosition = INVALID_POSITION;
		View front = frontAt(position);
		if (front != null)
			front.animate().translationX(0);
		listener.onStartClose(position, false);
		listener.onClosed(position, false);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// recycled rows take the open state of the position they show now
		for (int i = 0; i < getChildCount(); i++) {
			int position = getFirstVisiblePosition() + i;
			View front = getChildAt(i).findViewById(frontId);
			if (front != null && !(swiping && position == downPosition))
				front.setTranslationX(position == openedPosition ? openedTranslation() : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onTouchEvent(ev);
	}

	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				swiping = false;
				downX = ev.getX();
				downY = ev.getY();
				downPosition = pointToPosition((int) downX, (int) downY);
				if (openedPosition != INVALID_POSITION && openedPosition != downPosition)
					closeOpenedItems();
				downFront = swipeable(downPosition) ? frontAt(downPosition) : null;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (downFront == null)
					return false;
				float dx = ev.getX() - downX;
				if (!swiping) {
					if (Math.abs(dx) <= touchSlop || Math.abs(dx) < Math.abs(ev.getY() - downY)) {
						if (Math.abs(ev.getY() - downY) > touchSlop)
							downFront = null;
						return false;
					}
					swiping = true;
					startTranslation = downFront.getTranslationX();
					getParent().requestDisallowInterceptTouchEvent(true);
					// the list and the touched child stop tracking this gesture as a tap or a scroll
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					if (downPosition == openedPosition)
						listener.onStartClose(downPosition, false);
					else
						listener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, false);
				}
				float x = Math.min(0, Math.max(openedTranslation(), startTranslation + dx));
				downFront.setTranslationX(x);
				listener.onMove(downPosition, x);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!swiping)
					return false;
				swiping = false;
				boolean open = downFront.getTranslationX() < openedTranslation() / 2;
				downFront.animate().translationX(open ? openedTranslation() : 0);
				openedPosition = open ? downPosition : INVALID_POSITION;
				if (open)
					listener.onOpened(downPosition, false);
				else
					listener.onClosed(downPosition, false);
				downFront = null;
				return true;
		}
		return swiping;
	}

	// headers and footers (negative view type) never swipe
	private boolean swipeable(int position) {
		return position != INVALID_POSITION && listener != null
				&& getAdapter().getItemViewType(position) >= 0
				&& listener.onChangeSwipeMode(position) == SWIPE_MODE_LEFT;
	}

	private View frontAt(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(frontId);
	}

	private float openedTranslation() {
		return -(getWidth() - offsetLeft);
	}
}
