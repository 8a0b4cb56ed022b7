/*
 * Shows the chat screen by passing its layout and chat.jsp to the shared class-page setup.
 */
package com.symbol.activity;

import android.os.Bundle;

import com.symbol.R;

/**
 * 聊天画面
 */
public class ChatActivity extends ClassPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showClassPage(R.layout.activity_chat, "chat.jsp");
	}
}
