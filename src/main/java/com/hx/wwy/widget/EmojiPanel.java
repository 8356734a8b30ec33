/*
 * A seven-column grid of the strings in R.array.emoji_faces, each drawn with R.layout.emoji_item.
 * A tap passes the tapped string to the callback set through setEmojiPanelCallback, the method
 * this class implements from ActivityListener.
 */
package com.hx.wwy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.hx.parenting.listener.ActivityListener;
import com.hx.wwy.R;

/**
 * 表情面板：列出R.array.emoji_faces中的表情，点选后交给登记的EmojiPanelCallback
 */
public class EmojiPanel extends GridView implements ActivityListener,
		AdapterView.OnItemClickListener {

	private EmojiPanelCallback callback;

	public EmojiPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(7);
		setAdapter(new ArrayAdapter<String>(context, R.layout.emoji_item,
				context.getResources().getStringArray(R.array.emoji_faces)));
		setOnItemClickListener(this);
	}

	@Override
	public void setEmojiPanelCallback(EmojiPanelCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps made before a callback is set are ignored.
		if (callback != null) {
			callback.onEmojiSelected((String) parent.getItemAtPosition(position));
		}
	}
}
