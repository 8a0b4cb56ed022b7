/*
 * Lets the user choose one of three home-page modes and saves the choice in the default shared
 * preferences. onCreate reads the saved flag ("1", "2" or "3", falling back to "1"). getData turns
 * that flag into five list rows with a mark on the current mode, and a SimpleAdapter binds them to
 * the list. Tapping a mode row saves its flag, starts chuandiTabtActivity with the same flag as an
 * extra, and finishes this screen. The back image returns to shezhiActivity instead.
 */
package com.symbol.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.symbol.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页模式设置活动
 */
public class ShouYeSheZhiActivity extends Activity {

	//共享首选项
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Current mode flag. After onCreate it is never null or empty, which getData needs because it
	 * calls equals on it.
	 */
	public String shezhiFlag = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shouyeshezhi);

		// 取出先前保存的首页模式设置
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference key comes from a string resource, so the click handler below must write
		// under the same resource for its value to be read here next time.
		shezhiFlag = mSharedPreferences.getString(getResources().getString(R.string.shezhiFlag), "");
		
		// An unset preference returns the empty-string default, so on a first visit classic mode
		// is marked.
		if(shezhiFlag==null || "".equals(shezhiFlag)){
			shezhiFlag = "1";
		}
		
		ImageView iv = (ImageView) findViewById(R.id.shouYebackImageView);
		iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//用于切换Activity的Intent对象
				Intent intent = new Intent(ShouYeSheZhiActivity.this, shezhiActivity.class);
				ShouYeSheZhiActivity.this.startActivity(intent);
				// Finishing keeps this screen off the back stack once the user leaves it.
				ShouYeSheZhiActivity.this.finish();
				
			}
		});
		
		
		
		//定义列表
		ListView listView = (ListView) findViewById(R.id.shouYeshezhilist);

		//获取数据
		List<Map<String,Object>> mData = getData(shezhiFlag);
		//创建适配器对象
		ListAdapter adapter = new SimpleAdapter(this, mData, R.layout.activity_shouyeshezhiitem, new String[]{"shouyeshezhiselected","shouyeshezhielementName"},new int[]{R.id.shouyeshezhiselected,R.id.shouyeshezhielementName});
		// The from keys must match the map keys getData writes, and each key fills the view at the
		// same index in the id array.
		listView.setAdapter(adapter);
		
		//定义列表的点击事件
		listView.setOnItemClickListener(new OnItemClickListener(){

			@SuppressLint("ShowToast")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Editor mEditor = mSharedPreferences.edit();
				//要传到下个事件的参数值集合
				Bundle bundle = new Bundle();
				
				// Positions follow getData's row order. Rows 0 and 4 are blank padding and fall to
				// default, so tapping them changes nothing. Rows 1 to 3 map directly to flags "1"
				// to "3": tapping position 2 stores "2".
				switch(position){
				case 1: //经典模式
					//保存视觉设置参数
					mEditor.putString(getResources().getString(R.string.shezhiFlag), "1");
					// commit writes synchronously, so the new flag is saved before the next
					// activity starts.
					mEditor.commit();
					
					//新建Intent对象					
					Intent intent=new Intent();
					// The flag goes both into preferences and into the shezhiFlag extra.
					intent.setClass(ShouYeSheZhiActivity.this, chuandiTabtActivity.class);
					//用Bundle携带数据
					bundle.putString("shezhiFlag", "1");
					//把Bundle传递到下一个Activity
					intent.putExtras(bundle);
					startActivity(intent);
					//关闭该Activity
					ShouYeSheZhiActivity.this.finish();
					
					break;
				case 2: //商城模式

					//保存视觉设置参数
					mEditor.putString(getResources().getString(R.string.shezhiFlag), "2");
					mEditor.commit();
					
					//新建Intent对象					
					Intent intent2=new Intent();
					intent2.setClass(ShouYeSheZhiActivity.this, chuandiTabtActivity.class);
					//用Bundle携带数据
					bundle.putString("shezhiFlag", "2");
					//把Bundle传递到下一个Activity
					intent2.putExtras(bundle);
					startActivity(intent2);
					//关闭该Activity
					ShouYeSheZhiActivity.this.finish();
					
					break;
				case 3: //家园模式

					//保存视觉设置参数
					mEditor.putString(getResources().getString(R.string.shezhiFlag), "3");
					mEditor.commit();
					
					//新建Intent对象					
					Intent intent3=new Intent();
					intent3.setClass(ShouYeSheZhiActivity.this, chuandiTabtActivity.class);
					//用Bundle携带数据
					bundle.putString("shezhiFlag", "3");
					//把Bundle传递到下一个Activity
					intent3.putExtras(bundle);
					startActivity(intent3);
					//关闭该Activity
					ShouYeSheZhiActivity.this.finish();
					
					break;
				default:
					break;
				}
				
				

			}});
	
		
	}
    
	/**
     * 初始化数据
     * @return
     */
    private List<Map<String, Object>> getData(String szFlag){
    	
	        // Builds five rows in fixed order: blank, classic, mall, home, blank, so each list
	        // index equals the click position handled above. Only the row matching szFlag gets the
	        // selected drawable id in its selected column, and the others get an empty string. For
	        // "3", only index 3 is marked. A flag outside 1 to 3 leaves no row marked.
	        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	        
	        //空行
	        Map<String, Object> map1 = new HashMap<String, Object>();
	        // Blank rows put empty strings in both columns, so they carry no label and no mark.
	        map1.put("shouyeshezhiselected", "");
	        map1.put("shouyeshezhielementName", "");
	        //生成列表项
	        list.add(map1);

	        //经典模式
	        if(szFlag.equals("1")){ //选择了经典模式
		        Map<String, Object> map2 = new HashMap<String, Object>();
	            map2.put("shouyeshezhiselected", R.drawable.selected);
		        map2.put("shouyeshezhielementName", "经典模式");
		        //生成列表项
		        list.add(map2);
	        }else{ //未选择经典模式
		        Map<String, Object> map2 = new HashMap<String, Object>();
	            map2.put("shouyeshezhiselected", "");
		        map2.put("shouyeshezhielementName", "经典模式");
		        //生成列表项
		        list.add(map2);
	        }
	        
	        //商城模式
	        if(szFlag.equals("2")){ //选择了商城模式
		        Map<String, Object> map3 = new HashMap<String, Object>();
	            map3.put("shouyeshezhiselected", R.drawable.selected);
		        map3.put("shouyeshezhielementName", "商城模式");
		        //生成列表项
		        list.add(map3);
	        }else{ //未选择商城模式
		        Map<String, Object> map3 = new HashMap<String, Object>();
	            map3.put("shouyeshezhiselected", "");
		        map3.put("shouyeshezhielementName", "商城模式");
		        //生成列表项
		        list.add(map3);
	        }
	
	        //家园模式
	        if(szFlag.equals("3")){ //选择了家园模式
		        Map<String, Object> map5 = new HashMap<String, Object>();
	            map5.put("shouyeshezhiselected", R.drawable.selected);
		        map5.put("shouyeshezhielementName", "家园通模式");
		        //生成列表项
		        list.add(map5);
	        }else{ //未选择家园模式
		        Map<String, Object> map5 = new HashMap<String, Object>();
	            map5.put("shouyeshezhiselected", "");
		        map5.put("shouyeshezhielementName", "家园通模式");
		        //生成列表项
		        list.add(map5);
	        }
	        
	      //空行
	        Map<String, Object> map6 = new HashMap<String, Object>();
	        map6.put("shouyeshezhiselected", "");
	        map6.put("shouyeshezhielementName", "");
	        //生成列表项
	        list.add(map6);
	        
	        
	    return list;
    }
}
