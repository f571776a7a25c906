/*
 * Background thread that cycles through page indices, sending each as an empty message to the
 * detail screen's handler every four seconds and wrapping to zero after the last page.
 */
package com.gardebex.app.ui.activity;

import android.view.View;

import java.util.ArrayList;

public class CGDAdvertsAutoActivity extends Thread{
	
	ArrayList<View> pageViews = null;
	int index = 0;
	ChangGuanDetail activity = null;
	
	public CGDAdvertsAutoActivity(ChangGuanDetail activity,ArrayList<View> pageViews){
		this.activity = activity;
		this.pageViews = pageViews;
	}
	@Override
	public void run() {
		while(!isInterrupted()){
			if(index<pageViews.size()){
				activity.hl.sendEmptyMessage(index);
				index++;
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					// Sleep clears the interrupt flag when it throws, so the loop test would miss
					// it; returning here stops the thread.
					return;
				}
			}else{
				index = 0;
			}
		}
	}
	
}
