/*
 * Lists the question rooms of the current class. onCreate reads the class id and starts
 * takeQuestionRoom. That task calls getQuestionRoom through ExaminationActivity.callListWebService
 * in the background. On the UI thread it turns each item into a QuestionRoomInfo and a row map for
 * the SimpleAdapter. Rows are for display only: no click handler is set and the room objects are
 * not kept.
 */
package com.symbol.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.symbol.R;
import com.symbol.bean.QuestionRoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 答疑室一览画面
 */
public class QuestionRoomActivity extends MenuActivity {

	private String trainclassId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room);
		trainclassId = getTrainclassId();
		new takeQuestionRoom().execute();
	}

	class takeQuestionRoom extends AsyncTask<Void, Void, SoapObject> {
		@Override
		protected SoapObject doInBackground(Void... params) {
			// Only the class id is sent; the user id is not.
			return ExaminationActivity.callListWebService("getQuestionRoom", "trainclassId", trainclassId);
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			// Null stands for a failed or empty call, and the list then stays empty.
			if (result == null) {
				Toast.makeText(QuestionRoomActivity.this, "读取答疑室信息异常", Toast.LENGTH_LONG).show();
				return;
			}
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < result.getPropertyCount(); i++) {
				SoapObject so = (SoapObject) result.getProperty(i);
				QuestionRoomInfo room = new QuestionRoomInfo();
				// value maps missing or empty fields to "", so row text never shows null.
				room.setQuestionRoomId(ExaminationActivity.value(so, "questionRoomId"));
				room.setQuestionRoomName(ExaminationActivity.value(so, "questionRoomName"));
				room.setAnswerName(ExaminationActivity.value(so, "answerName"));
				room.setAnswerTime(ExaminationActivity.value(so, "answerTime"));
				room.setRoomDescription(ExaminationActivity.value(so, "roomDescription"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", room.getQuestionRoomName());
				// The answerer name and the time are joined by two spaces. For example, A and B
				// give "A  B".
				map.put("date", room.getAnswerName() + "  " + room.getAnswerTime());
				map.put("description", room.getRoomDescription());
				data.add(map);
			}
			((ListView) findViewById(R.id.roomlistView)).setAdapter(new SimpleAdapter(QuestionRoomActivity.this, data,
					R.layout.activity_roomitem, new String[]{"name", "date", "description"},
					new int[]{R.id.roomName, R.id.roomDate, R.id.roomDescription}));
		}
	}
}
