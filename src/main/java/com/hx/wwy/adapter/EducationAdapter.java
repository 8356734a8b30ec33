/*
 * Shows discussion topics with the creator's avatar, name and time, visit and reply counts, and a
 * shortened title and brief. The counts are formatted into two resource strings read once in the
 * constructor. Avatars go through the shared ImageLoader, which shows a default icon while
 * loading, on failure and for an empty URI. It caches in memory and on disk and fades each image
 * in over 300 ms. setTopicList swaps the backing list and redraws.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.TopicList;
import com.hx.wwy.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class EducationAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Title limit: a title with 20 or more characters shows its first 20 characters plus "...".
	 */
	private static int topicBreifLength = 20;
	/**
	 * Brief limit, using the same rule at 140 characters.
	 */
	private static int topicContentLength = 140;
	DisplayImageOptions options;
	private List<TopicList> topicList;

	public List<TopicList> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<TopicList> topicList) {
		this.topicList = topicList;
		notifyDataSetChanged();
	}

	ImageLoader imageLoader;
	/**
	 * Format pattern from R.string.reply_count, passed the topic's reply count through
	 * String.format. browsText does the same with the visit count.
	 */
	String replyText;
	String browsText;

	public EducationAdapter(Context context, List<TopicList> topicList) {
		this.context = context;
		this.topicList = topicList;

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulticon)
				.showImageOnFail(R.drawable.defaulticon)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.showImageOnLoading(R.drawable.defaulticon)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imageLoader = ImageLoader.getInstance();
		replyText = context.getResources().getString(R.string.reply_count);
		browsText = context.getResources().getString(R.string.brows_count);
	}

	@Override
	public int getCount() {

		return topicList.size() != 0 ? topicList.size() : 0;

	}

	@Override
	public Object getItem(int i) {
		return topicList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		Holder holder = null;
		if (convertView == null) {
			// The holder is made once per new row view and kept as its tag. Later binds reuse it
			// instead of calling findViewById again.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.questions_lv_item, null);
			holder = new Holder();
			holder.avater = (RoundImageView) convertView
					.findViewById(R.id.avatar_education_iv);
			holder.username = (TextView) convertView
					.findViewById(R.id.username_education_tv);
			holder.browse_education_tv = (TextView) convertView
					.findViewById(R.id.browse_education_tv);
			holder.reply_education_tv = (TextView) convertView
					.findViewById(R.id.reply_education_tv);
			holder.education_title = (TextView) convertView
					.findViewById(R.id.questions_title_tv);
			holder.education_content = (TextView) convertView
					.findViewById(R.id.questions_content_tv);
			holder.time = (TextView) convertView
					.findViewById(R.id.time_education_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		TopicList topic = (TopicList) getItem(position);
		// A null entry skips all binding and leaves the row's views unchanged.
		if (topic != null) {
			String url = (String) holder.avater.getTag();
			String avatarUrl = topic.getTopicCreatorHeadPicAdd();
			// Starts a load only when the avatar URL differs from the one tagged on the view, so
			// rebinding the same topic does not refetch and fade in again.
			if (url == null || !url.equals(avatarUrl)) {
				holder.avater.setTag(avatarUrl);
				imageLoader.displayImage(avatarUrl, holder.avater, options);

			}
			holder.time.setText(topic.getTopicCreatorTime());
			holder.username.setText(topic.getTopicCreatorName());
			holder.browse_education_tv.setText(String.format(browsText,
					topic.getTopicVisit()));
			holder.reply_education_tv.setText(String.format(replyText,
					topic.getTopicReply()));

			// Example: a title of exactly 20 characters gives substring(0, 20), which is the whole
			// title, and "..." is still appended. A 19-character title shows unchanged. The title
			// must be non-null because length() is called on it.
			if (topic.getTopicTopic().length() >= topicBreifLength) {
				StringBuffer str = new StringBuffer(topic.getTopicTopic()
						.substring(0, topicBreifLength));
				str.append("...");
				holder.education_title.setText(str);
			} else {
				holder.education_title.setText(topic.getTopicTopic());
			}

			// Same rule at 140 characters. getTopicBreif must be non-null.
			if (topic.getTopicBreif().length() >= topicContentLength) {
				StringBuffer str = new StringBuffer(topic.getTopicBreif()
						.substring(0, topicContentLength));
				str.append("...");
				holder.education_content.setText(str);
			} else {
				holder.education_content.setText(topic.getTopicBreif());
			}
		}
		return convertView;
	}

	public class Holder {
		private RoundImageView avater;
		private TextView username;
		private TextView browse_education_tv;
		private TextView reply_education_tv;
		private TextView education_title;
		private TextView education_content;
		private TextView time;
	}

}
