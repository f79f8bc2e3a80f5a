/*
 * Touch events run through hitCell and detectAndAddHit, which append cells to the pattern list and
 * mark them in patternDrawLookup; onDraw reads both, plus the finger position while inProgress, to
 * draw the path and the rings. The list and the lookup must stay in step, and resetPattern clears
 * them together. Listeners always get a copy of the list, so the view's later changes never reach
 * them. patternToString and stringToPattern turn a pattern into a string of digits and back.
 */
package com.galnobex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture lock. A finger drawn across the dots picks them in order (a dot passed over
 * between two picked dots in a straight line is picked too); each dot counts once. Lifting the
 * finger reports the pattern. The pattern stays on screen, blue or, after setDisplayMode(Wrong),
 * red, until clearPattern() or the next touch.
 */
public class LockPatternView extends View {
	/**
	 * Rows and columns of the grid; indices run from 0 to 2, so a pattern holds at most 9 cells.
	 */
	private static final int SIZE = 3;
	private static final int DOT_COLOR = 0xFFBBBBBB;
	private static final int CORRECT_COLOR = 0xFF2D9CDB;
	private static final int WRONG_COLOR = 0xFFE53935;
	// A touch within this share of a cell's width from the dot's centre picks the dot.
	private static final float HIT_FACTOR = 0.35f;

	/**
	 * One dot of the grid. There is a single instance per row and column, so patterns compare
	 * with equals cell by cell.
	 */
	public static class Cell {
		/**
		 * Filled once by the static block below; Cell.of hands out these shared instances and does
		 * not check bounds, so a row or column outside 0..2 throws ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

		static {
			for (int row = 0; row < SIZE; row++) {
				for (int column = 0; column < SIZE; column++) {
					CELLS[row][column] = new Cell(row, column);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		static Cell of(int row, int column) {
			return CELLS[row][column];
		}
	}

	/**
	 * How the drawn pattern is shown: Correct while drawing and normally, Wrong in red.
	 */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener onPatternListener;
	/**
	 * Capacity of 9, because detectAndAddHit lets each cell in only once.
	 */
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(SIZE * SIZE);
	/**
	 * Marks the cells already in pattern, so that repeat checks and onDraw need no search of the
	 * list.
	 */
	private final boolean[][] patternDrawLookup = new boolean[SIZE][SIZE];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inputEnabled = true;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; it gates move handling and the extra
	 * segment drawn to the finger.
	 */
	private boolean inProgress = false;
	/**
	 * Only read while inProgress, and ACTION_DOWN always sets it first, so the -1 is never drawn.
	 */
	private float touchX = -1;
	private float touchY = -1;

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Colour and stroke width are set in onDraw, because they depend on the display mode and
		// the view's size.
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	/**
	 * Does not touch the pattern; resetPattern sets the mode back to Correct, so Wrong lasts only
	 * until the next touch or clear.
	 */
	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	/**
	 * Same as resetPattern, but the listener is also told, through onPatternCleared.
	 */
	public void clearPattern() {
		resetPattern();
		if (onPatternListener != null) {
			onPatternListener.onPatternCleared();
		}
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	/**
	 * Writes the cells as the digits 1 to 9, row by row from the top left.
	 */
	public static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder(pattern.size());
		for (Cell cell : pattern) {
			// Digit = row * 3 + column + 1; for example row 1, column 2 gives '1' + 5 = '6'. An
			// empty pattern gives "".
			sb.append((char) ('1' + cell.row * SIZE + cell.column));
		}
		return sb.toString();
	}

	/**
	 * Reads what patternToString wrote.
	 */
	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>(string.length());
		for (int i = 0; i < string.length(); i++) {
			// For example '6' gives index 5, so row 5 / 3 = 1 and column 5 % 3 = 2. Any character
			// outside '1'..'9' gives an index outside 0..8, which lands outside the grid and makes
			// Cell.of throw. Repeated digits are not rejected.
			int index = string.charAt(i) - '1';
			result.add(Cell.of(index / SIZE, index % SIZE));
		}
		return result;
	}

