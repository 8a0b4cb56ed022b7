/*
 * Menu screen for a bought training class. onCreate reads the class id from the launching Intent's
 * "trainclassId" extra. Each public void handler taking a View starts another screen and passes
 * that same id under the same key. The stored id is the only state, and the setter changes what
 * every later click forwards. The back handler starts the tab screen with an empty bundle, and
 * this screen stays on the back stack because finish is never called.
 */
package com.symbol.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.symbol.R;

/**
 * 进入培训班(已买的)界面菜单按钮事件
 *
 * */

public class MenuActivity extends Activity{
	private String trainclassId;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);
        // This is null when the extra is absent, and every handler then forwards null under
        // "trainclassId".
        trainclassId = getIntent().getStringExtra("trainclassId");
        
	
    }
    
    public void trainclassBtnClick(View v)
    {
        Bundle mABundle = new Bundle();

		mABundle.putString("trainclassId", trainclassId);
		
		Intent mAIntent = new Intent(MenuActivity.this,TrainclassListActivity.class);

		mAIntent.putExtras(mABundle);

		startActivity(mAIntent);
    }
    
    public void exerciseBtnClick(View v)
    {
    	Bundle mABundle = new Bundle();

		mABundle.putString("trainclassId", trainclassId);
		
		Intent mAIntent = new Intent(MenuActivity.this,ExerciseActivity.class);

		mAIntent.putExtras(mABundle);

		startActivity(mAIntent);
    }
    
    public void answerBtnClick(View v)
    {
    	Bundle mABundle = new Bundle();

		mABundle.putString("trainclassId", trainclassId);
		Intent mAIntent = new Intent(MenuActivity.this,ExaminationActivity.class);

		mAIntent.putExtras(mABundle);

		startActivity(mAIntent);
    }
    
    /**
     * Opens the same QuestionRoomActivity as questionRoomBtnClick, so both buttons reach one
     * screen with the same id.
     */
    public void questionBtnClick(View v)
    {
    	Bundle mABundle = new Bundle();

		mABundle.putString("trainclassId", trainclassId);
		Intent mAIntent = new Intent(MenuActivity.this,QuestionRoomActivity.class);

		mAIntent.putExtras(mABundle);

		startActivity(mAIntent);
    }
    
    public void chatBtnClick(View v)
    {
    	Bundle mABundle = new Bundle();
		mABundle.putString("trainclassId", trainclassId);
		Intent mAIntent = new Intent(MenuActivity.this,ChatActivity.class);

		mAIntent.putExtras(mABundle);

		startActivity(mAIntent);
	
    }
    
    public void questionRoomBtnClick(View v)
    {
    	Bundle mABundle = new Bundle();
		mABundle.putString("trainclassId", trainclassId);
		Intent mAIntent = new Intent(MenuActivity.this,QuestionRoomActivity.class);

		mAIntent.putExtras(mABundle);

		startActivity(mAIntent);
    }
    
    public void forumBtnClick(View v) {
    	Bundle mABundle = new Bundle();
		mABundle.putString("trainclassId", trainclassId);
		Intent mAIntent = new Intent(MenuActivity.this,ForumActivity.class);

		mAIntent.putExtras(mABundle);

		startActivity(mAIntent);
    }
    
    /**
     * No trainclassId is put into this bundle, so the tab screen receives empty extras.
     */
    public void backBtnClick(View v) {
    	Bundle mABundle = new Bundle();
		Intent mAIntent = new Intent(MenuActivity.this,chuandiTabtActivity.class);

		mAIntent.putExtras(mABundle);

		startActivity(mAIntent);
    }

	public String getTrainclassId() {
		return trainclassId;
	}

	/**
	 * Replacing the id here changes which class every later button click forwards.
	 */
	public void setTrainclassId(String trainclassId) {
		this.trainclassId = trainclassId;
	}

}
