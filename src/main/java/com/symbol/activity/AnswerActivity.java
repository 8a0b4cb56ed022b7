/*
 * Builds one page of a timed exam and, on the last page, submits all the answers. The first page
 * fetches the questions over SOAP on a background task while onCreate polls until showFlag is set.
 * It then renders questions of a single type from index count onward, with a per-type cap. Paging
 * starts a new AnswerActivity and passes the question list, the answers map, the per-page question
 * counts and the chronometer base in the Intent, so every page shares the same state. Submission
 * is triggered by the button or when the chronometer reaches examinationTime minutes, and both
 * flatten resultMap into "questionId\tanswer" lines. A drag on the content view slides a menu in
 * from the left.
 */
package com.symbol.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.symbol.R;
import com.symbol.bean.QuestionInfo;
import com.symbol.bean.SerializableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 考试答题页面
 */
@SuppressLint("ShowToast")
public class AnswerActivity extends MenuActivity implements View.OnTouchListener{
	
	// 当前页码
	private int page = 1;
	private int questionNum;
	// 答案Map
	private Map<String, String> resultMap = new HashMap<String, String>();
	// 答案Id生成
	private int space = 10;
	// 下一道要显示的试题下标
	private int count = 0;
	/**
	 * Number of questions shown on the previous page, read back from OperateCountByPage; the back
	 * button uses it to rewind count.
	 */
	private int frontOperateCount = 0;
	/**
	 * Number of questions rendered on this page so far; the render loop compares it with the
	 * per-type cap.
	 */
	private int CurrentOperateCount = 0;
	/**
	 * Page number (as a string) mapped to how many questions that page showed, stored when leaving
	 * a page so that pages reached later can rewind.
	 */
	private Map<String, String> OperateCountByPage = new HashMap<String, String> ();
	// 试题ID及试题类型
	private Map<String,List<String>> questionMap = new HashMap<String,List<String>>();
	// 接口取得的试题list
	List<QuestionInfo> questionLst = new ArrayList<QuestionInfo>();
	/**
	 * Shows elapsed exam time; its base is carried from page to page so the clock does not
	 * restart.
	 */
	private Chronometer ch;
	private SharedPreferences mSharedPreferences;
	private ProgressDialog mProgressDialog;
	/**
	 * Set in callWebService's finally block on the background thread; volatile so the polling loop
	 * in onCreate sees the change.
	 */
	private volatile boolean showFlag = false;
	
	// 下一页按钮
	private Button nextPageBtn;
	// 上一页按钮
	private Button frontPageBtn;
	private String userId;
	private String trainclassId;
	// 考试ID
	private String examinationId;
	// 考试时间
	private String examinationTime;
	// 快速滑动速度
	public static final int SNAP_VELOCITY = 200;
	// 屏幕宽度
	private int screenWidth;
	// 左边缘检测值(在屏幕外)
	private int leftEdge;
	// 右边缘检测值(在屏幕内)
	private int rightEdge = 0;
	// 菜单Margin
	private int menuPadding = 80;
	// 主布局
	private View content;
	// 菜单布局
	private View menu;
	// 菜单布局参数
	private LinearLayout.LayoutParams menuParams;
	// 手指按下时的横坐标
	private float xDown;
	// 手指移动时的横坐标
	private float xMove;
	// 手指抬起时的横坐标
	private float xUp;
	// 记录菜单是否为显示状态
	private boolean isMenuVisible;
	// 用于计算手指滑动的速度
	private VelocityTracker mVelocityTracker;
	
