/*
 * Hosts a three-page swipeable screen whose pages are fragments supplied by a
 * FragmentStatePagerAdapter, with a row of text buttons and a row of indicator images kept in step
 * with the ViewPager selection. onCreate reads the saved login state from the default
 * SharedPreferences, clearing it on logout, and starts a background SOAP check whose only output
 * is the static bindingFlag. It then builds the tab controls, picks the opening page, and starts a
 * version check when a network was available at creation, which may end in an upgrade dialog. The
 * first page is a WebView whose link handler gates several pages on bindingFlag and appends the
 * user ID; the other two pages are lists that launch other activities. The static fields webView,
 * info, sypb, userName and bindingFlag are how the static MyFragment and the activity share state,
 * so each holds whatever the most recent onCreate or onCreateView stored.
 */
package com.symbol.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TabWidget;
import android.widget.Toast;

import com.symbol.R;
import com.symbol.bean.ResourceInfo;
import com.symbol.bean.SerializableMap;
import com.symbol.utils.AndroidToastForJs;
import com.symbol.utils.AutoUpdate;
import com.symbol.utils.HttpUtil;
import com.symbol.utils.Obj_VerInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

//fragment和ViewPager结合的实例
@SuppressLint({"ValidFragment", "SetJavaScriptEnabled", "ResourceAsColor"})
public class chuandiTabtActivity extends FragmentActivity {

    private static final String newTabName = "我的蜂堡";
    // Passed to every page fragment inside a SerializableMap argument; this class never adds
    // entries to it, so the fragments receive the map exactly as it stands here.
    private Map<String, List<ResourceInfo>> resourceMap = new HashMap<String, List<ResourceInfo>>();
    // Page titles indexed by page position. Its length fixes both getCount and the size of
    // mBtnTabs, and MyFragment compares the title it receives against its own copy of these
    // strings to choose which layout to inflate, so the two arrays must stay identical.
    private String addresse[] = {"关注", "发现", "我"};
    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    // Index of the page taken to be on screen. The click listener uses it to skip setCurrentItem
    // when the tapped button's page is already current, and onPageSelected overwrites it after
    // swipes.
    private int curTabIndex = 0;
    private TabWidget mTabWidget; //底部按钮标签控件
    // Sized from addresse at field initialisation, so it holds one button per page title (three).
    private Button mBtnTabs[] = new Button[addresse.length];//TabWidget中按钮实例
    private TabWidget mTabWidget2;//顶部导航
    // Indicator images shown above the pager; exactly one is VISIBLE at a time, namely the one
    // whose index matches the current page.
    private ImageView imageviews[] = new ImageView[3];//底部按钮图片
    // Holds the stored ID, or an empty string when none is stored, because the preference lookup
    // defaults to "". It stays null after a logout. MyFragment treats null and empty alike as "not
    // logged in".
    private String userId = null; //登入后赋值，并向下传递
    // Read from the launching Intent's extras. When true, the saved account, password and user ID
    // are removed from preferences before anything else reads them.
    private boolean logoutFlag = false; //获取当前activity的传值是否要注销
    // Together with logoutFlag, decides whether the pager opens on page 2 instead of page 0 and
    // whether getItem applies the page-2 highlight.
    private boolean fromLogin = false; //获取当前activity是否从登入页面跳转过来的
    // Static so that onKeyDown in the activity can reach the WebView created inside the static
    // MyFragment. It refers to the WebView of the most recently created first page.
    private static WebView webView;
    // Captured once in onCreate and may be null when no network is active. MyFragment reads it to
    // choose between loading the start page and showing an offline retry page, so later
    // connectivity changes are not seen.
    private static NetworkInfo info;
    // Lets getItem apply the page-2 highlight only on its first call after a login or logout
    // launch; it is cleared there and never set again.
    private boolean initFlag = true;
    private SharedPreferences mSharedPreferences;        //存储缓存
    // Read from preferences with a default of "", so the equals checks below and in MyFragment
    // never see null from this source.
    public String shezhiFlag = null;
    /* 自动识别完成的ID*/
    private static final int SCANNING_REQUEST_CODE = 1;

    // Static so that the static MyFragment can show the account name in its list label and pass it
    // on to launched activities.
    static String userName = null;
    private BindingCheckTask mBindingTask = null;
    // Written by callWebService on a background thread and read by the WebView link handler. It
    // stays false until a check gets a response, and because it is static it keeps its last value
    // across activity instances.
    static boolean bindingFlag = false;

    // Static so that MyWebChromeClient, an inner class of the static fragment, can update the bar
    // found in the first page's layout.
    public static ProgressBar sypb;//进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the next line.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chuanditab);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // May be null when no network is active; every later use checks for null before calling
        // isAvailable.
        info = cm.getActiveNetworkInfo();

