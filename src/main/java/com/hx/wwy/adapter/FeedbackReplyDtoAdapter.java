/*
 * Shows user feedback entries, each with the question date, the question text and the reply. A
 * state of "1" marks an entry as answered: a fixed status label is filled in and the reply block
 * is shown. Any other state clears the label and removes the reply block from the layout.
 * myNotifyDataSetChanged swaps the backing list and redraws.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.FeedbackReplyDto;

import java.util.ArrayList;

public class FeedbackReplyDtoAdapter extends BaseAdapter {
	private ArrayList<FeedbackReplyDto> feedbackList;
	private Context context;

	public FeedbackReplyDtoAdapter(ArrayList<FeedbackReplyDto> feedbackList, Context context) {
		this.feedbackList = feedbackList;
		this.context = context;
	}

	@Override  
    public int getCount() {  
        return feedbackList.size();  
    }  

    @Override  
    public Object getItem(int position) {  
        return feedbackList.get(position);  
    }  

    @Override  
    public long getItemId(int position) {  
        // The position doubles as the row id.
        return position;  
    }  

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	ViewHolder holder = null;
    	if (convertView == null) {
    		convertView = LayoutInflater.from(context).inflate(R.layout.feedback_list_item, null);
    		holder = new ViewHolder();
    		holder.fb_item_time=(TextView) convertView.findViewById(R.id.fb_item_time);
    		holder.fb_item_type=(TextView) convertView.findViewById(R.id.fb_item_type);
    		holder.fb_item_qu=(TextView) convertView.findViewById(R.id.fb_item_qu);
    		holder.fb_item_an=(TextView) convertView.findViewById(R.id.fb_item_an);
    		holder.fb_item_an_lb=(LinearLayout) convertView.findViewById(R.id.fb_item_an_lb);
     
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        // Runs for new and recycled rows alike, so every field is reset to this entry's values.
        initData(holder, position);  
        return convertView;  
    }  

    /**
	 * 设置界面数据
	 */
	private void initData(ViewHolder holder, int position) {
		FeedbackReplyDto feedback = feedbackList.get(position);
		holder.fb_item_time.setText(feedback.getQuestionDate());
		holder.fb_item_qu.setText(feedback.getQuestion());
		// The reply text is set even when its block ends up hidden.
		holder.fb_item_an.setText(feedback.getReply());
		
		// The literal goes first, so a null state does not throw and is treated as unanswered.
		if("1".equals(feedback.getState())){
			holder.fb_item_type.setText("已回复");
			holder.fb_item_an_lb.setVisibility(View.VISIBLE);
		}else{
			holder.fb_item_type.setText("");
			// GONE rather than INVISIBLE, so unanswered entries collapse with no empty reply area.
			holder.fb_item_an_lb.setVisibility(View.GONE);
		}
	}

	public void myNotifyDataSetChanged(ArrayList<FeedbackReplyDto> feedbackList) {
		this.feedbackList = feedbackList;

		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView fb_item_time;
		TextView fb_item_type;
		TextView fb_item_qu;
		TextView fb_item_an;
		LinearLayout fb_item_an_lb;
	}
}