	/**
	 * Restores paging state from the Intent, loads questions if none were passed, renders the
	 * page, adds the submit button on the last page, and then wires up the slide menu.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		
		// 获取用户ID
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		userId = mSharedPreferences.getString(getResources().getString(R.string.userId), "");
		ch = (Chronometer)findViewById(R.id.chronometer1);
		
		// 上一页
		frontPageBtn = (Button)findViewById(R.id.frontPage);
		// Opens the previous page as a new activity, handing over all answers so far.
		frontPageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setFocusable(true);
				v.requestFocus();
				
				Bundle bundle = new Bundle();
				SerializableMap sMap = new SerializableMap();
				SerializableMap pageMap = new SerializableMap();
				sMap.setMap(resultMap);
				sMap.setList(questionLst);
				// Records this page's count before rewinding, so the previous page can later look
				// up its own predecessor.
				OperateCountByPage.put(String.valueOf(page), String.valueOf(CurrentOperateCount));
				Intent intent;
				
				intent = new Intent(AnswerActivity.this,AnswerActivity.class);
				// Rewinds to the first question of the previous page; e.g. page 2 starts at 3 and
				// shows 3, so count is 6, frontOperateCount is 3, and 6-3-3=0 is where page 1
				// starts.
				bundle.putInt("count", count - frontOperateCount - CurrentOperateCount);
				bundle.putInt("page", page - 1);
				bundle.putSerializable("resultMap", sMap);
				bundle.putString("examinationId", examinationId);
				bundle.putString("examinationTime", examinationTime);
				bundle.putString("trainclassId", trainclassId);
				// Passes the chronometer base so the next page keeps counting from the exam start.
				bundle.putLong("examinationBase", ch.getBase());
				pageMap.setMap(OperateCountByPage);
				bundle.putSerializable("pageMap", pageMap);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// 下一页
		nextPageBtn = (Button)findViewById(R.id.nextPage);
		nextPageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setFocusable(true);
				Bundle bundle = new Bundle();
				SerializableMap sMap = new SerializableMap();
				SerializableMap pageMap = new SerializableMap();
				// Stored before the map is serialized, so the next page can read this page's count
				// as its frontOperateCount.
				OperateCountByPage.put(String.valueOf(page), String.valueOf(CurrentOperateCount));
				sMap.setMap(resultMap);
				sMap.setList(questionLst);
				Intent intent = new Intent(AnswerActivity.this,AnswerActivity.class);
				// count already points at the first question not shown here, so the next page
				// starts exactly there.
				bundle.putInt("count", count);
				bundle.putInt("page", page + 1);
				pageMap.setMap(OperateCountByPage);
				bundle.putString("examinationId", examinationId);
				bundle.putString("examinationTime", examinationTime);
				bundle.putString("trainclassId", trainclassId);
				bundle.putLong("examinationBase", ch.getBase());
				bundle.putSerializable("resultMap", sMap);
				bundle.putSerializable("pageMap", pageMap);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 页码
		TextView pageTx = (TextView)findViewById(R.id.page);
		// 试题内容
		LinearLayout questionView = (LinearLayout)findViewById(R.id.questionInfo);
		
		Bundle bundle = getIntent().getExtras();
		// Only an Intent from a paging button carries resultMap; without it all fields keep their
		// defaults and the questions are fetched.
		if(bundle != null && bundle.get("resultMap") != null){
			page = bundle.getInt("page");
			count = bundle.getInt("count");
			examinationId = bundle.getString("examinationId");
			examinationTime = bundle.getString("examinationTime");
			trainclassId = bundle.getString("trainclassId");
			SerializableMap pageMap = (SerializableMap)bundle.get("pageMap");
			SerializableMap sMap = (SerializableMap)bundle.get("resultMap");
			resultMap = sMap.getMap();
			questionLst = sMap.getList();
			for (QuestionInfo q : questionLst) {
				// Rebuilds the question-number to [questionId, type] lookup that submission needs,
				// because questionMap itself is not passed between pages.
				questionMap.put(String.valueOf(q.getQuestionNum()), Arrays.asList(q.getQuestionId(), String.valueOf(q.getQuestionType())));
			}
			// Page 1 has no predecessor; any other page expects the previous page number to be a
			// key here.
			OperateCountByPage = pageMap.getMap();
			if(page == 1){
				frontOperateCount = 0;
			}else{
				frontOperateCount = Integer.parseInt(OperateCountByPage.get(String.valueOf(page-1)));
			}
		}
		super.setTrainclassId(trainclassId);
		// 从考试开始时计时（翻页时沿用开始时间）
		ch.setBase(getIntent().getLongExtra("examinationBase", SystemClock.elapsedRealtime()));
		if(page==1){
			frontPageBtn.setVisibility(View.INVISIBLE);
		}
		pageTx.setText("          第"+page+"页");
		ch.setFormat("                                             考试 计时： %s");
        ch.start();
		ch.setOnChronometerTickListener(new OnChronometerTickListenerImpl());
		
		// 获取试题信息
		if(questionLst == null || questionLst.size()==0 ){
			// The dialog stays up until the poll below ends and dismisses it.
			mProgressDialog = ProgressDialog.show(AnswerActivity.this, "请稍等...", "考题数据加载中...", true);
			// 取得试题信息
			new takeQuestionInfo().execute(examinationId);
			
			try {
				// Checks every 500 ms until callWebService sets showFlag, which its finally block
				// does on success and on failure alike.
				while(!showFlag){
					Thread.sleep(500);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			mProgressDialog.dismiss();
		}
		
		// 9999 marks "type not yet fixed"; the first question rendered fixes the page's type.
		int frontQuestionType = 9999;
		questionLoop:
		for(int i=count;i<questionLst.size();i++){
			// i and count advance together, so when the loop stops on a type change count already
			// equals i.
			if(frontQuestionType == 9999){
				frontQuestionType = questionLst.get(i).getQuestionType();
			}
			int CurrentQuestionType = questionLst.get(i).getQuestionType();
			// 每页只显示同一类型的试题
			if(frontQuestionType != CurrentQuestionType){
				break;
			}
			switch(CurrentQuestionType){
				case 1 : // 单选
					// A single-choice page holds at most 3 questions: the fourth one stops the
					// loop and becomes the next page's start.
					if(CurrentOperateCount > 2){
						count = i;
						break questionLoop;
					}
					TextView tx = new TextView(this);
					tx.setText(questionLst.get(i).getQuestionContent());
					tx.setTextSize(15);
					questionView.addView(tx);
					RadioGroup raGup = new RadioGroup(this);
					questionNum = questionLst.get(i).getQuestionNum();
					raGup.setId(questionNum);
					// Gives each question's radio buttons their own id range; e.g. i=2 gives space
					// 120 and button ids 121, 122 and so on.
					space = 10 * i + 100;
					String answers[] = questionLst.get(i).getAnswerContent().split(";");
					questionView.addView(raGup);
					for(int y=0;y<answers.length;y++){
						RadioButton raBtn = new RadioButton(this);
						String answer = answers[y];
						raBtn.setId(space + y +1);
						raBtn.setText(answer);
						raBtn.setTextSize(15);
						raGup.addView(raBtn);
						// Re-checks the option whose full text matches the stored answer when the
						// page is revisited.
						if(answer.equals(resultMap.get(String.valueOf(questionNum)))){
							raGup.check(raBtn.getId());
						}
						raGup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								int radioButtonId = group.getCheckedRadioButtonId();
								RadioButton radioButton = (RadioButton) findViewById(radioButtonId);
								// The group id is the question number, so the answer is stored
								// under that key as the full option text; submission keeps only
								// its first character.
								resultMap.put(String.valueOf(group.getId()), radioButton.getText().toString());
							}
						});
					}
					break;
					
				case 2: // 判断
					// A true/false page holds at most 5 questions.
					if(CurrentOperateCount > 4){
						count = i;
						break questionLoop;
					}
					TextView tx_a = new TextView(this);
					tx_a.setText(questionLst.get(i).getQuestionContent());
					tx_a.setTextSize(15);
					questionView.addView(tx_a);
					
					questionNum = questionLst.get(i).getQuestionNum();
					
					ToggleButton tBtn = new ToggleButton(this);
					tBtn.setId(questionNum);
					tBtn.setTextSize(15);
					// The label reflects a stored "Y" or "N"; an unanswered question shows a
					// prompt instead.
					if("Y".equals(resultMap.get(String.valueOf(questionNum)))){
						tBtn.setText("是");
					}else if ("N".equals(resultMap.get(String.valueOf(questionNum)))){
						tBtn.setText("否");
					}else{
						tBtn.setText("请判断");
					}
					tBtn.setTextOn("是");
					tBtn.setTextOff("否");
					// Each click stores "Y" or "N" under the question number, based on the
					// toggle's checked state after the click.
					tBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToggleButton toggleButton = (ToggleButton)v;
							if(toggleButton.isChecked()){
								resultMap.put(String.valueOf(toggleButton.getId()), "Y");
							}else{
								resultMap.put(String.valueOf(toggleButton.getId()), "N");
							}
						};
					});
					questionView.addView(tBtn);
					break;
					
				case 3: // 多选
					// A multiple-choice page holds at most 3 questions.
					if(CurrentOperateCount > 2){
						count = i;
						break questionLoop;
					}
					TextView Answertv = new TextView(this);
					Answertv.setText(questionLst.get(i).getQuestionContent());
					Answertv.setTextSize(15);
					questionView.addView(Answertv);
					
					questionNum = questionLst.get(i).getQuestionNum();
					space = space * i;
					
					String answersLst[] = questionLst.get(i).getAnswerContent().split(";");
					for(int x=0;x<answersLst.length;x++){
						CheckBox checkBox = new CheckBox(this);
						final String answerStr = answersLst[x];
						checkBox.setId(space+x+1);
						checkBox.setText(answerStr);
						// Stored answers look like ";A...;C...", so an option text that is present
						// is found at index 1 or later; this restores checked boxes on revisit.
						if(resultMap.get(String.valueOf(questionNum)) != null && resultMap.get(String.valueOf(questionNum)).indexOf(answerStr) >0){
							checkBox.setChecked(true);
						}
						checkBox.setTextSize(15);
						// The final id is the question number, which the listener uses as the
						// resultMap key.
						checkBox.setId(questionNum);
						questionView.addView(checkBox);
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								CheckBox chb = (CheckBox)buttonView;
								String questionResult = resultMap.get(String.valueOf(chb.getId()));
								if(questionResult == null){
									questionResult = "";
								}
								// 选中
								if(chb.isChecked()){
									// Appends ";" plus the option text; e.g. checking A and then C
									// gives ";A;C" when the option texts are A and C.
									questionResult = questionResult + ";"+chb.getText().toString();
								}else{
									// Removes the option text but leaves its ";" behind; the empty
									// pieces this creates are skipped when answers are flattened.
									questionResult = questionResult.replace(chb.getText().toString(), "");
								}
								resultMap.put(String.valueOf(chb.getId()), questionResult);
							}
						});
					}
					break;
					
				case 4 : // 问答
					// An essay page holds at most 2 questions.
					if(CurrentOperateCount > 1){
						count = i;
						break questionLoop;
					}
					TextView answerTv = new TextView(this);
					answerTv.setText(questionLst.get(i).getQuestionContent());
					answerTv.setTextSize(15);
					questionView.addView(answerTv);
					
					questionNum = questionLst.get(i).getQuestionNum();
					EditText editText = new EditText(this);
					editText.setId(questionNum);
					
					if(resultMap.get(String.valueOf(questionNum)) != null ){
						editText.setText(resultMap.get(String.valueOf(questionNum)));
					}
					editText.setSingleLine(false);
					editText.setMaxLines(5);
					editText.setTextSize(15);
					questionView.addView(editText);
					// Essay text is saved only when the field loses focus, which is why both
					// submit paths clear focus first.
					editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if(!hasFocus){
								EditText et = (EditText)v;
								String edContent = et.getText().toString();
								resultMap.put(String.valueOf(et.getId()), edContent);
							}
						}
					});
					break;
			}
			// Reached only when the question was rendered; the cap checks leave the loop before
			// this line.
			count = count + 1;
			CurrentOperateCount = CurrentOperateCount + 1;
		}
		// 如果是最后页，添加提交问卷按钮
		if(count >= questionLst.size()){
			// When count has passed the last question this is the last page, so the next button is
			// hidden and submit is offered.
			nextPageBtn.setVisibility(View.INVISIBLE);
			Button saveBtn = new Button(this);
			saveBtn.setText("提交");
			saveBtn.setTextSize(15);
			saveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing focus fires the essay field's focus listener, which saves its text
					// into resultMap before the answers are built.
					View curView = getCurrentFocus();
					if(curView != null && v != curView){
						curView.clearFocus();
					}
					v.setFocusable(true);
					String answers = "";
					String resultArrayStr[] ;
					String resString = "";
					for(Map.Entry<String, String> entry: resultMap.entrySet()){
						// resultMap keys are question numbers, the same keys questionMap uses; the
						// entry gives [questionId, type].
						String type = questionMap.get(entry.getKey()).get(1);
						answers = answers + questionMap.get(entry.getKey()).get(0)+"\t";
						if("1".equals(type)){
							// Single-choice answers keep only the first character of the stored
							// option text.
							answers = answers +entry.getValue().substring(0, 1) +"\n" ;
						}else if ("3".equals(type)){
							resultArrayStr = entry.getValue().split(";");
							resString = "";
							for(String resOne:resultArrayStr){
								if(resOne != null && !"".equals(resOne.trim()))
									resString = resString+resOne.substring(0, 1)+";";
							}
							// Joins the first character of each non-blank choice with ";"; e.g.
							// ";A. x;;C. y" gives "A;C". Math.max keeps substring valid when
							// nothing is selected.
							answers = answers +resString.substring(0, Math.max(resString.length()-1, 0))+ "\n";
						}else{
							answers = answers +entry.getValue()+ "\n";
						}
					}
					// Drops the final newline, or leaves an empty string unchanged, then sends
					// answers, user and exam id off the UI thread.
					new setAnswerInfo().execute(answers.substring(0, Math.max(answers.length()-1, 0)),userId,examinationId);
				}
			});
			questionView.addView(saveBtn);
		}
		
		// 初始化滑动菜单
		initValues();
		// 主布局设置OnTouch监听事件
		content.setOnTouchListener(this);
	}

	/**
	 * 初始化滑动菜单数据
	 */
	private void initValues() {
		WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Reads the screen width, which sets the menu width and the swipe thresholds used later.
		screenWidth = window.getDefaultDisplay().getWidth();
		content = findViewById(R.id.content);
		menu = findViewById(R.id.menu);
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		// 将菜单的宽度设置为屏幕宽度减去menuPadding
		menuParams.width = screenWidth - menuPadding;
		// 将菜单的leftMargin设置为负的菜单宽度，使菜单隐藏
		leftEdge = -menuParams.width;
		// Example: a 480 px screen gives a 400 px menu and leftEdge -400, which places the menu
		// entirely off screen to the left.
		menuParams.leftMargin = leftEdge;
		// 将主布局内容的宽度设置为屏幕宽度
		content.getLayoutParams().width = screenWidth;
	}

