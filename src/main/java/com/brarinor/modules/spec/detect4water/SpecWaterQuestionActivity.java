/*
 * Shows a static help page: a WebView with a transparent background loads an HTML file bundled in
 * the app's assets, and a back image closes the screen.
 */
package com.brarinor.modules.spec.detect4water;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brarinor.baoql.R;

public class SpecWaterQuestionActivity extends  Activity{
	
	private WebView mWebView;
	private ImageView backImg = null;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_white_common_question);  
		backImg = (ImageView)findViewById(R.id.id_white_question_view_title_back);
		// Tapping the back image only finishes this activity and returns to the caller.
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SpecWaterQuestionActivity.this.finish();
		
			}
		});
		mWebView = (WebView)findViewById(R.id.id_white_question_webview);//WebView实例  
	    // 设置背景色为透明色   
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        //从assets目录下面的加载html  
        mWebView.loadUrl("file:///android_asset/detect_common_question.html");
		
	}  

}
