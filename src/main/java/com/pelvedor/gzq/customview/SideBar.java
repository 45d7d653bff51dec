/*
 * The view splits its height into one equal slot per letter of the active list. That list is the
 * default A-Z and # until setLetterList swaps in another, such as the domestic or overseas list.
 * onDraw paints each letter in its slot, white for the chosen one. dispatchTouchEvent maps the
 * touch height to a slot, reports each new slot to the listener and the text view, and clears the
 * choice on release.
 */
package com.pelvedor.gzq.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条。按住或滑过一个字母时回调该字母，并在 setTextView 给出的控件中显示它。
 */
public class SideBar extends View {

	private static final String[] DEFAULT_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	// 国内城市：热门 + 有城市的拼音首字母
	public static final String[] DOMESTIC_LETTERS = {"热门", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K",
			"L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};
	// 海外城市：热门 + A-Z
	public static final String[] OVERSEAS_LETTERS = {"热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * Same callback under the name MyCarActivity uses.
	 */
	public interface OnLetterChangedListener extends OnTouchingLetterChangedListener {
	}

	private String[] letters = DEFAULT_LETTERS;
	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * -1 means no letter is chosen, so no slot is drawn white.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setLetterList(String[] letters) {
		this.letters = letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// This is integer division: 540px over 27 letters gives 20px slots.
		int singleHeight = height / letters.length;
		paint.setAntiAlias(true);
		// The text size is 70% of a slot or 45% of the width, whichever is smaller, so letters fit
		// both ways.
		paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.45f));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.WHITE : Color.GRAY);
			float x = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline is the bottom edge of the slot.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// y over height times the letter count gives the slot. y = 100 on a 540px bar with 27
		// letters gives 5, the letter F.
		int index = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setBackgroundColor(Color.TRANSPARENT);
				choose = -1;
				invalidate();
				if (textDialog != null) {
					textDialog.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				setBackgroundColor(0x40000000);
				// Reporting only when the slot changes means a finger resting on one letter fires
				// the callback once. Indexes from touches above or below the bar are ignored.
				if (index != choose && index >= 0 && index < letters.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(letters[index]);
					}
					if (textDialog != null) {
						textDialog.setText(letters[index]);
						textDialog.setVisibility(View.VISIBLE);
					}
					choose = index;
					invalidate();
				}
				break;
		}
		// Returning true consumes the whole gesture, so the bar receives the move and up events.
		return true;
	}
}