	/**
	 * 重写父类的onTouchEvent方法，消费所有触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the activity itself.
		return true;
	}
	/**
	 * 主布局中onTouch()方法，监听手指的触摸事件
	 * 当手指触摸屏幕时，菜单开始逐渐出现的效果
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true from onTouchDo keeps the content view receiving the rest of the gesture
		// after ACTION_DOWN.
		return onTouchDo(v, event);
	}

	public boolean onTouchDo(View v, MotionEvent event) {
		// Every event feeds the tracker so the velocity at ACTION_UP reflects the whole drag.
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下时，记录按下时的横坐标
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指移动时，对比按下时的横坐标，并及时更新菜单的leftMargin值
			xMove = event.getRawX();
			// Positive when dragging right; the menu margin follows the finger by this many
			// pixels.
			int distanceX = (int) (xMove - xDown);
			// 假如菜单先前是显示的，leftMargin随滑动距离变化，达到菜单逐渐隐藏的效果
			if (isMenuVisible) {
				// A visible menu sits at margin 0, so the drag offset is itself the new margin.
				menuParams.leftMargin = distanceX;
			} else {
				// 假如菜单先前是隐藏的，让它的leftMargin从左边缘一点点增大，达到菜单逐渐显示的效果
				menuParams.leftMargin = leftEdge + distanceX;
			}
			// 不能让leftMargin小于左边缘值
			if (menuParams.leftMargin < leftEdge) {
				// Keeps the margin within [leftEdge, rightEdge], i.e. between fully hidden and
				// fully shown.
				menuParams.leftMargin = leftEdge;
			} else if (menuParams.leftMargin > rightEdge) {// 不能让leftMargin大于右边缘值
				menuParams.leftMargin = rightEdge;
			}
			menu.setLayoutParams(menuParams);
			break;
		case MotionEvent.ACTION_UP:
			// 手指抬起时，根据手指滑动的速度来判断由用户来决定菜单是要展开还是要收起
			xUp = event.getRawX();
			// A drag in the wrong direction for the menu's state matches neither branch, and the
			// menu stays where the drag left it.
			if (wantToShowMenu()) {// 假如是向右滑动（展开菜单）
				if (shouldScrollToMenu()) {
					scrollToMenu();
				} else {
					scrollToContent();
				}
			} else if (wantToShowContent()) {// 假如是向左滑动（收起菜单）
				if (shouldScrollToContent()) {
					scrollToContent();
				} else {
					scrollToMenu();
				}
			}
			// The velocity is read inside the should* checks above, so the tracker must be
			// recycled only after them.
			recycleVelocityTracker();
			break;
		}
		return true;
	}
	/**
	 * 判断是否要显示内容
	 * @return
	 */
	private boolean wantToShowContent() {
		return xUp - xDown < 0 && isMenuVisible;
	}

