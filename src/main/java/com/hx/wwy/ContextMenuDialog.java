/*
 * Shows a small menu for a chat message, hiding the actions that do not apply to its type. It
 * returns the message position to the caller with result 1 for copy, 2 for delete or 3 for
 * forward.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMMessage;

public class ContextMenuDialog extends BaseActivity {
	private TextView delete_message_tv;
	private TextView copy_message_tv;
	private int position;
	private TextView forward_message_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type arrives as an EMMessage.Type ordinal, -1 when absent, so any type not matched
		// below keeps all three actions.
		int type = getIntent().getIntExtra("type", -1);
		setContentView(R.layout.context_menu_item);
		position = getIntent().getIntExtra("position", -1);
		delete_message_tv = (TextView) findViewById(R.id.delete_message_tv);
		copy_message_tv = (TextView) findViewById(R.id.copy_message_tv);
		forward_message_tv = (TextView) findViewById(R.id.forward_message_tv);
		
		// Text shows everything, an image hides copy, and voice hides copy and forward.
		if(type == EMMessage.Type.TXT.ordinal()){
			
		}else if(type == EMMessage.Type.IMAGE.ordinal()){
			copy_message_tv.setVisibility(View.GONE);
		}else if(type == EMMessage.Type.VOICE.ordinal()){
			forward_message_tv.setVisibility(View.GONE);
			copy_message_tv.setVisibility(View.GONE);
		}
		
	}
   
	public void copy(View view){
		// The position read in onCreate, -1 if it was not supplied, is echoed back so the caller
		// knows which message to act on.
		setResult(1, new Intent().putExtra("position",position));
		finish();
	}
	
	public void delete(View view){
		setResult(2, new Intent().putExtra("position", position));
		finish();
	}
	
	public void forward(View view){
		setResult(3, new Intent().putExtra("position", position));
		finish();
	}

}
