/*
 * Gesture listener that reloads the held WebView with a fixed page after a mostly vertical
 * downward fling.
 */
package com.symbol.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Toast;

public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
private Context mContext;
private WebView mWebView;

	public MyGestureListener(Context context, WebView webView) {
		this.mContext = context;
		this.mWebView = webView;
	}

	//当有减速-->滑动-->快速滑动的时候,这是一个在屏幕上的滑动，是由一个downMotionEvent,多个(move)MotionEvent和一个MotionEventUp事件.
    //e1:down事件   e2:最近发生的一个move 或 up 事件
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Each distance is start minus end, so a downward finger move gives a negative yDistance.
		final float xDistance = e1.getX() - e2.getX();  
        final float yDistance = e1.getY() - e2.getY();  

        // Example: a swipe down from y=100 to y=300 with x moving 40 gives yDistance -200 and
        // xDistance within ±99, so the page reloads.
        if (xDistance > -100 && xDistance < 100 && yDistance < -150 ) {  
        	Toast.makeText(mContext,"向下滑动，网页刷新" , Toast.LENGTH_LONG).show();  
            // 在这里进行刷新操作  
        	mWebView.loadUrl("http://www.lessons.example/mobile/myclassroom/myallclassroom.jsp");
        }
		// The superclass result is returned whether or not a reload ran.
		return super.onFling(e1, e2, velocityX, velocityY);
	}



}