	/**
	 * Sends no listener callback; callers that must report the clear do it themselves.
	 */
	private void resetPattern() {
		pattern.clear();
		for (int row = 0; row < SIZE; row++) {
			for (int column = 0; column < SIZE; column++) {
				patternDrawLookup[row][column] = false;
			}
		}
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int size;
		// Keeps the view square. An unbounded height takes the width, as in a vertical scroll;
		// otherwise the smaller side wins, so a width of 600 and an AT_MOST height of 800 give 600
		// x 600.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = width;
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = height;
		} else {
			size = Math.min(width, height);
		}
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		// Padding is removed before the split into three; a width of 600 with 30 px padding on
		// each side gives 540 / 3 = 180.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
	}

	private float centerX(int column) {
		// With the numbers above, column 2 is centred at 30 + 2 * 180 + 90 = 480.
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/**
	 * The cell whose dot is under (x, y), or null.
	 */
	private Cell hitCell(float x, float y) {
		// The radius uses the smaller cell side; 180 * 0.35 gives 63 px. Since 0.35 is under half
		// a cell, no two hit circles overlap and at most one cell matches. Squared distances are
		// compared, so no square root is needed.
		float radius = Math.min(cellWidth(), cellHeight()) * HIT_FACTOR;
		for (int row = 0; row < SIZE; row++) {
			for (int column = 0; column < SIZE; column++) {
				float dx = x - centerX(column);
				float dy = y - centerY(row);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.of(row, column);
				}
			}
		}
		return null;
	}

	/**
	 * Picks the cell under the finger, if it is new, together with a skipped cell lying halfway
	 * between it and the last picked one.
	 */
	private void detectAndAddHit(float x, float y) {
		Cell cell = hitCell(x, y);
		// Cells already picked are skipped, so sliding back over a dot adds nothing.
		if (cell == null || patternDrawLookup[cell.row][cell.column]) {
			return;
		}
		if (!pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// Both offsets can be even only if they are 0 or ±2, and then the midpoint is a real
			// cell: from (0,0) to (2,2) the middle is (1,1), and from (0,0) to (0,2) it is (0,1).
			// From (0,0) to (1,2) the row offset is odd, so nothing is added.
			if (dRow % 2 == 0 && dColumn % 2 == 0) {
				Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
				if (!patternDrawLookup[middle.row][middle.column]) {
					// The middle cell goes in before the target, so the list keeps the order of
					// the stroke.
					addCell(middle);
				}
			}
		}
		addCell(cell);
	}

	private void addCell(Cell cell) {
		patternDrawLookup[cell.row][cell.column] = true;
		pattern.add(cell);
		if (onPatternListener != null) {
			// Runs once for each cell added, so a skipped middle cell triggers a callback of its
			// own.
			onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputEnabled || !isEnabled()) {
			// Not consuming the ACTION_DOWN means this view gets none of the gesture's later
			// events.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A leftover pattern is cleared with an onPatternCleared callback; an empty one is
				// reset without a callback, which still puts the display mode back to Correct.
				if (!pattern.isEmpty()) {
					clearPattern();
				} else {
					resetPattern();
				}
				inProgress = true;
				if (onPatternListener != null) {
					onPatternListener.onPatternStart();
				}
				touchX = x;
				touchY = y;
				// The first touch can already pick a dot.
				detectAndAddHit(x, y);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (inProgress) {
					// A single MOVE can carry several batched samples; testing each one keeps a
					// fast swipe from jumping over dots between samples.
					for (int i = 0; i < event.getHistorySize(); i++) {
						detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
					}
					detectAndAddHit(x, y);
					touchX = x;
					touchY = y;
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (inProgress) {
					// The lift point is checked one last time. The pattern stays in the list and
					// on screen for the listener to judge. If no dot was touched, onPatternCleared
					// is sent instead of onPatternDetected.
					detectAndAddHit(x, y);
					inProgress = false;
					invalidate();
					if (pattern.isEmpty()) {
						if (onPatternListener != null) {
							onPatternListener.onPatternCleared();
						}
					} else if (onPatternListener != null) {
						onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture is thrown away, not reported as a pattern.
				if (inProgress) {
					resetPattern();
					if (onPatternListener != null) {
						onPatternListener.onPatternCleared();
					}
				}
				return true;
			default:
				// Other actions are left unconsumed.
				return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before layout, the width or height can be 0, which leaves nothing to draw.
		float cell = Math.min(cellWidth(), cellHeight());
		if (cell <= 0) {
			return;
		}
		int color = displayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR;

		if (!pattern.isEmpty()) {
			// The path is rebuilt from the cell centres on every draw. While the finger is down, a
			// last segment runs to the finger.
			path.rewind();
			for (int i = 0; i < pattern.size(); i++) {
				Cell c = pattern.get(i);
				if (i == 0) {
					path.moveTo(centerX(c.column), centerY(c.row));
				} else {
					path.lineTo(centerX(c.column), centerY(c.row));
				}
			}
			if (inProgress) {
				path.lineTo(touchX, touchY);
			}
			pathPaint.setColor(color);
			// setColor also sets the alpha from the colour, so the half transparency (128) must be
			// applied after it. A cell of 180 gives a stroke of 15 px.
			pathPaint.setAlpha(128);
			pathPaint.setStrokeWidth(cell / 12f);
			canvas.drawPath(path, pathPaint);
		}

		// Drawn after the path, so the dots sit on top of the lines. A cell of 180 gives a ring of
		// radius 54 and a plain dot of 18; picked cells get the ring plus a filled dot of 27.
		float ringRadius = cell * 0.3f;
		float dotRadius = cell * 0.1f;
		for (int row = 0; row < SIZE; row++) {
			for (int column = 0; column < SIZE; column++) {
				float cx = centerX(column);
				float cy = centerY(row);
				if (patternDrawLookup[row][column]) {
					dotPaint.setStyle(Paint.Style.STROKE);
					dotPaint.setStrokeWidth(cell / 30f);
					dotPaint.setColor(color);
					canvas.drawCircle(cx, cy, ringRadius, dotPaint);
					dotPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(cx, cy, dotRadius * 1.5f, dotPaint);
				} else {
					dotPaint.setStyle(Paint.Style.FILL);
					dotPaint.setColor(DOT_COLOR);
					canvas.drawCircle(cx, cy, dotRadius, dotPaint);
				}
			}
		}
	}
}
