/*
 * Lists the resources a signed-in user has bought in an expandable list grouped by type, and opens
 * the classroom screen for a tapped resource. onCreate reads the user id and account from default
 * preferences and starts takeResource, which runs callWebService off the UI thread. It polls
 * showFlag until that call ends, then copies resourceMap into the parallel arrays generalsTypes
 * and generals that the anonymous adapter reads. Child rows with a cover image start takeImage and
 * poll imageOverFlag in the same way. Both flags are volatile, so the UI thread sees them and the
 * data written before them.
 */
package com.symbol.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symbol.R;
import com.symbol.bean.ResourceInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 进入my page界面，从服务端，获取已购买的资源信息， 并显示
 * 项目文件：MyPageActivity.java
 */
public class MyPageActivity extends Activity {

	private ProgressDialog mProgressDialog;
	private String userId;
	private String userName;
	private SharedPreferences mSharedPreferences;
	// 已购买资源列表
	private Map<String, List<ResourceInfo>> resourceMap = new HashMap<String, List<ResourceInfo>>();

	/**
	 * Set only in callWebService's finally block, so onCreate's wait ends on success or failure
	 * alike. The volatile write also makes the resourceMap entries stored before it visible to the
	 * UI thread.
	 */
	private volatile boolean showFlag = false;
	/**
	 * Holds the group labels in HashMap iteration order, not the server's order. Index i here
	 * matches row i of generals.
	 */
	private String[] generalsTypes = null;
	private String[][] generals = null;
	private ExpandableListView expandableListView = null;
	/**
	 * takeImage sets this when a download attempt ends, and getChildView waits for it before
	 * adding the image view.
	 */
	private volatile Boolean imageOverFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mytrainclass);
		getWindow().setTitleColor(android.R.color.holo_green_light);
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(MyPageActivity.this);

		// With no stored user id the fetch is skipped, and the list is built from an empty map, so
		// no groups are shown.
		if (!mSharedPreferences.getString(
				getResources().getString(R.string.userId), "").equals("")) {

			userId = mSharedPreferences.getString(
					getResources().getString(R.string.userId), "");
			userName = mSharedPreferences.getString(
					getResources().getString(R.string.accont), "");
			mProgressDialog = ProgressDialog.show(MyPageActivity.this, "请稍等...",
					"数据加载中...", true);
			// 网络请求在子线程中进行
			new takeResource().execute(userId, userName);
			try {
				// Checks every 500 ms. The loop exits only after callWebService's finally has run,
				// so resourceMap is no longer being written when the arrays are built below.
				while (!showFlag) {
					Thread.sleep(500);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mProgressDialog.dismiss();
		}

		// 将从服务器端取出的资源信息，显示在画面上
		int max = 0;
		// Finds the longest list, which sets the initial row width. Example: type "A" with 3 items
		// and type "B" with 1 gives max 3.
		for (Map.Entry<String, List<ResourceInfo>> entry : resourceMap
				.entrySet()) {
			if (entry.getValue() != null && entry.getValue().size() > max) {
				max = entry.getValue().size();
			}
		}
		generalsTypes = new String[resourceMap.size()];
		// Each non-null row is replaced below by an array of its list's exact size, so in the
		// example the rows end up 3 and 1 long. A row whose list is null keeps max null slots.
		generals = new String[resourceMap.size()][max];
		int i = 0;
		int j = 0;
		for (Map.Entry<String, List<ResourceInfo>> entry : resourceMap
				.entrySet()) {
			generalsTypes[i] = entry.getKey();
			if (entry.getValue() != null) {
				generals[i] = new String[entry.getValue().size()];
				for (j = 0; j < entry.getValue().size(); j++) {
					generals[i][j] = entry.getValue().get(j).getResourceSummary();

				}
			}
			// i advances once per map entry, so generalsTypes[i] and generals[i] always describe
			// the same type.
			++i;
		}

		ExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {

			// 设置收缩框的样式
			TextView getTextView() {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 64);
				TextView textView = new TextView(MyPageActivity.this);
				textView.setLayoutParams(lp);
				// 垂直居中
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(36, 0, 0, 0);
				textView.setTextSize(15);
				textView.setTextColor(Color.BLACK);

				return textView;
			}

			// 子项是否可选中
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			// 收缩框的id是否唯一
			@Override
			public boolean hasStableIds() {
				return true;
			}

			// 获取显示指定组的视图对象
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				LinearLayout ll = new LinearLayout(MyPageActivity.this);
				if (getGroup(groupPosition) != null) {
					ll.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = getTextView();
					textView.setTextColor(Color.BLACK);
					textView.setText(getGroup(groupPosition).toString());
					ll.addView(textView);
				}
				return ll;

			}

			// 获取指定组的ID
			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			// 获取组的个数
			@Override
			public int getGroupCount() {
				// Counts come straight from the arrays, so adapter positions index generalsTypes
				// and generals directly.
				return generalsTypes.length;
			}

			// 获取指定组中的数据
			@Override
			public Object getGroup(int groupPosition) {
				return generalsTypes[groupPosition];

			}

			// 获取指定组中的子元素个数
			@Override
			public int getChildrenCount(int groupPosition) {
				// A row whose list was null reports max children, all null, and getChildView draws
				// each as an empty layout.
				return generals[groupPosition].length;

			}

			// 获取显示指定组中的指定子元素数据的视图
			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {

				LinearLayout ll = new LinearLayout(MyPageActivity.this);
				if (getChild(groupPosition, childPosition) != null) {
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ImageView generallogo = new ImageView(MyPageActivity.this);

					// 取资源封面图片地址
					String resourceTypeName = getGroup(groupPosition)
							.toString();
					// Looks the resource up again by the group's type name, relying on
					// childPosition matching the list order copied into generals.
					String resourceImage = resourceMap.get(resourceTypeName).get(childPosition).getResourceImage();

					// Empty strings and the literal "anyType{}" count as no image, and the row
					// then shows text only.
					if (resourceImage != null && !"".equals(resourceImage)
							&& !"anyType{}".equals(resourceImage)) {
						// 打开网络图片，并解析图片
						// 界面显示在UI线程中，所以此处使用AsyncTask执行联网操作
						new takeImage(generallogo).execute(resourceImage);
						try {
							// The bitmap is set later, when onPostExecute runs on the UI thread
							// after this method returns. This wait covers only the download.
							while (!imageOverFlag) {
								Thread.sleep(500);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// 将图片放置在画面上
						ll.addView(generallogo);
					}

					TextView children = getTextView();
					children.setTextColor(Color.BLACK);// 设置子菜单的字体颜色
					children.setGravity(Gravity.CENTER_HORIZONTAL);// 字体居中

					children.setText(getChild(groupPosition, childPosition).toString());//显示childView
					ll.addView(children);
				}
				return ll;

			}

			// 获取指定组中的子元素ID
			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			// 获取指定组中的指定子元素的数据
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return generals[groupPosition][childPosition];
			}

		};

		// 显示已购买的资源，并展开所有分组
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);
		expandableListView.setAdapter(mAdapter);
		for (i = 0; i < mAdapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}

		// 二级菜单点击事件
		expandableListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// 获取选中的父项的名称
				String resourceTypeName = generalsTypes[groupPosition];
				// These position lookups rely on generals rows having been copied in list order
				// from the same map entries.
				String trainclassId = resourceMap.get(resourceTypeName).get(childPosition).getChuandiResourceId();
				String trainclassName = resourceMap.get(resourceTypeName).get(childPosition).getResourceSummary();
				// 跳转至课堂页面
				Bundle bundle = new Bundle();
				Intent intent = new Intent(MyPageActivity.this,MyClassRoomActivity.class);
				bundle.putString("userID", userId);
				bundle.putString("userName", userName);
				bundle.putString("trainclassID", trainclassId);
				// Only the summary's first line is forwarded: "Java Basics\nPrice" becomes "Java
				// Basics".
				bundle.putString("trainclassName", trainclassName.split("\n")[0]);
				intent.putExtras(bundle);
				startActivity(intent);
				// Returning false reports the click to the ExpandableListView as not consumed.
				return false;
			}
		});
	}

	/**
	 * Calls the SOAP method getResouceByUser with userID and userName and fills resourceMap,
	 * grouping consecutive results by typeName. It runs on takeResource's background thread and
	 * must end by setting showFlag, which the finally block ensures.
	 */
	@SuppressLint("ShowToast")
	public void callWebService(String userID, String userName) {
		// 定义相关变量
		String namespace = "http://webservice.com";
		String url = "http://www.classroom-site.example/services/ChuandiAPPWebService";
		String methodName = "getResouceByUser";
		String preTypeName = "";
		// 存放资源信息
		List<ResourceInfo> resourcelist = null;
		// 根据相关配置，生成调用webservice所需参数
		HttpTransportSE ht = new HttpTransportSE(url);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		SoapObject soapObject = new SoapObject(namespace, methodName);

		soapObject.addProperty("userID", userID);
		soapObject.addProperty("userName", userName);

		envelope.setOutputSoapObject(soapObject);

		try {
			// A null SOAPAction is passed. The reply is read from envelope.bodyIn, whose first
			// property holds one SoapObject per resource.
			ht.call(null, envelope);
			if (envelope.getResponse() != null) {
				SoapObject userDataResult = (SoapObject) ((SoapObject) envelope.bodyIn)
						.getProperty(0);
				for (int i = 0; i < userDataResult.getPropertyCount(); i++) {
					SoapObject so = (SoapObject) userDataResult.getProperty(i);
					// 判断资源类型名称是否相同
					if (!preTypeName.equals(so.getProperty("typeName")
							.toString())) {
						// A type change closes the running list. Example: types A, A, B store A's
						// two items when B arrives, and B's list is stored by the put after the
						// loop. The empty starting preTypeName keeps the first record from storing
						// a null list.
						if (!"".equals(preTypeName)) {
							// A type that reappears after another type starts a fresh list, and
							// this put replaces its earlier entry.
							resourceMap.put(preTypeName, resourcelist);
						}
						preTypeName = so.getProperty("typeName").toString();
						// 存放同一资源类型下的资源对象列表
						resourcelist = new ArrayList<ResourceInfo>();
					}

					// 存放资源
					ResourceInfo resource = new ResourceInfo();
					resource.setChuandiResourceId(so.getProperty(
							"chuandiResourceId").toString());
					// A non-numeric resourceId throws here. The catch then shows a toast, and the
					// map keeps only the types already closed.
					resource.setResourceId(Integer.parseInt(so.getProperty(
							"resourceId").toString()));
					// Missing optional fields become empty strings, so readers such as
					// getChildView see "" rather than null.
					resource.setResourceImage(so.getProperty("resourceImage") == null ? "" : so.getProperty("resourceImage").toString());
					resource.setResourcePath(so.getProperty("resourcePath") == null ?"":so.getProperty("resourcePath").toString());
					resource.setResourceSummary(so.getProperty("resourceSummary")==null?"":so.getProperty("resourceSummary").toString());
					resource.setTypeName(so.getProperty("typeName").toString());
					// 将资源对象添加到列表中
					resourcelist.add(resource);
				}

				// Stores the last group, which no type change closed. With zero results this puts
				// the empty name with a null list.
				resourceMap.put(preTypeName, resourcelist);

			}

		} catch (Exception e) {
			showToast("读取已购买资源信息异常");
		} finally {
			// 无论成功与否都结束等待，避免界面线程一直阻塞
			showFlag = true;
		}
	}

	/**
	 * 在UI线程显示提示（后台线程不能直接显示Toast）
	 */
	private void showToast(final String text) {
		// Posts to the main thread, so callWebService and takeImage can call this from their
		// background threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	// 内部类
	class takeResource extends AsyncTask {
		// 访问数据
		@SuppressLint("ShowToast")
		@Override
		protected Boolean doInBackground(Object... params) {

			// The params are the userId and userName passed to execute in onCreate, in that order.
			String userId = params[0].toString();
			String userName = params[1].toString();
			callWebService(userId, userName);
			// The return value is unused, and onCreate learns that the call finished only through
			// showFlag.
			return true;
		}
	}

	class takeImage extends AsyncTask {
		private ImageView imageView;
		// 构造函数，将图片控件传送过来
		public takeImage(ImageView imageView) {
			this.imageView = imageView;
		}

		@SuppressLint("ShowToast")
		@Override
		protected Object doInBackground(Object... params) {
			Bitmap bitmap = null;
			String resourceImage = params[0].toString();
			try {
				// resourceImage is appended straight to the site host, so it must be a path that
				// begins with a slash.
				URL picUrl = new URL("http://www.classroom-site.example" + resourceImage);
				InputStream isInputStream = picUrl.openStream();
				bitmap = BitmapFactory.decodeStream(isInputStream);
				isInputStream.close();
			} catch (Exception e) {
				showToast("打开网络图片失败");
			} finally {
				// 无论成功与否都结束等待，避免界面线程一直阻塞
				imageOverFlag = true;
			}
			// This is null after a failed download or decode, and onPostExecute then leaves the
			// ImageView with no bitmap.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Object result) {
			imageView.setImageBitmap((Bitmap) result);
		}
	}

}
