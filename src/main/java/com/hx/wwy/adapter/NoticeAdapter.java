/*
 * Renders notice rows that show a shortened topic, the update date and, for system notices only, a
 * marker icon. Each row view is inflated once and reused through a ViewHolder kept in the view's
 * tag. setNoticeData swaps the backing list and refreshes the list.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.NoticeList;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	
	private List<NoticeList> noticeList;
		
	private Context context;
	/**
	 * Maximum number of topic characters shown before truncation.
	 */
	private int topicLimit = 14;
	
	public NoticeAdapter(Context context,List<NoticeList> noticeList){
		this.context = context;
		this.noticeList = noticeList;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return noticeList.size()!=0?noticeList.size():0;
	}

	@Override
	public Object getItem(int position) {
		
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available; a recycled row already carries
		// its ViewHolder in its tag.
		if(convertView == null){
			
			convertView = layoutInflater.inflate(R.layout.teacher_student_notice_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.notification_forward_detail_iv = (ImageView) convertView.findViewById(R.id.notification_forward_detail_iv);
			viewHolder.notification_time_tv = (TextView) convertView.findViewById(R.id.notification_time_tv);
			viewHolder.notification_title_tv = (TextView) convertView.findViewById(R.id.notification_title_tv);
			viewHolder.notice_sys_type_iv = (ImageView) convertView.findViewById(R.id.notice_sys_type_iv);
			
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		NoticeList notice = (NoticeList) getItem(position);
		
		// Example: a 20-character topic keeps its first 14 characters plus "...", 17 characters in
		// all; a topic of 14 characters or fewer is shown unchanged.
		if (notice.getNoticeTopic().length() > topicLimit) {
			
			
			String str = notice.getNoticeTopic().substring(0,topicLimit);
			
		    StringBuffer sb = new StringBuffer(str).append("...");
			
			viewHolder.notification_title_tv.setText(sb.toString());
			
		} else {
			
			viewHolder.notification_title_tv.setText(notice.getNoticeTopic());
		}
		
		// Keeps the first 11 characters of the update date, so the date string must be at least
		// that long or substring throws.
		viewHolder.notification_time_tv.setText(notice.getNoticeUpdateDate().substring(0,11));
	
		// Only the value "0" hides the system marker; any other value shows it, and a null value
		// throws here.
		if (notice.getIsSystemNotice().equals("0")) {
			
			viewHolder.notice_sys_type_iv.setVisibility(View.GONE);
		} else {
			viewHolder.notice_sys_type_iv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * 设置notice数据源
	 * */
	public void setNoticeData(List<NoticeList> noticeList){
		this.noticeList = noticeList;
		notifyDataSetChanged();
	}
	
	public class ViewHolder {
		
		private ImageView notification_forward_detail_iv; 
		
		private TextView notification_time_tv;
		    
	    private TextView notification_title_tv;
	    
	    private ImageView notice_sys_type_iv;
	    
	}
}
