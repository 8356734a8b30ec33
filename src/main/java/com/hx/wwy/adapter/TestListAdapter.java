package com.hx.wwy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hx.wwy.PublishProfessorQuestionActivity;
import com.hx.wwy.R;
import com.hx.wwy.bean.TestResultDto;

import java.util.List;

/**
 * 我的测评列表：测评名称、孩子、时间，以及就这次结果咨询专家的按钮
 */
public class TestListAdapter extends BaseAdapter {

	private Context context;
	private List<TestResultDto> testList;

	public TestListAdapter(Context context, List<TestResultDto> testList) {
		this.context = context;
		this.testList = testList;
	}

	public void setData(List<TestResultDto> testList) {
		this.testList = testList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return testList.size();
	}

	@Override
	public Object getItem(int position) {
		return testList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_test_item, parent, false);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.my_test_title_tv);
			holder.student = (TextView) convertView.findViewById(R.id.my_test_student_tv);
			holder.time = (TextView) convertView.findViewById(R.id.my_test_time_tv);
			holder.ask = (Button) convertView.findViewById(R.id.my_test_ask_btn);
			holder.ask.setFocusable(false);
			holder.ask.setOnClickListener(new AskClickListener());
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TestResultDto test = testList.get(position);
		holder.title.setText(test.getTitleName());
		holder.student.setText(test.getStudentName());
		holder.time.setText(test.getTestTime());
		holder.ask.setTag(test.getResultId());
		return convertView;
	}

	static class Holder {
		TextView title;
		TextView student;
		TextView time;
		Button ask;
	}

	/**
	 * 咨询专家：带上这次测评结果的id打开提问页
	 */
	class AskClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PublishProfessorQuestionActivity.class);
			intent.putExtra("resultId", (String) v.getTag());
			context.startActivity(intent);
		}
	}
}
