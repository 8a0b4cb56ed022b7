/*
 * Shows the forum screen by passing its layout and forum.jsp to the shared class-page setup.
 */
package com.symbol.activity;

import android.os.Bundle;

import com.symbol.R;

/**
 * 论坛画面
 */
public class ForumActivity extends ClassPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showClassPage(R.layout.activity_forum, "forum.jsp");
	}
}
