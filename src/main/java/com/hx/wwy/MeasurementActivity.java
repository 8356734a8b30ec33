/*
 * Lets the user pick a grade and a sex from two drop-down buttons, then opens a web test page with
 * both choices in its address. Each SpinnerButton reports its inflated list layout to a
 * ViewCreatedListener, which fills that list from a string array and stores the ListView on the
 * activity. bindSpinners must run before bindListeners, because the item listeners attach to those
 * stored list views. Item clicks copy the chosen name onto the button, and the start button checks
 * both texts against the loaded names before building the address.
 */
package com.hx.wwy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.hx.wwy.util.Constants;
import com.hx.wwy.util.ToastUtil;
import com.hx.wwy.widget.SpinnerButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import java.util.ArrayList;
import java.util.Arrays;

public class MeasurementActivity extends BaseActivity {
	private Button measureButton;
	SpinnerButton sexSpinner;
	SpinnerButton gradeSpinner;
	/**
	 * Filled by the view-created callbacks and used both as adapter data and to check the button
	 * texts.
	 */
	ArrayList<String> gradeNames = new ArrayList<String>();
	ArrayList<String> sexNames = new ArrayList<String>();
	ListView sexListView;
	ListView gradeListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measurement_activity);
		initViews();
		// Must precede bindListeners, which reads gradeListView and sexListView set by these
		// callbacks.
		bindSpinners();
		bindListeners();
	}

	private void bindSpinners() {
		gradeSpinner.setResIdAndViewCreatedListener(R.layout.choosegradeorsex_layout, new GradeSpinnerViewCreatedListener(this));
		sexSpinner.setResIdAndViewCreatedListener(R.layout.choosegradeorsex_layout, new SexSpinnerViewCreatedListener(this));
	}

	@Override
	protected void initViews() {
		super.initViews();
		measureButton = (Button) findViewById(R.id.measurement_btn);
		sexSpinner = (SpinnerButton) findViewById(R.id.sp_choosesex);
		gradeSpinner = (SpinnerButton) findViewById(R.id.sp_choosegrade);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		measureButton.setOnClickListener(new MeasureButtonClickListener(this));
		gradeListView.setOnItemClickListener(new GradeItemClickListener(this));
		sexListView.setOnItemClickListener(new SexItemClickListener(this));
	}

	/**
	 * 年级下拉列表建好后，填入年级并记下列表
	 */
	static class GradeSpinnerViewCreatedListener implements SpinnerButton.ViewCreatedListener {
		private final MeasurementActivity activity;

		GradeSpinnerViewCreatedListener(MeasurementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onViewCreated(View v) {
			activity.gradeNames.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.measurement_grades)));
			activity.gradeListView = (ListView) v.findViewById(R.id.choosegradeorsex_lv);
			activity.gradeListView.setAdapter(new ArrayAdapter<String>(activity,
					android.R.layout.simple_list_item_1, activity.gradeNames));
		}
	}

	/**
	 * 性别下拉列表建好后，填入性别并记下列表
	 */
	static class SexSpinnerViewCreatedListener implements SpinnerButton.ViewCreatedListener {
		private final MeasurementActivity activity;

		SexSpinnerViewCreatedListener(MeasurementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onViewCreated(View v) {
			activity.sexNames.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.measurement_sexes)));
			activity.sexListView = (ListView) v.findViewById(R.id.choosegradeorsex_lv);
			activity.sexListView.setAdapter(new ArrayAdapter<String>(activity,
					android.R.layout.simple_list_item_1, activity.sexNames));
		}
	}

	/** 选中年级：显示在按钮上并收起列表 */
	static class GradeItemClickListener implements AdapterView.OnItemClickListener {
		private final MeasurementActivity activity;

		GradeItemClickListener(MeasurementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes gradeNames directly, since the adapter was built over that same
			// list.
			activity.gradeSpinner.setText(activity.gradeNames.get(position));
			activity.gradeSpinner.dismiss();
		}
	}

	/** 选中性别：显示在按钮上并收起列表 */
	static class SexItemClickListener implements AdapterView.OnItemClickListener {
		private final MeasurementActivity activity;

		SexItemClickListener(MeasurementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.sexSpinner.setText(activity.sexNames.get(position));
			activity.sexSpinner.dismiss();
		}
	}

	/**
	 * 开始测评：年级和性别都选了才打开测评页，两者随地址带上
	 */
	static class MeasureButtonClickListener implements View.OnClickListener {
		private final MeasurementActivity activity;

		MeasureButtonClickListener(MeasurementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			String grade = activity.gradeSpinner.getText().toString();
			String sex = activity.sexSpinner.getText().toString();
			// Both button texts must match an entry of the loaded arrays; otherwise a hint toast
			// is shown and nothing opens.
			if (!activity.gradeNames.contains(grade) || !activity.sexNames.contains(sex)) {
				ToastUtil.show(activity.getString(R.string.measurement_choose_hint));
				return;
			}
			try {
				Intent intent = new Intent(activity, BaseWebviewActivity.class);
				// Grade and sex are URL-encoded as UTF-8 so non-ASCII names survive in the query,
				// and a space becomes "+"; userId is appended as is.
				intent.putExtra("url", Constants.WEBVIEW_URL + "/forum/test/measurement?userId="
						+ activity.getUserId() + "&grade=" + URLEncoder.encode(grade, "UTF-8")
						+ "&sex=" + URLEncoder.encode(sex, "UTF-8"));
				activity.startActivity(intent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
