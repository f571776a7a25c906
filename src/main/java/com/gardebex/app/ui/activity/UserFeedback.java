/*
 * Collects a feedback text and an optional remark, and sends them as a one-element list of Correct
 * through api.addShopCorrect. A counter of remaining characters, out of 200, updates as the main
 * field changes. FBStr remembers the last text sent so that an identical resend is refused. A
 * failed send clears FBStr so the same text can be retried, and a successful send clears the field
 * and closes the screen.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardebex.app.R;
import com.gardebex.app.io.net.API;
import com.gardebex.app.io.net.APICallbackRoot;
import com.wp.gardebex.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserFeedback extends Activity {
	private API api;
	private EditText et_feedback, et_feedback2;// 用户反馈意见输入框
	private TextView tv_words;
	private Context context;
	/**
	 * Holds the text of the last send. Its initial "" equals empty input, but the empty check runs
	 * first.
	 */
	private String FBStr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feedback);
		// Opens the keyboard as soon as the screen appears.
		getWindow().setSoftInputMode(  
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);   

		// The application context is kept for the toasts shown from callBack.
		context = getApplicationContext();
		api = new API(this);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		et_feedback2 = (EditText) findViewById(R.id.et_feedback2);
		tv_words = (TextView) findViewById(R.id.tv_words);
		et_feedback.addTextChangedListener(feedbackWatcher);
	}

	/**
	 * 返回上一级页面
	 * */
	public void BtnRegOnClick(View v) {
		finish();
	}

	/**
	 * 发送反馈意见方法
	 * */
	public void BtnSendOnClick(View v) {
		
		// The text is not trimmed, so input made only of spaces passes this check and is sent.
		if (TextUtils.equals("", et_feedback.getText().toString())) {
			Toast.makeText(getApplicationContext(),
					"亲，你的意见什么也没写哦!", Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.equals(FBStr, et_feedback.getText().toString())){
			Toast.makeText(getApplicationContext(),
					"亲，不要重复提交哦!", Toast.LENGTH_SHORT).show();
		}else {

				// iniMyJson receives the list as its fifth argument, and the other four arguments
				// are null.
				List<Correct> data = new ArrayList<Correct>();
				Correct c=new Correct();
				c.content=et_feedback.getText().toString();
				// The remark is trimmed and set only when not blank, and userId only when non-null
				// and non-empty. Otherwise both stay null.
				if (!et_feedback2.getText().toString().trim().equals("")){
					c.remark=et_feedback2.getText().toString().trim();
				}
				if(ApplicationEx.userId!=null&&!ApplicationEx.userId.equals(""))
					c.userId=ApplicationEx.userId;
				data.add(c);
				// Set before the reply arrives, so a second tap during the request counts as a
				// duplicate.
				FBStr=c.content;
				api.addShopCorrect(api.iniMyJson(null, null, null, null, data), callBack);
		}
	}

    public APICallbackRoot callBack = new APICallbackRoot() {

        @Override
        public void onstart(ProgressDialog mProgressDialog) {
        }
        @Override
		public void onSucess(JSONObject jos, ProgressDialog mProgressDialog, Bundle data) {
            et_feedback.setText("");
            Toast.makeText(context, "发送成功！", Toast.LENGTH_SHORT).show();
            finish();
        }
        @Override
        public void onFailure(String string, ProgressDialog mProgressDialog, Bundle data) {
            FBStr = "";
            Toast.makeText(context, "发送失败！", Toast.LENGTH_SHORT).show();
        }
    };

	private TextWatcher feedbackWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			int complete = s.length();
			// Example: 35 characters show 165. Text longer than 200 gives a negative number,
			// because nothing in this class limits the length.
			tv_words.setText("还可以输入：" + (200 - complete) + "字");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

    /**
     * One request row. Fields left unset stay null.
     */
    public class Correct {
        protected String content;
        protected String userId;
        protected String remark;

        public Correct(String content,String userId,String remark){
            this.content = content;
            this.userId = userId;
            this.remark=remark;
        }
        public Correct() {
        }
    }

}
