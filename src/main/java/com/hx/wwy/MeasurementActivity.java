package com.hx.wwy;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.hx.wwy.widget.SpinnerButton;

import java.util.ArrayList;

/**
 * Measurement entry screen: grade and sex are chosen from spinner drop-downs that share the
 * choosegradeorsex layout.
 */
public class MeasurementActivity extends BaseActivity {
	private Button measureButton;
	SpinnerButton sexSpinner;
	SpinnerButton gradeSpinner;
	ArrayList<String> gradeNames = new ArrayList<String>();
	ArrayList<String> sexNames = new ArrayList<String>();
	ListView sexListView;
	ListView gradeListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measurement_activity);
		initViews();
		// Spinner layouts are registered before bindListeners attaches item listeners to
		// gradeListView and sexListView.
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

}
