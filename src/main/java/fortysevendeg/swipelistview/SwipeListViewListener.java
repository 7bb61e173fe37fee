package fortysevendeg.swipelistview;

/**
 * Interface for callback events
 */
public interface SwipeListViewListener {
	
	/**
	 * Called when open item
	 * @param position Position of list
	 * @param toRight Should be open toward the right
	 */
	void onOpened(int position, boolean toRight);
	
	/**
	 * Called when close item
	 * @param position Position of list
	 * @param fromRight close from right
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * Called when items are dismissed
	 * @param reversedPositions Positions of the dismissed items
	 */
	void onDismiss(int[] reversedPositions);

	/**
	 * Called when user is starting to swipe
	 * @param position Position of list
	 * @param swipeAction ACTION command
	 * @param right If swipe is to right
	 */
	void onStartOpen(int position, int swipeAction, boolean right);

	/**
	 * Called when user is ending swiping
	 * @param position Position of list
	 * @param right Is or should be right
	 */
	void onStartClose(int position, boolean right);

	/**
	 * Called when user is clicking on front view
	 * @param position Position of list
	 */
	void onClickFrontView(int position);

	/**
	 * Called when user is clicking on back view
	 * @param position Position of list
	 */
	void onClickBackView(int position);
	
	/**
	 * Called when choice mode starts
	 */
	void onChoiceStarted();
	
	/**
	 * Called when choice mode ends
	 */	
	void onChoiceEnded();
	
	/**
	 * Called when choice item in list
	 * @param position Position of list
	 * @param selected Item is selected or not
	 */	
	void onChoiceChanged(int position, boolean selected);
	
	/**
	 * Called to known user what item type swiped
	 * @param position Position of list
	 * @return swipe mode for the item
	 */
	int onChangeSwipeMode(int position);

	/**
	 * Called while an item moves
	 * @param position Position of list
	 * @param x Horizontal offset
	 */
	void onMove(int position, float x);
	
	void onListChanged();
	
	void onFirstListItem();
	
	void onLastListItem();
}
