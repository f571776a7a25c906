/*
 * Points hub screen whose handlers each open another activity or close it. ScoreDHOnClick is the
 * only handler that passes data: a mall URL sent to HotMatch. BtnRegOnClick and the back key both
 * finish the screen.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.gardebex.app.R;

public class UserScore extends Activity{
	//-----------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes, then the event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	//-----------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_score);
		// Keeps the soft keyboard hidden whenever this screen is shown.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	//-----------------------------------------------------------------------
	public void BtnRegOnClick(View v){
		// Closes this screen, returning to whatever launched it.
		finish();
	}
	//-----------------------------------------------------------------------
	public void AboutScoreOnClick(View v){
		Intent intent = new Intent(UserScore.this, AboutScore.class);
		startActivity(intent);
	}
	//-----------------------------------------------------------------------
	public void AboutCXTXOnClick(View v){
		Intent intent = new Intent(UserScore.this, AboutChengXiTX.class);
		startActivity(intent);
	}
	//-----------------------------------------------------------------------
	public void AboutHYDJOnClick(View v){
		Intent intent = new Intent(UserScore.this, AboutHuiYuanDJ.class);
		startActivity(intent);
	}
	//-----------------------------------------------------------------------
	public void ScoreDHOnClick(View v){
		Intent intent = new Intent(UserScore.this, HotMatch.class);
		// HotMatch receives the page to show through the "url" extra.
		intent.putExtra("url", "http://bbs1.forum.example/shop/index.php?act=integral_mall");
		startActivity(intent);
	}
	//-----------------------------------------------------------------------
	public void ScoreOnClick(View v){
		Intent intent = new Intent(UserScore.this, IScoreList.class);
		startActivity(intent);
	}
}
