/*
 * A placeholder viewer with no record to show. setup inflates its layout, fills the labels with
 * dashes, freeze and 0/0, and starts a timer. Every second the timer task posts message 100001 to
 * mUIHandler, which writes the current date and time into timeLabel. One instance is shared
 * through getInstance, and update ignores records.
 */
package app.scan.viewer;

import app.device.StoredRecord;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimero.smartkit.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class IdleViewer extends BaseViewer {
	public static  IdleViewer sharedInstance;
	public 			TextView timeLabel;
	public 			TextView gainLabel;
	public 			TextView zoomLabel;
	/**
	 * Built without a Looper argument, the handler runs on the thread that creates the instance,
	 * so timeLabel is set there and not on the Timer's own thread.
	 */
	public Handler 		mUIHandler = new Handler()	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100001) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				timeLabel.setText(format.format(new Date()));
			}
			}
		};

	public Timer        mTimer = null;
	public TimerTask    mTimerTask = null;

	public void setup(Activity atv) {
		activity = atv;
		view = activity.getLayoutInflater().inflate(R.layout.null_viewer, null);
		stopTimer();
		timeLabel = (TextView) 		    view.findViewById(R.id.null_timelabel);
		zoomLabel = (TextView)   		view.findViewById(R.id.null_zoomlabel);
		gainLabel = (TextView)		    view.findViewById(R.id.null_gainlabel);
		statusLabel = (TextView)	    view.findViewById(R.id.null_live_label);
		countLabel = (TextView)         view.findViewById(R.id.null_count_label);
		patientView = (LinearLayout)	view.findViewById(R.id.null_patient_view);

		startTimer();

		gainLabel.setText(activity.getString(R.string.smartvus_gain) + "--");
		zoomLabel.setText(activity.getString(R.string.smartvus_zoom) + "--");

		statusLabel.setText(view.getResources().getString(R.string.freeze));
		countLabel.setText("0/0");
	}

	public static synchronized IdleViewer getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new IdleViewer();
		}
		return sharedInstance;
	}

	@Override
	public void update(StoredRecord image) {

	}

	/**
	 * When mTimer already exists, it is stopped and startTimer runs again, so repeated calls leave
	 * a single schedule. The task fires at once and then every 1000 ms.
	 */
	public final void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			if (mTimerTask == null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 100001;
						mUIHandler.sendMessage(message);
					}
				};
			}

			if (mTimer != null && mTimerTask != null )
				mTimer.schedule(mTimerTask, 0, 1000);
		} else {
			stopTimer();
			startTimer();
		}
	}

	public void stopTimer(){
		if(mTimer != null){
			// Both fields are nulled because a cancelled Timer or TimerTask cannot be scheduled
			// again, so the next startTimer has to build new ones.
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
}
