/*
 * Lists questions put to experts. Each row shows the question title and a reply marker. The marker
 * is hidden when getTopicStatus is "1" and shown for any other value. The list is fixed at
 * construction, since there is no setter to replace it.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hx.wwy.R;
import com.hx.wwy.bean.ProfessorTopic;

import java.util.List;

public class EducationProfessorAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Example: a 25-character title shows its first 18 characters followed by "...". An
	 * 18-character title also gets "..." because the test is >=.
	 */
	private static int topicBreifLength = 18;
	private List<ProfessorTopic> professorTopics;

	public EducationProfessorAdapter(Context context,
			List<ProfessorTopic> professorTopics) {
		this.context = context;
		this.professorTopics = professorTopics;
	}

	@Override
	public int getCount() {
		return professorTopics.size() != 0 ? professorTopics.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return professorTopics.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.education_profressor_question_item, null);
			holder = new Holder();
			holder.professor_question_lv = (TextView) convertView
					.findViewById(R.id.professor_question_lv);
			holder.professor_al_reply_tv = (TextView) convertView
					.findViewById(R.id.professor_al_reply_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ProfessorTopic professorTopic = (ProfessorTopic) getItem(position);

		// getTopicTitle must be non-null, since its length is read.
		if (professorTopic.getTopicTitle().length() >= topicBreifLength) {
			StringBuffer str = new StringBuffer(professorTopic.getTopicTitle()
					.substring(0, topicBreifLength));
			str.append("...");
			holder.professor_question_lv.setText(str);
		} else {
			holder.professor_question_lv.setText(professorTopic.getTopicTitle());
		}
		// equals is called on the status, so it must be non-null. INVISIBLE keeps the marker's
		// space, so rows keep the same layout either way.
		if (professorTopic.getTopicStatus().equals("1")) {
			holder.professor_al_reply_tv.setVisibility(View.INVISIBLE);
		} else {
			holder.professor_al_reply_tv.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public class Holder {
		private TextView professor_question_lv;
		private TextView professor_al_reply_tv;
	}

}
