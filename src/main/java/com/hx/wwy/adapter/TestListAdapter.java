/*
 * Lists test results and lets each row start a question to an expert. convert fills the title,
 * student and time, and stores the row's resultId as the ask button's tag. AskClickListener reads
 * that tag to open PublishProfessorQuestionActivity.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.hx.wwy.PublishProfessorQuestionActivity;
import com.hx.wwy.R;
import com.hx.wwy.bean.TestResultDto;
import com.hx.wwy.util.PViewHolder;

import java.util.List;

/**
 * 我的测评列表：测评名称、孩子、时间，以及就这次结果咨询专家的按钮
 */
public class TestListAdapter extends PBaseAdapter<TestResultDto> {

	public TestListAdapter(Context context, List<TestResultDto> testList) {
		super(context, testList, R.layout.my_test_item);
	}

	@Override
	public void convert(PViewHolder holder, TestResultDto test) {
		holder.setText(R.id.my_test_title_tv, test.getTitleName());
		holder.setText(R.id.my_test_student_tv, test.getStudentName());
		holder.setText(R.id.my_test_time_tv, test.getTestTime());
		Button ask = holder.getView(R.id.my_test_ask_btn);
		// A focusable button inside a list row takes focus from the row and blocks item clicks.
		// Turning focus off keeps both kinds of click working.
		ask.setFocusable(false);
		ask.setOnClickListener(new AskClickListener());
		// The tag is set again on every bind, so a recycled button carries the id of the row it
		// now shows.
		ask.setTag(test.getResultId());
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
