/*
 * Lists the exams of the current class for the logged-in user and opens the answer screen for the
 * one tapped. onCreate reads the class id and the stored user id, then starts takeExamination,
 * which calls the getExamination SOAP method in the background. On the UI thread, each returned
 * item becomes an ExaminationInfo in examinationLst and a row map for the SimpleAdapter. Both are
 * filled in the same loop, so a list position indexes examinationLst directly. The static helpers
 * callListWebService and value are also used by QuestionRoomActivity.
 */
package com.symbol.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.symbol.R;
import com.symbol.bean.ExaminationInfo;
import com.symbol.bean.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 考试一览画面
 */
public class ExaminationActivity extends MenuActivity {

	private String trainclassId;
	private String userId;
	/**
	 * Filled only in onPostExecute. The click listener looks items up by row position, so this
	 * list must stay in step with the adapter rows.
	 */
	private List<ExaminationInfo> examinationLst = new ArrayList<ExaminationInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examination);
		trainclassId = getTrainclassId();
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		userId = mSharedPreferences.getString(getResources().getString(R.string.userId), "");

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An exam counts as taken when its score is non-empty, and a taken exam reopens
				// only when reapplyFlag is "1". For example, score "85" with flag "0" gets the
				// toast, while an empty score always opens.
				ExaminationInfo info = examinationLst.get(position);
				// 已有分数且不允许重答
				if (!"".equals(info.getScore()) && !"1".equals(info.getReapplyFlag())) {
					Toast.makeText(ExaminationActivity.this, "该考试已经作答，不能重复作答。", Toast.LENGTH_SHORT).show();
					return;
				}
				Bundle bd = new Bundle();
				bd.putString("examinationId", info.getExaminationId());
				bd.putString("examinationTime", info.getExaminationTime());
				bd.putString("trainclassId", trainclassId);
				// The answer screen starts at page 1 with count 0 and two empty SerializableMaps,
				// one for results and one for pages.
				bd.putInt("page", 1);
				bd.putInt("count", 0);
				bd.putSerializable("resultMap", new SerializableMap());
				bd.putSerializable("pageMap", new SerializableMap());
				Intent intent = new Intent(ExaminationActivity.this, AnswerActivity.class);
				intent.putExtras(bd);
				startActivity(intent);
			}
		});
		// The SOAP call runs off the UI thread, and the list stays empty until it returns.
		new takeExamination().execute();
	}

	/**
	 * SOAP调用，返回列表（return下的各项）；失败时为null
	 */
	static SoapObject callListWebService(String methodName, String... nameValues) {
		// Arguments alternate name and value. For example, ("getExamination", "trainclassId",
		// "tc01", "userId", "u1") adds two properties. An odd count throws at nameValues[i + 1]
		// before any network call.
		HttpTransportSE ht = new HttpTransportSE("http://www.exam-service.example/services/AppWebService");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject rpc = new SoapObject("http://webservice.com", methodName);
		for (int i = 0; i < nameValues.length; i += 2) {
			rpc.addProperty(nameValues[i], nameValues[i + 1]);
		}
		envelope.setOutputSoapObject(rpc);
		try {
			// A null SOAP action is passed. Any transport, fault or cast exception is logged and
			// falls through to the null return.
			ht.call(null, envelope);
			if (envelope.getResponse() != null) {
				// The first property of the response body is taken as the container, and its
				// children are the list items. A null response also ends in null.
				return (SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 项目的文本值，空项("anyType{}")或没有时为""
	 */
	static String value(SoapObject so, String name) {
		Object property = so.getProperty(name);
		// ksoap2 prints an empty element as anyType{}, so both that and a missing property become
		// "". The click check relies on this to treat a missing score as not taken.
		return property == null || "anyType{}".equals(property.toString()) ? "" : property.toString();
	}

	class takeExamination extends AsyncTask<Void, Void, SoapObject> {
		@Override
		protected SoapObject doInBackground(Void... params) {
			return callListWebService("getExamination", "trainclassId", trainclassId, "userId", userId);
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			// Null covers both a failed call and a null response. Only the toast is shown and the
			// list stays empty.
			if (result == null) {
				Toast.makeText(ExaminationActivity.this, "读取考试信息异常", Toast.LENGTH_LONG).show();
				return;
			}
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject so = (SoapObject) result.getProperty(i);
				ExaminationInfo info = new ExaminationInfo();
				info.setExaminationId(value(so, "examinationId"));
				info.setExaminationName(value(so, "examinationName"));
				info.setExaminationStartDate(value(so, "examinationStartDate"));
				info.setExaminationStartTime(value(so, "examinationStartTime"));
				info.setExaminationTime(value(so, "examinationTime"));
				info.setReapplyFlag(value(so, "reapplyFlag"));
				info.setScore(value(so, "score"));
				examinationLst.add(info);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", info.getExaminationName());
				// The date column joins start date and start time with one space. An empty score
				// shows as the label alone.
				map.put("date", info.getExaminationStartDate() + " " + info.getExaminationStartTime());
				map.put("time", "时长：" + info.getExaminationTime() + "分钟");
				map.put("score", "分数：" + info.getScore());
				data.add(map);
			}
			((ListView) findViewById(R.id.listView1)).setAdapter(new SimpleAdapter(ExaminationActivity.this, data,
					R.layout.activity_examinationitem, new String[]{"name", "date", "time", "score"},
					new int[]{R.id.examinationName, R.id.examinationDate, R.id.examinationTime, R.id.examinationScore}));
		}
	}
}
