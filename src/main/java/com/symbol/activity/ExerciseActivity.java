/*
 * Shows the exercise screen by passing its layout and exercise.jsp to the shared class-page setup.
 */
package com.symbol.activity;

import android.os.Bundle;

import com.symbol.R;

/**
 * 练习画面
 */
public class ExerciseActivity extends ClassPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showClassPage(R.layout.activity_exercise, "exercise.jsp");
	}
}
