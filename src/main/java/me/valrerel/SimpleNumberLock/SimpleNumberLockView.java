package me.valrerel.SimpleNumberLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * A four-digit number lock: a row of dots showing how many digits are in, over a keypad of 1 to 9,
 * 0 and a delete key, all drawn on the canvas. Digits are entered by tapping the keys.
 * <p>
 * With setPassword the view checks: once as many digits as the password has are in, the listener
 * hears onSuccess or onFailed, and the input starts over. With setSettingModel it records a new
 * password: once four digits are in, they are put in the view's tag as a LinkedList of Integer and
 * the view performs a click, so its click handler (android:onClick in the layout) reads them.
 */
public class SimpleNumberLockView extends View {
	private static final int PASSWORD_LENGTH = 4;
	private static final int COLUMNS = 3;
	private static final int ROWS = 4;
	// The dot row is this many key heights tall.
	private static final float INDICATOR_ROWS = 0.8f;
	// Keys row by row; -1 is the empty slot, 10 the delete key.
	private static final int[] KEYS = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, 10};
	private static final int KEY_DELETE = 10;

	private static final int KEY_COLOR = 0xFF2D9CDB;
	private static final int KEY_PRESSED_COLOR = 0x552D9CDB;
	private static final int DOT_EMPTY_COLOR = 0xFFBBBBBB;

	public interface OnFinishListener {
		void onSuccess();

		void onFailed();
	}

	private final LinkedList<Integer> input = new LinkedList<Integer>();
	private List<Integer> password;
	private OnFinishListener onFinishListener;
	private boolean settingModel = false;
	private int pressedKey = -1;

	private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleNumberLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(KEY_COLOR);
	}

	/**
	 * Check mode: the digits entered are compared with password.
	 */
	public void setPassword(List<Integer> password, OnFinishListener listener) {
		this.password = password;
		this.onFinishListener = listener;
		settingModel = false;
		input.clear();
		invalidate();
	}

	/**
	 * Setting mode: four digits entered are handed to the click handler through the tag.
	 */
	public void setSettingModel() {
		settingModel = true;
		input.clear();
		invalidate();
	}

	private int length() {
		return settingModel || password == null ? PASSWORD_LENGTH : password.size();
	}

	private void onKey(int key) {
		if (key == KEY_DELETE) {
			if (!input.isEmpty()) {
				input.removeLast();
			}
			invalidate();
			return;
		}
		input.add(key);
		invalidate();
		if (input.size() < length()) {
			return;
		}
		LinkedList<Integer> entered = new LinkedList<Integer>(input);
		input.clear();
		if (settingModel) {
			setTag(entered);
			performClick();
		} else if (onFinishListener != null) {
			if (entered.equals(password)) {
				onFinishListener.onSuccess();
			} else {
				onFinishListener.onFailed();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int wanted = (int) (width / (float) COLUMNS * (ROWS + INDICATOR_ROWS));
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = wanted;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, wanted);
		}
		setMeasuredDimension(width, height);
	}

	private float keySize() {
		float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
		float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / (ROWS + INDICATOR_ROWS);
		return Math.min(w, h);
	}

	private float gridLeft() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - keySize() * COLUMNS) / 2f;
	}

	private float gridTop() {
		return getPaddingTop() + keySize() * INDICATOR_ROWS;
	}

	/**
	 * Index in KEYS of the key under (x, y), or -1.
	 */
	private int keyAt(float x, float y) {
		float size = keySize();
		if (size <= 0) {
			return -1;
		}
		int column = (int) Math.floor((x - gridLeft()) / size);
		int row = (int) Math.floor((y - gridTop()) / size);
		if (column < 0 || column >= COLUMNS || row < 0 || row >= ROWS) {
			return -1;
		}
		int index = row * COLUMNS + column;
		return KEYS[index] < 0 ? -1 : index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressedKey = keyAt(event.getX(), event.getY());
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pressedKey >= 0 && keyAt(event.getX(), event.getY()) != pressedKey) {
					pressedKey = -1;
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (pressedKey >= 0 && keyAt(event.getX(), event.getY()) == pressedKey) {
					int key = KEYS[pressedKey];
					pressedKey = -1;
					onKey(key);
				} else {
					pressedKey = -1;
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				pressedKey = -1;
				invalidate();
				return true;
			default:
				return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = keySize();
		if (size <= 0) {
			return;
		}
		float left = gridLeft();
		float top = gridTop();

		// The dot row, one dot per digit of the password, filled for digits entered.
		int length = length();
		float dotRadius = size * 0.08f;
		float dotGap = dotRadius * 4;
		float dotsLeft = getWidth() / 2f - dotGap * (length - 1) / 2f;
		float dotsY = top - size * INDICATOR_ROWS / 2f;
		for (int i = 0; i < length; i++) {
			dotPaint.setStyle(i < input.size() ? Paint.Style.FILL : Paint.Style.STROKE);
			dotPaint.setColor(i < input.size() ? KEY_COLOR : DOT_EMPTY_COLOR);
			dotPaint.setStrokeWidth(dotRadius / 3f);
			canvas.drawCircle(dotsLeft + i * dotGap, dotsY, dotRadius, dotPaint);
		}

		float keyRadius = size * 0.4f;
		keyPaint.setStrokeWidth(size / 40f);
		for (int i = 0; i < KEYS.length; i++) {
			if (KEYS[i] < 0) {
				continue;
			}
			float cx = left + (i % COLUMNS) * size + size / 2f;
			float cy = top + (i / COLUMNS) * size + size / 2f;
			if (KEYS[i] != KEY_DELETE) {
				keyPaint.setStyle(Paint.Style.STROKE);
				keyPaint.setColor(KEY_COLOR);
				canvas.drawCircle(cx, cy, keyRadius, keyPaint);
			}
			if (i == pressedKey) {
				keyPaint.setStyle(Paint.Style.FILL);
				keyPaint.setColor(KEY_PRESSED_COLOR);
				canvas.drawCircle(cx, cy, keyRadius, keyPaint);
			}
			String label = KEYS[i] == KEY_DELETE ? "删除" : String.valueOf(KEYS[i]);
			textPaint.setTextSize(KEYS[i] == KEY_DELETE ? size * 0.2f : size * 0.35f);
			float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(label, cx, baseline, textPaint);
		}
	}
}
