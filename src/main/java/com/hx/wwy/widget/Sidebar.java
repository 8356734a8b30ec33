/*
 * Draws a column of labels, each in a cell of equal height, and maps the height of a touch to a
 * cell so that the paired ListView jumps to that label's section. onTouchEvent picks the cell,
 * shades the bar while pressed and calls selectLetter. selectLetter matches the label against the
 * adapter's SectionIndexer sections by their string value. setListView must be called first; until
 * then a touch only shades the bar.
 */
package com.hx.wwy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The A-Z index bar beside the contact list. Touching or sliding over a letter scrolls the list
 * given to setListView to the first row under that letter; "↑" goes back to the top, where the
 * group row stands. The list's adapter gives the rows' header letters as a SectionIndexer:
 * getSections() holds the header strings and getPositionForSection the first row of each.
 */
public class Sidebar extends View {
	/**
	 * The first entry is the scroll-to-top label, which selectLetter handles apart from the
	 * section lookup.
	 */
	private static final String[] LETTERS = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private static final int COLOR_TEXT = 0xFF666666;
	private static final int COLOR_PRESSED = 0x33000000;

	private final String[] letters;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;

	public Sidebar(Context context) {
		this(context, null);
	}

	public Sidebar(Context context, AttributeSet attrs) {
		this(context, attrs, LETTERS);
	}

	/**
	 * Lets a subclass supply its own labels; the drawing and touch maths depend only on the
	 * array's length.
	 */
	protected Sidebar(Context context, AttributeSet attrs, String[] letters) {
		super(context, attrs);
		this.letters = letters;
		paint.setColor(COLOR_TEXT);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each label gets an equal slice of the height, and its text is at most 80% of a slice,
		// capped at 14sp. For example, a bar 560px high with 28 labels gives 20px cells and text
		// of at most 16px.
		float cell = getHeight() / (float) letters.length;
		paint.setTextSize(Math.min(cell * 0.8f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics())));
		for (int i = 0; i < letters.length; i++) {
			// Adding a third of the text size to the cell's centre lowers the baseline, so the
			// glyphs sit roughly centred in their cell.
			canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2f + paint.getTextSize() / 3f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(COLOR_PRESSED);
			// Scales the touch height to a label index, which the next line clamps when the finger
			// is dragged past either end of the bar. For example, y=300 on a 560px bar with 28
			// labels gives index 15.
			int index = (int) (event.getY() / getHeight() * letters.length);
			selectLetter(letters[Math.max(0, Math.min(letters.length - 1, index))]);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void selectLetter(String letter) {
		if (listView == null) {
			return;
		}
		if ("↑".equals(letter)) {
			listView.setSelection(0);
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		// Sections are compared by their string form, so a label with no matching section does
		// nothing. The null check covers an adapter that reports no sections.
		for (int i = 0; sections != null && i < sections.length; i++) {
			if (letter.equals(String.valueOf(sections[i]))) {
				listView.setSelection(indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
