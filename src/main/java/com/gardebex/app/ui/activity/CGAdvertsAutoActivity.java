/*
 * Runs as a background thread that passes page indexes 0, 1, … to activity.hl.sendEmptyMessage
 * every four seconds, wrapping back to zero after the last page, until interrupted.
 */
package com.gardebex.app.ui.activity;

import android.view.View;

import com.gardebex.app.ui.fragment.MainChangGuan;

import java.util.ArrayList;

//图片自动播放
public class CGAdvertsAutoActivity extends Thread{
	MainChangGuan activity;
	ArrayList<View> pageViews;
	int i = 0;
	
	public CGAdvertsAutoActivity(MainChangGuan activity,
			ArrayList<View> pageViews) {
		super();
		this.activity = activity;
		this.pageViews = pageViews;
	}


	@Override
	public void run() {
		while (!isInterrupted()) {
			if (i < pageViews.size()) {
				activity.hl.sendEmptyMessage(i);
				i++;
				
				try {
					Thread.sleep(4*1000);
				} catch (InterruptedException e) {
					// Sleep clears the interrupted flag when it throws, so returning here is what
					// ends the loop.
					return;
				}
				
			} else {
				i = 0;
			}
		}
	}

}
