/*
 * Runs a countdown on the Handler's thread that ticks once a second. Each tick (message 1)
 * subtracts 1000 ms and shows the remaining time. From five seconds down, every tick asks the
 * activity for its delay dialog, and the tick reaching zero shows 00:00 and tells the activity to
 * finish. pause and stop remove the pending tick; stop also restores the starting time, while
 * pause keeps it so begin resumes.
 */
package com.cysaza.banban.asynctask;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cysaza.banban.activity.TakeVideoActivity;
import com.cysaza.banban.util.TransformTimeUtil;

public class Count{
	int times;
	int timedelay = 1000;
	int current_time = 0;
	int original_time;
	boolean isStart = false;
	boolean isPause = false;
	TextView textview;
	TakeVideoActivity takeActivity;
	Message message = new Message();
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example: 7000 ticks to 6000 and then 5000, which is the first value to call
				// showDelayDialog; reaching 0 finishes.
				times -= 1000;
				current_time = times;
				textview.setText(""
						+ TransformTimeUtil.transformSecond2Minute(times, true));
				if (current_time / 1000 <= 5) {
					takeActivity.showDelayDialog();
				}
				if (times > 0) {
					message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, timedelay);
				} else {
					textview.setText("00:00");
					takeActivity.finishTakeVideo();
				}
				break;
			case 2:
				textview.setText(""
						+ TransformTimeUtil.transformSecond2Minute(
								original_time, true));
				break;
			}
			super.handleMessage(msg);
		}
	};

	public Count(TakeVideoActivity activity, TextView textview, int times) {
		this.takeActivity = activity;
		this.textview = textview;
		this.times = times;
		this.original_time = times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public void begin() {
		isStart = true;
		isPause = false;
		message = handler.obtainMessage(1);
		// Message 2 redraws the full starting time, and only on a fresh start.
		if (original_time == times) {
			handler.sendEmptyMessage(2);
		}
		handler.sendMessageDelayed(message, timedelay);
	}

	public void pause() {
		if (isStart && !isPause) {
			handler.removeMessages(1);
			isPause = true;
			isStart = false;
		}
	}

	public void stop() {
		isPause = false;
		isStart = false;
		times = original_time;
		handler.removeMessages(1);
	}
	
	public int getCurrentTime()
	{
		return current_time;
	}
	
	public void setCurrentTime(int currentTime)
	{
		times = currentTime;
	}

	public boolean IsStart() {
		return isStart;
	}

	public boolean IsPause() {
		return isPause;
	}
	
	public void removeAllMsgs()
	{
		handler.removeMessages(1);
	}
	

}
