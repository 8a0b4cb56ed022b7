/*
 * Menu for a training class not yet bought. It offers only the class list and the forum, and
 * starts each with the "trainclassId" read in onCreate. A back action returns to the tab screen.
 */
package com.symbol.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.symbol.R;

/**
 * 培训班(未买的)菜单界面按钮事件
 *
 */

public class MenuNoBuyActivity extends Activity{
	private String trainclassId;
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menunobuy);
        // This is the only state, and the getter and setter read and replace it. It stays null
        // when the extra is absent, and the handlers then forward null.
        trainclassId = getIntent().getStringExtra("trainclassId");
        
    }
	
	public void trainclassBtnClick(View v)
    {
        Bundle mABundle = new Bundle();

		mABundle.putString("trainclassId", trainclassId);
		
		Intent mAIntent = new Intent(MenuNoBuyActivity.this,TrainclassListActivity.class);

		mAIntent.putExtras(mABundle);

		startActivity(mAIntent);
    }
	
	public void forumBtnClick(View v) {
    	Bundle mABundle = new Bundle();
		mABundle.putString("trainclassId", trainclassId);
		Intent mAIntent = new Intent(MenuNoBuyActivity.this,ForumActivity.class);

		mAIntent.putExtras(mABundle);

		startActivity(mAIntent);
    }
	
public void backBtnClick(View v) {
    	
    	Bundle mABundle = new Bundle();
		// Unlike the other handlers this sends no id, so the tab screen gets an empty bundle.
		Intent mAIntent = new Intent(MenuNoBuyActivity.this,chuandiTabtActivity.class);

		mAIntent.putExtras(mABundle);

		startActivity(mAIntent);
    }

	public String getTrainclassId() {
		return trainclassId;
	}

	public void setTrainclassId(String trainclassId) {
		this.trainclassId = trainclassId;
	}
}