	/**
	 * 判断是否要显示菜单
	 * @return
	 */
	private boolean wantToShowMenu() {
		return xUp - xDown > 0 && !isMenuVisible;
	}

	/**
	 * 判断是否应该滚动到菜单界面
	 * @return
	 */
	private boolean shouldScrollToMenu() {
		// Opens when the drag covers more than half the screen or moves faster than 200 px/s; e.g.
		// 241 px on a 480 px screen is enough.
		return xUp - xDown > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 判断是否应该滚动到内容界面
	 * @return
	 */
	private boolean shouldScrollToContent() {
		// menuPadding is added so a leftward drag needs 80 px less distance than half the screen
		// to close the menu.
		return xDown - xUp + menuPadding > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 将屏幕滚动到菜单界面，调用异步任务去完成
	 */
	private void scrollToMenu() {
		// Positive speed moves the margin toward rightEdge 30 px at a time.
		new ScrollTask().execute(30);
	}

	/**
	 * 将屏幕滚动到内容界面，调用异步任务去完成
	 */
	private void scrollToContent() {
		new ScrollTask().execute(-30);
	}

	/**
	 * 创建用来计算滑动速度的VelocityTracker对象，并将参数传递进来
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// The tracker is created lazily, since recycleVelocityTracker sets it to null after each
		// gesture.
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 获去手指的滚动速度
	 * @return 滚动速度
	 */
	private int getScrollVelocity() {
		// Units of 1000 give pixels per second; the sign is dropped so both directions compare
		// against SNAP_VELOCITY.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/**
	 * 回收VelocityTracker对象
	 */
	private void recycleVelocityTracker() {
		// Nulling the field makes the next gesture obtain a fresh tracker.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * WebService
	 * 考试题目取得
	 * @param examinationId
	 */
	public void callWebService(String examinationId) {

		String nameSpace = "http://webservice.com";
		String urlStr = "http://www.exam-service.example/services/AppWebService";
		// 调用的方法名称
		String methodName = "getQuestion";
		// 生成调用WebService方法的HTTPTransportSE对象
		HttpTransportSE ht = new HttpTransportSE(urlStr);
		// 生成调用WebService方法的SoapSerializationEnvelope对象
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // 版本取值对照列表
		/*
		 * 利用SoapObject的构造函数创建该对象 并指定列表对接的名字空间和定义调用的方法的名称 然后再加上调用
		 * 方法参数名和对应的值，方法有几个参数此处就添加几个property 对象
		 */
		SoapObject rpc = new SoapObject(nameSpace, methodName);

		rpc.addProperty("examinationId", examinationId);
		envelope.setOutputSoapObject(rpc); // 将SoapObject对象设置为发送对象
		// Runs on the background task; each parsed question goes into questionLst and questionMap,
		// which onCreate reads once showFlag is set.
		QuestionInfo questionInfo = null;
		try {
			ht.call(null, envelope);// 调用WebService方法
			if(envelope.getResponse() !=null){
				// The question list is the first property of the response body, and each of its
				// children is one question.
				SoapObject delResult = (SoapObject) envelope.bodyIn; // 获取返回数据
				// 取得试题信息
				delResult = (SoapObject) delResult.getProperty(0);
				for(int i=0;i<delResult.getPropertyCount();i++){
					SoapObject soapObject = (SoapObject) delResult.getProperty(i);
					questionInfo = new QuestionInfo();
					questionInfo.setQuestionNum(Integer.parseInt(soapObject.getProperty("questionNum").toString()));
					questionInfo.setQuestionId(soapObject.getProperty("questionId").toString());
					questionInfo.setQuestionContent(soapObject.getProperty("questionContent").toString());
					questionInfo.setQuestionType(Integer.parseInt(soapObject.getProperty("questionType").toString()));
					
					// ksoap2 renders an empty element as "anyType{}", so that text and null both
					// become an empty string.
					if(soapObject.getProperty("answerId") != null && !"anyType{}".equals(soapObject.getProperty("answerId").toString())){
						questionInfo.setAnswerId(soapObject.getProperty("answerId").toString());
					}else{
						questionInfo.setAnswerId("");
					}
					if(soapObject.getProperty("answerContent") != null && !"anyType{}".equals(soapObject.getProperty("answerContent").toString())){
						questionInfo.setAnswerContent(soapObject.getProperty("answerContent").toString());
					}else{
						questionInfo.setAnswerContent("");
					}
					// Entry order matters: index 0 is questionId and index 1 is questionType, as
					// the submit code reads them.
					List<String> questionList = new ArrayList<String>();
					questionList.add(soapObject.getProperty("questionId").toString());
					questionList.add(soapObject.getProperty("questionType").toString());
					questionMap.put(soapObject.getProperty("questionNum").toString(),questionList);
					questionLst.add(questionInfo);
				}
			}
		} catch (Exception e) {
			// On failure the list may be empty or partial, and the page then renders whatever was
			// parsed.
			showToast("读取试题信息异常");
		} finally {
			// 无论成功与否都结束等待，避免界面线程一直阻塞
			showFlag = true;
		}
	}
	
	/**
	 * Runs on the setAnswerInfo background task; only a first response property of "0" counts as
	 * success.
	 */
	public void callSetAnswerWebService(String answers,String userId,String examinationId) {

		String nameSpace = "http://webservice.com";
		String urlStr = "http://www.exam-service.example/services/AppWebService";
		// 调用的方法名称
		String methodName = "setAnswer";
		// 生成调用WebService方法的HTTPTransportSE对象
		HttpTransportSE ht = new HttpTransportSE(urlStr);
		// 生成调用WebService方法的SoapSerializationEnvelope对象
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // 版本取值对照列表
		/*
		 * 利用SoapObject的构造函数创建该对象 并指定列表对接的名字空间和定义调用的方法的名称 然后再加上调用
		 * 方法参数名和对应的值，方法有几个参数此处就添加几个property 对象
		 */
		SoapObject rpc = new SoapObject(nameSpace, methodName);

		rpc.addProperty("answers", answers);
		rpc.addProperty("userId", userId);
		rpc.addProperty("examinationId", examinationId);
		
		envelope.setOutputSoapObject(rpc); // 将SoapObject对象设置为发送对象
		String resultStr = "";
		try {
			ht.call(null, envelope);// 调用WebService方法
			if(envelope.getResponse() !=null){
				SoapObject delResult = (SoapObject) envelope.bodyIn; // 获取返回数据
				// 取得提交结果
				resultStr = delResult.getProperty(0).toString();
			}
			// A null response leaves resultStr empty, which is reported as failure.
			if("0".equals(resultStr)){
				showToast("提交试题答案成功");
			}else{
				showToast("提交试题答案失败");
			}
		} catch (Exception e) {
			showToast("提交试题答案异常");
		}
	}

	/**
	 * 在UI线程显示提示（后台线程不能直接显示Toast）
	 */
	private void showToast(final String text) {
		// Both SOAP methods run off the UI thread, so toasts are posted back to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 异步任务
	 *
	 */
	class takeQuestionInfo extends AsyncTask{
        @SuppressLint("ShowToast")
		@Override
        protected Boolean doInBackground(Object... params) {
            // The single parameter is the exam id.
            String examinationId = params[0].toString();
            callWebService(examinationId);
            return true;
        }
    }
	
	class setAnswerInfo extends AsyncTask{
        @SuppressLint("ShowToast")
		@Override
        protected Boolean doInBackground(Object... params) {
            // Parameters arrive in the order the submit code passes them: answers, user id, exam
            // id.
            String answers = params[0].toString();
            String userId = params[1].toString();
            String examinationId = params[2].toString();
            callSetAnswerWebService(answers, userId, examinationId);
            return true;
        }
	}
	
	/**
	 * Animates the menu margin to either edge in 30 px steps; the sign of the speed picks the
	 * direction.
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... speed) {
			int leftMargin = menuParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
			while (true) {
				// Example: from -400 at speed 30 it takes about 14 steps, roughly 280 ms at 20 ms
				// each, to reach 0.
				leftMargin = leftMargin + speed[0];
				if (leftMargin > rightEdge) {
					leftMargin = rightEdge;
					break;
				}
				if (leftMargin < leftEdge) {
					leftMargin = leftEdge;
					break;
				}
				publishProgress(leftMargin);
				// 为了要有滚动效果产生，每次循环使线程睡眠20毫秒，这样肉眼才能够看到滚动动画。
				sleep(20);
			}
			// Runs on the background thread after the loop, so isMenuVisible changes only once the
			// animation has stopped.
			if (speed[0] > 0) {
				isMenuVisible = true;
			} else {
				isMenuVisible = false;
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			// Runs on the UI thread, so the layout can be changed here.
			menuParams.leftMargin = leftMargin[0];
			menu.setLayoutParams(menuParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			// Applies the clamped edge value, since the loop exits before publishing it.
			menuParams.leftMargin = leftMargin;
			menu.setLayoutParams(menuParams);
		}
	}

	/**
	 * 使当前线程睡眠指定的毫秒数。
	 * 
	 * @param millis
	 *            指定当前线程睡眠多久，以毫秒为单位
	 */
	private void sleep(long millis) {
		// An interrupt only cuts this step's sleep short; the scroll loop keeps going.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	/**
	 * On each tick, compares the elapsed time with the time limit to warn at five minutes left and
	 * to auto-submit when time runs out.
	 */
	private class OnChronometerTickListenerImpl implements Chronometer.OnChronometerTickListener{
		@Override
		public void onChronometerTick(Chronometer chronometer) {
			String timeString = ch.getText().toString();
			// examinationTime is in minutes; e.g. 30 gives remindTime "25:00" and submitTime
			// "30:00".
			String remindTime = DateUtils.formatElapsedTime((Integer.parseInt(examinationTime)-5)*60);
			String submitTime = DateUtils.formatElapsedTime(Integer.parseInt(examinationTime)*60);
			// 去掉非数字字符
			timeString = timeString.replaceAll("[^(\\d{2}:\\d{2})]", "");
			// Comparing formatted strings means each event fires on the tick whose text matches
			// exactly.
			if(remindTime.equals(timeString)){
				Toast.makeText(getApplicationContext(),"考试时间还有5分钟", Toast.LENGTH_LONG).show();
			}else if(submitTime.equals(timeString)){
				// Clears focus so an essay being edited is saved before the answers are built.
				View curView = getCurrentFocus();
				if(curView != null){
					curView.clearFocus();
				}
				String answers = "";
				String resString = "";
				String resultArrayStr[];
				// Builds the same "questionId\tanswer" lines as the submit button, then sends them
				// in the following statement.
				for(Map.Entry<String, String> entry: resultMap.entrySet()){
					String type = questionMap.get(entry.getKey()).get(1);
					answers = answers + questionMap.get(entry.getKey()).get(0)+"\t";
					if("1".equals(type)){
						answers = answers +entry.getValue().substring(0, 1) +"\n" ;
					}else if ("3".equals(type)){
						resultArrayStr = entry.getValue().split(";");
						resString = "";
						for(String resOne:resultArrayStr){
							if(resOne != null && !"".equals(resOne.trim()))
								resString = resString+resOne.substring(0, 1)+";";
						}
						answers = answers +resString.substring(0, Math.max(resString.length()-1, 0))+ "\n";
					}else{
						answers = answers +entry.getValue()+ "\n";
					}
				}
				// 提交答案
				new setAnswerInfo().execute(answers.substring(0, Math.max(answers.length()-1, 0)),userId,examinationId);
			}
		}
	}
	
}