        //获取我的功能开启状态
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference key comes from a string resource, and the default of "" applies when the
        // value was never saved.
        shezhiFlag = mSharedPreferences.getString(getResources().getString(R.string.shezhiFlag), "");
        if (shezhiFlag.equals("1")) {
            addresse[0] = "关注";
        }
        if (shezhiFlag.equals("2")) {
            addresse[0] = "关注";
        }
        if (shezhiFlag.equals("3")) {
            addresse[0] = "关注";
        }

        // getExtras returns null when the activity was started without extras; in that case both
        // flags keep their default of false.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            logoutFlag = bundle.getBoolean("logoutFlag");
            fromLogin = bundle.getBoolean("fromLogin");
        }
        //注销时清除保存的账号信息，否则读取已保存的账号
        if (logoutFlag) {
            // commit writes synchronously, so the removal is persisted before the rest of onCreate
            // runs. On this path userId keeps its initial null.
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.remove(getResources().getString(R.string.accont));
            mEditor.remove(getResources().getString(R.string.password));
            mEditor.remove(getResources().getString(R.string.userId));
            mEditor.commit();
        } else {
            // Both lookups default to "", so a user who never logged in gets empty strings here,
            // not null.
            userId = mSharedPreferences.getString(getResources().getString(R.string.userId), "");
            userName = mSharedPreferences.getString(getResources().getString(R.string.accont), "");
        }
        //判断是否绑定学生
        ifBinding();

        Resources res = getResources();
        // One drawable instance is set as the background of all three indicator images.
        Drawable backcolorchuandi_selicon = res.getDrawable(R.drawable.backcolorchuandiappselicon);
        mTabWidget = (TabWidget) this.findViewById(R.id.tabwidget1);
        mTabWidget.setStripEnabled(false); //设置是否显示默认按钮旁边的分隔线
        mTabWidget2 = (TabWidget) this.findViewById(R.id.tabwidget2);
        mTabWidget2.setStripEnabled(false);
        // Only image 0 starts visible, matching the default first page. When launched from login
        // or logout, getItem later switches the visible image to index 2.
        imageviews[0] = new ImageView(this);
        imageviews[0].setBackgroundDrawable(backcolorchuandi_selicon);
        imageviews[0].setMaxWidth(100);
        imageviews[0].setMaxHeight(30);
        imageviews[0].setOnClickListener(mTabClickListener);
        mTabWidget2.addView(imageviews[0]);//控件添加到mTabWidget2中
        imageviews[1] = new ImageView(this);
        imageviews[1].setBackgroundDrawable(backcolorchuandi_selicon);
        imageviews[1].setMaxWidth(100);
        imageviews[1].setMaxHeight(30);
        imageviews[1].setOnClickListener(mTabClickListener);
        imageviews[1].setVisibility(View.INVISIBLE);
        mTabWidget2.addView(imageviews[1]);
        imageviews[2] = new ImageView(this);
        imageviews[2].setBackgroundDrawable(backcolorchuandi_selicon);
        imageviews[2].setMaxWidth(100);
        imageviews[2].setMaxHeight(30);
        imageviews[2].setOnClickListener(mTabClickListener);
        imageviews[2].setVisibility(View.INVISIBLE);
        mTabWidget2.addView(imageviews[2]);

        // The highlighted button gets #8cf603 text and the others white text on the same
        // background. onPageSelected and getItem repeat this exact colour scheme.
        mBtnTabs[0] = new Button(this);
        mBtnTabs[0].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
        mBtnTabs[0].setTextColor(Color.parseColor("#8cf603"));
        mBtnTabs[0].setWidth(100);
        mBtnTabs[0].setHeight(35);
        mBtnTabs[0].setTextSize(16);
        mBtnTabs[0].setFocusable(true);
        mBtnTabs[0].setText(addresse[0]);
        mTabWidget.addView(mBtnTabs[0]);
        // The shared listener tells buttons apart by object identity, so each button must be the
        // same instance that is stored in mBtnTabs.
        mBtnTabs[0].setOnClickListener(mTabClickListener);
        mBtnTabs[1] = new Button(this);
        mBtnTabs[1].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
        mBtnTabs[1].setTextColor(Color.parseColor("#FFFFFF"));
        mBtnTabs[1].setWidth(100);
        mBtnTabs[1].setHeight(35);
        mBtnTabs[1].setTextSize(16);
        mBtnTabs[1].setFocusable(true);
        mBtnTabs[1].setText(addresse[1]);
        mTabWidget.addView(mBtnTabs[1]);
        mBtnTabs[1].setOnClickListener(mTabClickListener);
        mBtnTabs[2] = new Button(this);
        mBtnTabs[2].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
        mBtnTabs[2].setTextColor(Color.parseColor("#FFFFFF"));
        mBtnTabs[2].setWidth(100);
        mBtnTabs[2].setHeight(35);
        mBtnTabs[2].setTextSize(16);
        mBtnTabs[2].setFocusable(true);
        mBtnTabs[2].setText(addresse[2]);
        mTabWidget.addView(mBtnTabs[2]);
        mBtnTabs[2].setOnClickListener(mTabClickListener);

        //初始化ViewPager
        mViewPager = (ViewPager) findViewById(R.id.viewpaper1);
        //初始化Adapter
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        //绑定Adapter
        mViewPager.setAdapter(mPagerAdapter);
        //设置监听Listener  当ViewPager中页面的状态发生改变时调用
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        //初始化ViewPager控件的时候是否选择第三页
        if (fromLogin || logoutFlag) {
            // A launch from the login screen, or after a logout, opens on the third page, whose
            // list shows the login or settings row.
            mViewPager.setCurrentItem(2);
            curTabIndex = 2;
        } else {
            mViewPager.setCurrentItem(0);
            curTabIndex = 0;
        }
        // The version check runs only when a network was active at creation; otherwise no upgrade
        // prompt appears for this instance.
        if (info != null && info.isAvailable()) {
            GetVerInfo getVer = new GetVerInfo();
            getVer.execute();//检测版本更新
        }
    }

    private void ifBinding() {
        //执行一个异步任务
        mBindingTask = new BindingCheckTask();
        // Passes a single null element; doInBackground ignores its parameters.
        mBindingTask.execute((Void) null);
    }

    // 判断是否绑定学生的webservice
    public boolean callWebService(String userID) {
        boolean result = false;

        String WSDL_URI_String = "http://www.edu-portal.example/services/ChuandiAPPWebService";
        String namespace = "http://webservice.com";
        String MethodName = "ifBinding";

        HttpTransportSE ht = new HttpTransportSE(WSDL_URI_String);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        SoapObject soapObject = new SoapObject(namespace, MethodName);

        soapObject.addProperty("dUserID", userID);

        envelope.setOutputSoapObject(soapObject);
        try {
            // A null SOAP action is sent; the operation is identified only by the method name in
            // the body.
            ht.call(null, envelope);    //调用webservice的各种方法
            if ((envelope.getResponse()) != null) {
                SoapObject object = (SoapObject) envelope.bodyIn;
                if (object.getProperty(0).toString().equals("1")) {
                    bindingFlag = true;
                } else {
                    bindingFlag = false;
                }
            }
            // The result copies bindingFlag, so the caller sees the same value that the WebView
            // gate will use.
            result = bindingFlag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Runs the check off the UI thread, because Android refuses network calls on the main thread.
    // Its return value is discarded and it has no onPostExecute, so its only effect is the static
    // bindingFlag.
    public class BindingCheckTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // userId is null after a logout and "" when not logged in; either value is sent
            // unchanged as dUserID.
            callWebService(userId);
            return null;
        }
    }

    // Also attached to the indicator images, but those views equal none of the buttons, so tapping
    // an image matches no branch and does nothing.
    private OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnTabs[0] && curTabIndex != 0) {
                // setCurrentItem also triggers onPageSelected, which repaints the highlight and
                // writes curTabIndex again.
                mViewPager.setCurrentItem(0);
                curTabIndex = 0;
            } else if (v == mBtnTabs[1] && curTabIndex != 1) {
                mViewPager.setCurrentItem(1);//ViewPager选择第几页
                curTabIndex = 1;
            } else if (v == mBtnTabs[2] && curTabIndex != 2) {
                mViewPager.setCurrentItem(2);
                curTabIndex = 2;
            }
        }
    };

    /**
     * 实现OnPageChangeListener接口，当ViewPager中页面的状态发生改变时调用
     */
    private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (fromLogin || logoutFlag) {
                // The tab widget's current tab is set from the launch flags, not from position;
                // the visible highlight is what follows position, in the switch below.
                mTabWidget.setCurrentTab(2);
            } else {
                mTabWidget.setCurrentTab(0);
            }
            // Keeps the click listener's guard accurate after a swipe. For example, after swiping
            // to page 1, tapping button 1 does nothing, while tapping button 0 moves the pager
            // back.
            curTabIndex = position;
            Resources res = getResources();
            Drawable backcolorchuandi_selicon = res.getDrawable(R.drawable.backcolorchuandiappselicon);
            // Each case makes only the indicator for position visible and gives only its button
            // the #8cf603 text colour. For example, position 1 shows imageviews[1] and gives
            // mBtnTabs[1] green text, with the other two white.
            switch (position) {
                case 0:
                    imageviews[0].setBackgroundDrawable(backcolorchuandi_selicon);
                    imageviews[1].setBackgroundDrawable(backcolorchuandi_selicon);
                    imageviews[2].setBackgroundDrawable(backcolorchuandi_selicon);

                    imageviews[0].setVisibility(View.VISIBLE);
                    imageviews[1].setVisibility(View.INVISIBLE);
                    imageviews[2].setVisibility(View.INVISIBLE);

                    mBtnTabs[0].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
                    mBtnTabs[1].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
                    mBtnTabs[2].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));

                    mBtnTabs[0].setTextColor(Color.parseColor("#8cf603"));
                    mBtnTabs[1].setTextColor(Color.parseColor("#ffffff"));
                    mBtnTabs[2].setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 1:
                    imageviews[0].setBackgroundDrawable(backcolorchuandi_selicon);
                    imageviews[1].setBackgroundDrawable(backcolorchuandi_selicon);
                    imageviews[2].setBackgroundDrawable(backcolorchuandi_selicon);

                    imageviews[0].setVisibility(View.INVISIBLE);
                    imageviews[1].setVisibility(View.VISIBLE);
                    imageviews[2].setVisibility(View.INVISIBLE);

                    mBtnTabs[0].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
                    mBtnTabs[1].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
                    mBtnTabs[2].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));

                    mBtnTabs[0].setTextColor(Color.parseColor("#ffffff"));
                    mBtnTabs[1].setTextColor(Color.parseColor("#8cf603"));
                    mBtnTabs[2].setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 2:
                    imageviews[0].setBackgroundDrawable(backcolorchuandi_selicon);
                    imageviews[1].setBackgroundDrawable(backcolorchuandi_selicon);
                    imageviews[2].setBackgroundDrawable(backcolorchuandi_selicon);

                    imageviews[0].setVisibility(View.INVISIBLE);
                    imageviews[1].setVisibility(View.INVISIBLE);
                    imageviews[2].setVisibility(View.VISIBLE);

                    mBtnTabs[0].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
                    mBtnTabs[1].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
                    mBtnTabs[2].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));

                    mBtnTabs[0].setTextColor(Color.parseColor("#ffffff"));
                    mBtnTabs[1].setTextColor(Color.parseColor("#ffffff"));
                    mBtnTabs[2].setTextColor(Color.parseColor("#8cf603"));
                    break;
            }
        }
    };

    /**
     * 实现FragmentStatePagerAdapter，更好的管理fragment
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            Drawable backcolorchuandi_selicon = res.getDrawable(R.drawable.backcolorchuandiappselicon);
            // getItem is called for pages in whatever order the pager needs them. That is why the
            // page-2 highlight is tied to the first call rather than to position 2; initFlag then
            // stops later calls from repainting.
            if (initFlag && (fromLogin || logoutFlag)) {
                initFlag = false;
                imageviews[0].setBackgroundDrawable(backcolorchuandi_selicon);
                imageviews[1].setBackgroundDrawable(backcolorchuandi_selicon);
                imageviews[2].setBackgroundDrawable(backcolorchuandi_selicon);
                imageviews[1].setVisibility(View.INVISIBLE);
                imageviews[0].setVisibility(View.INVISIBLE);
                imageviews[2].setVisibility(View.VISIBLE);
                mBtnTabs[0].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
                mBtnTabs[1].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
                mBtnTabs[2].setBackgroundColor(getResources().getColor(R.color.newgreen_bg));
                mBtnTabs[0].setTextColor(Color.parseColor("#ffffff"));
                mBtnTabs[1].setTextColor(Color.parseColor("#ffffff"));
                mBtnTabs[2].setTextColor(Color.parseColor("#8cf603"));
            }
            // Everything the page needs is passed through its arguments Bundle, so the framework
            // can rebuild the fragment without access to this activity's fields.
            return MyFragment.create(addresse[position], resourceMap, userId, shezhiFlag);
        }

        @Override
        public int getCount() {
            // Always three, the length of addresse.
            return addresse.length;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    //显示扫描到的内容
                    String strURL = bundle.getString("result");
                    Bundle bundle2 = new Bundle();
                    Intent intent2 = new Intent();
                    intent2.setClass(chuandiTabtActivity.this, ClassRoomFromScanActivity.class);
                    bundle2.putString("strURL", strURL);
                    intent2.putExtras(bundle2);
                    startActivity(intent2);
                }
                break;
        }
    }

    // A static nested Fragment with only the implicit no-argument constructor, which lets the
    // framework recreate it. All per-page input arrives through getArguments, and shared objects
    // are reached through the activity's static fields.
    public static class MyFragment extends Fragment {

        Map<String, List<ResourceInfo>> resourceMap = new HashMap<String, List<ResourceInfo>>();
        String userIdStr = "";
        SharedPreferences mSharedPreferences;
        /**
         * Builds the arguments Bundle. The map is wrapped in SerializableMap because
         * Bundle.putSerializable needs a Serializable value.
         */
        public static MyFragment create(String address, Map<String, List<ResourceInfo>> map, String userId, String shezhiFlag) {
            MyFragment f = new MyFragment();
            Bundle b = new Bundle();
            b.putString("address", address);
            b.putString("userId", userId);
            b.putString("shezhiFlag", shezhiFlag);
            SerializableMap sMap = new SerializableMap();
            sMap.setResourceMap(map);
            b.putSerializable("map", sMap);
            f.setArguments(b);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle b = getArguments();
            String[] addresse = {"关注", "发现", "我"};
            // shezhiFlag is always put by create. It comes from preferences with a default of "",
            // so these equals calls receive a non-null string on that path.
            if (b.getString("shezhiFlag").equals("1")) {
                addresse[0] = "关注";
            }
            if (b.getString("shezhiFlag").equals("2")) {
                addresse[0] = "关注";
            }
            if (b.getString("shezhiFlag").equals("3")) {
                addresse[0] = "关注";
            }
            // Unwraps the map that create stored under "map".
            SerializableMap sMap = (SerializableMap) b.get("map");
            resourceMap = sMap.getResourceMap();
            userIdStr = b.getString("userId");
            View v;
            // The layout is chosen by title. A title equal to addresse[0] gets the WebView page,
            // one equal to addresse[1] gets the Discover list, and any other title gets the "me"
            // list with login and settings.
            if (b.getString("address").equals(addresse[0])) {
                v = inflater.inflate(R.layout.activity_mainpage, null);
                //为我的蜂堡添加一个进度条
                sypb = (ProgressBar) v.findViewById(R.id.sypb);
                sypb.setMax(100); //进度条显示100%
                //WebView
                webView = (WebView) v.findViewById(R.id.mainpagewebView);
                webView.setWebChromeClient(new MyWebChromeClient());
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Uri uriString = Uri.parse(url);        //将字符串转化为URI
                        String scheme = uriString.getScheme(); //返回此URI声明URI的特定shceme的方案组件
                        boolean itemBol = true;
                        // The upload scheme opens ImgFileListActivity with flag "1". itemBol stays
                        // true, so the WebView never tries to load that scheme itself.
                        if ("upload".equals(scheme)) {
                            Intent intentMP = new Intent();
                            Bundle bd = new Bundle();
                            String flag = "1";
                            intentMP.setClass(getActivity(), ImgFileListActivity.class);
                            bd.putString("flag", flag);
                            intentMP.putExtras(bd);
                            startActivity(intentMP);
                        } else if ("http://www.edu-portal.example/wechat_broadcast/kindergartens/jsp/morningExam.jsp?open_id=".equals(url)) {
                            //晨测（未绑定幼儿时，无法查看，绑定后可以查看）         ==》如果没有绑定孩子,给出绑定提示，绑定了可以查看
                            if (!bindingFlag) {
                                // While unbound, the toast is shown and true is still returned, so
                                // the navigation is dropped and the current page stays put.
                                Toast.makeText(getActivity(), "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
                            } else {
                                // The URL already ends in a query, so the ID is appended with "&".
                                // The modified URL is loaded explicitly, and true cancels the
                                // original request.
                                url += "&userID=" + userIdStr;
                                view.loadUrl(url);
                                itemBol = true;
                            }
                        } else if ("http://www.edu-portal.example/wechat_broadcast/kindergartens/jsp/everyDayLive.jsp?open_id=".equals(url)) {
                            //直播（未绑定幼儿时，无法查看，绑定后可以查看）         ==》如果没有绑定孩子,给出绑定提示，绑定了可以查看
                            if (!bindingFlag) {
                                Toast.makeText(getActivity(), "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
                            } else {
                                url += "&userID=" + userIdStr;
                                view.loadUrl(url);
                                itemBol = true;
                            }
                        } else if ("http://www.edu-portal.example/wechat_broadcast/kindergartens/jsp/everyDayRecipe.jsp?open_id=".equals(url)) {
                            //食谱（未绑定幼儿时，无法查看，绑定后可以查看）         ==》如果没有绑定孩子,给出绑定提示，绑定了可以查看
                            if (!bindingFlag) {
                                Toast.makeText(getActivity(), "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
                            } else {
                                url += "&userID=" + userIdStr;
                                view.loadUrl(url);
                                itemBol = true;
                            }
                        } else if ("http://www.edu-portal.example/wechat_broadcast/kindergartens/jsp/photo.jsp?openID=".equals(url)) {
                            //影像（未绑定幼儿时，无法查看，绑定后可以查看）         ==》如果没有绑定孩子,给出绑定提示，绑定了可以查看
                            if (!bindingFlag) {
                                Toast.makeText(getActivity(), "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
                            } else {
                                url += "&userID=" + userIdStr;
                                view.loadUrl(url);
                                itemBol = true;
                            }
                        } else if ("http://www.edu-portal.example/wechat_broadcast/kindergartens/jsp/notice.jsp?open_id=".equals(url)) {
                            //悦读园地（未绑定幼儿时，无法查看，绑定后可以查看）         ==》如果没有绑定孩子,给出绑定提示，绑定了可以查看
                            if (!bindingFlag) {
                                Toast.makeText(getActivity(), "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
                            } else {
                                url += "&userID=" + userIdStr;
                                view.loadUrl(url);
                                itemBol = true;   //访问到目标页面
                            }
                        } else if ("http://www.edu-portal.example/wechat_broadcast/kindergartens/jsp/payment.jsp?openID=".equals(url)) {
                            //缴费（未绑定幼儿时，无法查看，绑定后可以查看）         ==》如果没有绑定孩子,给出绑定提示，绑定了可以查看
                            if (!bindingFlag) {
                                Toast.makeText(getActivity(), "您还没有绑定幼儿，无法查看。", Toast.LENGTH_SHORT).show();
                            } else {
                                url += "&userID=" + userIdStr;
                                view.loadUrl(url);
                                itemBol = true;
                            }
                        } else if ("http://www.edu-portal.example/wechat_broadcast/kindergartens/jsp/kindergartenSearch.jsp?openID=".equals(url)) {
                            //园所查询
                            url += "&userID=" + userIdStr;
                            // This search page is not gated on bindingFlag, so it opens even for
                            // unbound or logged-out users; an empty ID gives "&userID=".
                            view.loadUrl(url);
                            itemBol = true;
                        } else if ("http://www.edu-portal.example/mobile/bindingusername.jsp".equals(url)) {
                            //如果没登录
                            url += "?userID=" + userIdStr;
                            // This base URL has no query string, so the ID is added with "?". For
                            // example, a logged-out user, with an empty ID, gets
                            // "...bindingusername.jsp?userID=".
                            view.loadUrl(url);
                            itemBol = true;
                        } else {
                            // Every other URL gets the default decision from the base
                            // WebViewClient.
                            itemBol = super.shouldOverrideUrlLoading(view, url);
                        }
                        return itemBol;
                    }
                });
                WebSettings setting = webView.getSettings();
                // JavaScript must be on for the loaded pages and for the interface registered
                // below to be callable from them.
                setting.setJavaScriptEnabled(true);//设置WebView是否支持JavaScript编程  在webView加载页面前，我们需要设置WebView是否支持JavaScript编程
                setting.setSavePassword(false);//不保存密码
                setting.setSaveFormData(false);//不保存表单数据
                setting.setDatabaseEnabled(true);//设置缓存
                // Geolocation data is kept in the app-private "database" directory, which getDir
                // creates if it is missing.
                String dir = this.getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
                setting.setGeolocationEnabled(true); //定位
                setting.setGeolocationDatabasePath(dir); //定位数据库
                setting.setDomStorageEnabled(true); //设置是否支持DOM存储
                webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                // Page script can reach an AndroidToastForJs instance under the name
                // JavaScriptInterface; it is built with this fragment and the current user ID.
                webView.addJavascriptInterface(new AndroidToastForJs(MyFragment.this, userIdStr), "JavaScriptInterface");
                // The start page is chosen by comparing addresse[0], the first title, against the
                // known title strings; the first assignment serves as the default.
                String tempURL = "http://www.edu-portal.example/mobile/myclassroom/myallclassroom.jsp";
                if (addresse[0].equals("关注")) {
                    tempURL = "http://www.edu-portal.example/mobile/myclassroom/myallclassroom.jsp";
                }
                if (addresse[0].equals("发现")) {
                    tempURL = "http://www.edu-portal.example:1688/index.php";
                }
                if (addresse[0].equals("家园通")) {
                    tempURL = "http://www.edu-portal.example/mobile/jiayuantong.jsp";
                }
                // Uses the network state captured in the activity's onCreate. When offline, a
                // toast is shown, and a minimal HTML page is loaded whose single button links to
                // tempURL, so tapping it retries the start page.
                if (info != null && info.isAvailable()) {
                    webView.loadUrl(tempURL);//初始加载默认的页面mainpagewebView
                } else {
                    Toast.makeText(this.getActivity().getApplicationContext(), "当前网络不可用，请检查你的网络设置。", Toast.LENGTH_SHORT).show();
                    String errorHtml = "<html><body><center><a href='" + tempURL + "'>";
                    errorHtml += "<input type='button' name='button' id='button' value='重新加载' style='margin-top:100px;' /></a></center>";
                    //加载错误提示,支持中文显示
                    webView.getSettings().setDefaultTextEncodingName("UTF-8");
                    // The charset in the MIME type, together with the default encoding set above,
                    // makes the Chinese button label render correctly.
                    webView.loadData(errorHtml, "text/html;charset=UTF-8", null);
                }

            } else if (b.getString("address").equals(addresse[1])) {
                // The Discover page reuses the list layout of the "me" page, with its own rows
                // from getFaXianData.
                v = inflater.inflate(R.layout.activity_mypage, null);
                ListView listView = ((ListView) v.findViewById(R.id.mypagelist));
                List<Map<String, Object>> mData = getFaXianData();
                SimpleAdapter mAdapter = new SimpleAdapter(getActivity(), mData, R.layout.activity_mypageitem,
                        new String[]{"imag", "elememtName"}, new int[]{R.id.imag, R.id.elementName});
                listView.setAdapter(mAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        Intent intent;
                        // Positions follow the row order of getFaXianData: 0 opens the shared
                        // classroom view, 1 opens the scanner, 2 opens the shop. Reordering the
                        // rows means reordering these cases.
                        switch (position) {
                            case 0://蜂堡小屋
                                intent = new Intent(getActivity(), jiayuantongActivity.class);
                                bundle.putString("userID", userIdStr);
                                bundle.putString("userName", userName);
                                bundle.putString("flag", "allclassroom");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                            case 1://扫一扫,打开扫描界面扫描条形码或二维码
                                intent = new Intent();
                                intent.setClass(getActivity(), MipcaActivityCapture.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The request is issued on the activity, so the result reaches
                                // chuandiTabtActivity.onActivityResult, which matches on
                                // SCANNING_REQUEST_CODE.
                                getActivity().startActivityForResult(intent, SCANNING_REQUEST_CODE);
                                break;
                            case 2://蜂堡商城
                                intent = new Intent(getActivity(), ShoppingMallActivity.class);
                                // The shop is launched with an empty bundle.
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                        }
                    }
                });
            } else {
                v = inflater.inflate(R.layout.activity_mypage, null);
                ListView listView = ((ListView) v.findViewById(R.id.mypagelist));
                List<Map<String, Object>> mData;
                // A non-null, non-empty ID means logged in. Both lists have the same two rows, so
                // the click positions below line up either way.
                if(userIdStr!=null && !"".equals(userIdStr)) {
                    mData = getData1();
                }else{
                    mData = getData();
                }
                SimpleAdapter mAdapter = new SimpleAdapter(getActivity(), mData, R.layout.activity_mypageitem,
                        new String[]{"imag", "elememtName"}, new int[]{R.id.imag, R.id.elementName});
                listView.setAdapter(mAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        Intent intent;
                        switch (position) {
                            case 0://已登录进入设置，否则进入登录
                                // Repeats the login test so that row 0 opens settings, with the ID
                                // and name, for a logged-in user and the login screen otherwise.
                                if(userIdStr!=null && !"".equals(userIdStr)) {
                                    intent = new Intent(getActivity(), shezhiActivity.class);
                                    bundle.putString("userId", userIdStr);
                                    bundle.putString("userName", userName);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }else{
                                    intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                break;
                            case 1://我的空中教室
                                startActivity(new Intent(getActivity(), MyPageActivity.class));
                                break;
                        }
                    }
                });
            }
            return v;
        }

        public class MyWebChromeClient extends WebChromeClient {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100; at 100 the bar is hidden with GONE, so
                // it takes no layout space.
                sypb.setProgress(newProgress);//设置进度值
                if (newProgress == 100) {
                    sypb.setVisibility(View.GONE); //加载完网页进度条消失
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin without asking; the false argument
                // means the grant is not retained for later requests.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        /**
         * Rows for a logged-out user: a login row, then the shared classroom row.
         */
        private List<Map<String, Object>> getData() {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> map;
            map = new HashMap<String, Object>();
            map.put("imag", R.drawable.dl);
            map.put("elememtName", "登录");
            list.add(map);
            list.add(getKongZhongJiaoShi());
            return list;
        }
        /**
         * Rows for a logged-in user. The label embeds the static userName, for example "[abc]已登录";
         * the second row is the same as in getData.
         */
        private List<Map<String, Object>> getData1() {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> map;
            map = new HashMap<String, Object>();
            map.put("imag", R.drawable.ydl);
            map.put("elememtName", "[" + userName + "]已登录");
            list.add(map);
            list.add(getKongZhongJiaoShi());
            return list;
        }
        /**
         * Builds a new map on each call, so the two row lists never share a map instance.
         */
        private Map<String, Object> getKongZhongJiaoShi() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("imag", R.drawable.kongzhongjiaoshi);
            map.put("elememtName", "我的空中教室");
            return map;
        }

        /**
         * The row order here defines the positions used by the Discover click handler.
         */
        private List<Map<String, Object>> getFaXianData() {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> map1, map2, map3;
            map1 = new HashMap<String, Object>();
            map1.put("imag", R.drawable.wdfb);
            map1.put("elememtName", "蜂堡小屋");
            list.add(map1);

            map2 = new HashMap<String, Object>();
            map2.put("imag", R.drawable.ewm);
            map2.put("elememtName", "扫一扫");
            list.add(map2);

            map3 = new HashMap<String, Object>();
            map3.put("imag", R.drawable.sc);
            map3.put("elememtName", "蜂堡商城");
            list.add(map3);
            return list;
        }

        /**
         * Downloads a bitmap from the URL string in params[0] on a background thread and sets it
         * on the given ImageView in onPostExecute. On any exception, a toast is posted to the UI
         * thread and null is returned, so the ImageView is given a null bitmap, which clears it.
         */
        public class takeImage extends AsyncTask {
            private ImageView imageView;

            public takeImage(ImageView imageView) {
                this.imageView = imageView;
            }

            @SuppressLint("ShowToast")
            @Override
            protected Object doInBackground(Object... params) {
                String url = params[0].toString();
                Bitmap bitmap = null;
                try {
                    URL imageUrl = new URL(url);
                    InputStream isInputStream = imageUrl.openStream();
                    bitmap = BitmapFactory.decodeStream(isInputStream);
                    isInputStream.close();
                } catch (Exception e) {
                    // 后台线程不能直接显示Toast
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "打开网络图片失败", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Object result) {
                imageView.setImageBitmap((Bitmap) result);
            }
        }
    }

    /**
     * 获取自己的版本号
     */
    private int getVersionCode(Activity context) {
        // Returns the installed versionCode, or 0 if the package lookup fails, in which case any
        // server version above 0 counts as newer.
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            versionCode = packInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取新版本号
     */
    private class GetVerInfo extends AsyncTask<String, String, String> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background result
         * visible to onPostExecute on the UI thread.
         */
        private Obj_VerInfo obj;

        @Override
        protected String doInBackground(String... params) {
            return getServInfo();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "srv_err" and "noup" show nothing; only "up" leads to a dialog.
            if ("srv_err".equals(result)) {
            } else if ("up".equals(result)) {// 需要升级
                // When download_flag is "false", the dialog offers both cancel and upgrade. The
                // positive button carries the cancel label and the negative button the upgrade
                // label. Any other value shows only the upgrade button.
                if ("false".equals(obj.download_flag)) {
                    Dialog dialog = new AlertDialog.Builder(chuandiTabtActivity.this)
                            .setTitle("版本升级")
                            .setMessage(obj.changes)
                            // 设置内容
                            .setPositiveButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(
                                    "升级",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // 开线程下载最新客户端版本
                                            AutoUpdate autoUpdate = new AutoUpdate(
                                                    chuandiTabtActivity.this,
                                                    obj.download_url);
                                            // AutoUpdate receives the activity and the download
                                            // URL taken from the server's version info.
                                            autoUpdate.showDownloadDialog();
                                        }
                                    }).create();// 创建

                    // 显示对话框
                    dialog.show();
                } else {
                    // This branch adds no cancel button; the dialog offers only the upgrade
                    // action.
                    Dialog dialog = new AlertDialog.Builder(chuandiTabtActivity.this)
                            .setTitle("版本升级")
                            .setMessage(obj.changes)
                            .setNegativeButton(
                                    "升级",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            AutoUpdate autoUpdate = new AutoUpdate(
                                                    chuandiTabtActivity.this,
                                                    obj.download_url);
                                            autoUpdate.showDownloadDialog();
                                        }
                                    }).create();// 创建

                    // 显示对话框
                    dialog.show();
                }

            }
        }

        /**
         * Fetches the version descriptor through HttpUtil. A null result becomes "srv_err".
         * Otherwise the installed versionCode is compared with minor_version parsed as an int: for
         * example, installed 12 and server "13" gives "up", while "12" or "11" gives "noup".
         */
        public String getServInfo() {
            String res = null;
            // 初始化获取类
            HttpUtil httpGet = new HttpUtil();
            String strUrl = "http://www.vendor-download.example/download_center/product.xml";

            obj = httpGet.doGetVer(strUrl);
            if (obj == null) {
                // 未解析成功
                res = "srv_err";
            } else {
                if (getVersionCode(chuandiTabtActivity.this) < Integer.parseInt(obj.minor_version)) {
                    res = "up";
                } else
                    res = "noup";
            }
            return res;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the WebView's history; once it has no earlier page, the default
        // handling runs. webView is null until a first page has been created.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
