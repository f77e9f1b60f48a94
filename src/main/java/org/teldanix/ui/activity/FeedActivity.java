/*
 * Feedback screen that collects a message and a contact field and sends them through the engine
 * obtained in onCreate. The ok button first checks that the contact is an e-mail, QQ or mobile
 * number, then requestData rejects a blank message. Only then does it show the progress bar, hide
 * the keyboard and call engine.feed. The callback hides the bar again, then shows either a
 * confirmation dialog whose button finishes the activity, or a failure toast.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.jalnorio.cupzx.R;

import org.apache.commons.lang.StringUtils;
import org.teldanix.engine.OtherEngine;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.KeyBoardUtils;
import org.teldanix.utils.RegexValidateUtil;
import org.teldanix.utils.WtToast;

public class FeedActivity extends Activity implements View.OnClickListener{
	private EditText edit,num;
	private OtherEngine engine;
	ProgressBar bar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		bar=(ProgressBar) findViewById(R.id.bar);
		edit=(EditText)findViewById(R.id.edit);
		num=(EditText)findViewById(R.id.num);
		findViewById(R.id.back).setOnClickListener(FeedActivity.this);
		findViewById(R.id.ok).setOnClickListener(FeedActivity.this);
		// Must be set before any click, because requestData dereferences engine without a null
		// check.
		engine = (OtherEngine) BeanFactory.getImpl(OtherEngine.class);
	}
	private void requestData() {
		// Trimming before isBlank makes a whitespace-only message count as empty, so it only shows
		// the prompt toast and sends nothing.
		if(StringUtils.isBlank(edit.getText().toString().trim())){
			WtToast.show(this, "请输入内容后再提交！");
		}
		else{
			bar.setVisibility(View.VISIBLE);
			KeyBoardUtils.hideInput(this);
			engine.feed(new SimpleAnalyzeBackBlock<Boolean>() {
				
				@Override
				public void OnAnalyzeBackBlockSingle(StateResult result, Boolean data) {
					bar.setVisibility(View.GONE);
					// A null result is treated as failure, which also avoids unboxing null.
					if(data!=null && data){
						BaseDialog dialog=new BaseDialog(FeedActivity.this, R.style.dialog);
						dialog.setTitle("意见反馈");
						dialog.setMessage("恭喜您提交成功");
						dialog.setBtCount(1);
						dialog.setPositiveButton("确定", new BaseDialog.OnBtClickListner() {
							@Override
							public void onClick() {
								FeedActivity.this.finish();
							}
						});
						dialog.show();
					}
					else{
						WtToast.show(FeedActivity.this, "提交失败,请稍候重试");
					}
				}
			}, num.getText().toString(),edit.getText().toString());
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back){
			finish();
		}
		else if(v.getId()==R.id.ok){
			// Any one of the three validators is enough, and the contact is checked before the
			// message is looked at.
			if(RegexValidateUtil.checkEmail(num.getText().toString())
			|| RegexValidateUtil.checkQQ(num.getText().toString())
			|| RegexValidateUtil.checkMobileNumber(num.getText().toString()))
			{
				requestData();
			}
			else{
				WtToast.show(FeedActivity.this, "请你输入手机号,QQ,或者E-mail!");
			}
		}
	}

}
