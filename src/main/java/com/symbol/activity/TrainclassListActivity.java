/*
 * Shows the class list screen by passing its layout and trainclass.jsp to the shared class-page
 * setup.
 */
package com.symbol.activity;

import android.os.Bundle;

import com.symbol.R;

/**
 * 培训班画面
 */
public class TrainclassListActivity extends ClassPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showClassPage(R.layout.activity_trainclass, "trainclass.jsp");
	}
}
