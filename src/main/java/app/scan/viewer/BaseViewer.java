/*
 * Holds the widgets of one scan viewer and swaps viewers inside a host container. The static
 * current and container are shared by every viewer and record which viewer is shown where. attach
 * moves a shared view into that viewer's patientView and makes the viewer fill the container.
 * Subclasses must set view, patientView, statusLabel and countLabel before these methods run.
 */
package app.scan.viewer;

import app.device.StoredRecord;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimero.smartkit.R;
import com.mimero.smartkit.view.usview.USImageView;
import com.mimero.smartkit.view.usview.USScaleView;

public abstract class BaseViewer {
	public boolean	dirty = false;
	public Activity 	activity;
	public static 	BaseViewer current = null;

	public View 			view;
	public LinearLayout     patientView;
	public USImageView      imageView;
	public USScaleView      scaleView;
	public static ViewGroup 		container;
	public TextView         countLabel;
	public TextView 		statusLabel;
	public ImageView 		indicator;

	public static void attach(ViewGroup contr, BaseViewer viewer, View view) {

		if (contr == null) {
			return;
		}

		// Returns early when this viewer already fills this container, so its views are not
		// detached and added again.
		if (current == viewer && container != null && container == contr) {
			return;
		}

		container = contr;
		current = viewer;

		// A view that still has a parent cannot be added elsewhere, so it is removed first, and
		// any parent it has is cast to LinearLayout.
		if (view.getParent() != null) {
			((LinearLayout)view.getParent()).removeView(view);
		}
		current.patientView.addView(view);

		if (viewer.view.getParent() != null) {
			((LinearLayout)viewer.view.getParent()).removeView(viewer.view);
		}

		contr.removeAllViews();
		contr.addView(viewer.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void setLiveState(int state) {
		Resources resources = view.getResources();
		String live_status;
		if (state == 1) {
			live_status = resources.getString(R.string.live);
		} else {
			live_status = resources.getString(R.string.freeze);
		}

		statusLabel.setText(live_status);
	}
	public void setCountText(int num, int max) {
		countLabel.setText("" + num + "/" + max);
	}
	public abstract void 	update(StoredRecord image);
}
