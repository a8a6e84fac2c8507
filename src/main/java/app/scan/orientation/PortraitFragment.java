/*
 * Builds the fragment_portrait screen inside a parent SmartFragment. It assigns that fragment's
 * static button, label and image-area fields to this layout's views and registers the parent as
 * each view's click listener. After onCreateView sets viewReady, onStart attaches a viewer to the
 * image area. That viewer is the general viewer, which loads cachedSource's record once layout has
 * run, or the idle viewer when no source is cached. onResume records this orientation in
 * mainOrientationIndex and clears viewReady, so only the first onStart after a new view attaches
 * anything.
 */
package app.scan.orientation;

import app.device.DeviceManager;
import app.scan.viewer.BaseViewer;
import app.scan.viewer.GeneralViewer;
import app.scan.viewer.IdleViewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimero.smartkit.R;
import com.mimero.smartkit.view.SmartFragment;
import com.mimero.smartkit.view.USButton;
import com.mimero.smartkit.view.VerticalTextView;

import static com.mimero.smartkit.view.SmartFragment.*;

/**
 * A simple {@link Fragment} subclass.
 */
public class PortraitFragment extends Fragment {
    /**
     * Static flag shared by all instances, set at the end of onCreateView and cleared in onResume.
     */
    public static boolean viewReady;
    /**
     * Static, so the cached record persists across instances; when it is non-null, onStart shows
     * that record.
     */
    public static ImageSource cachedSource;

    public View rootView;
    public Activity activity;
    // Strong reference
    public SmartFragment smartFragment;
    public LayoutInflater inflater;
    public PortraitFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_portrait, container, false);
        // Requires nesting inside a SmartFragment, which then handles every click set below; any
        // other parent fails the cast.
        smartFragment = (SmartFragment) getParentFragment();
        activity = getActivity();
        // The image area and buttons are shared SmartFragment fields, so they point at whichever
        // orientation layout was created last.
        imageArea = (LinearLayout) rootView.findViewById(R.id.image_area);
        mBtnFreeze = (ImageButton) rootView.findViewById(R.id.button_freeze);
        mBtnFreeze.setOnClickListener(smartFragment);
        mBtnGainAdd = (USButton) rootView.findViewById(R.id.button_gain_add);
        mBtnGainAdd.setOnClickListener(smartFragment);
        mBtnGainMinus = (USButton) rootView.findViewById(R.id.button_gain_minus);
        mBtnGainMinus.setOnClickListener(smartFragment);
        mBtnSave = (ImageButton) rootView.findViewById(R.id.button_save_image);
        mBtnSave.setOnClickListener(smartFragment);
        mBtnRotate = (ImageButton) rootView.findViewById(R.id.button_rotate);
        mBtnRotate.setOnClickListener(smartFragment);
        buttonMeasure = (ImageButton) rootView.findViewById(R.id.button_measure);
        buttonMeasure.setOnClickListener(smartFragment);
        mBtnQuit = (ImageButton) rootView.findViewById(R.id.button_quite);
        mBtnQuit.setOnClickListener(smartFragment);
        mCopyView = (ImageView) rootView.findViewById(R.id.copy_view);
        smartFragment.mEnhanceLayout = (LinearLayout) rootView.findViewById(R.id.enhance_layout);
        smartFragment.mEnhanceLayout.setOnClickListener(smartFragment);
        // Converts 20 sp to pixels with this display's metrics, for example 40 px at a scaled
        // density of 2.
        float textSize = (float)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                20.0f, this.getActivity().getResources().getDisplayMetrics());
        String wifiname;
        // The label shows an empty string when the manager, its current device or that device's
        // name is null.
        if (null != DeviceManager.getInstance(null) &&
                null != DeviceManager.getInstance(null).currentDevice &&
                null != DeviceManager.getInstance(null).currentDevice.wifiName)
            wifiname = DeviceManager.getInstance(null).currentDevice.wifiName;
        else
            wifiname = "";
        mBtnWifi = (ImageButton) rootView.findViewById(R.id.button_wifi);
        mBtnWifi.setOnClickListener(smartFragment);
        mWifiLabel = (VerticalTextView) rootView.findViewById(R.id.wifilabel);
        mWifiLabel.setTextColor("#6699ff");
        mWifiLabel.setTextSize(textSize);
        // No rotation and no x offset here, whereas the landscape layouts use ±90 and -200.
        mWifiLabel.setRotateAngle(0);
        mWifiLabel.setCoordinateX(0);
        mWifiLabel.setOnClickListener(smartFragment);
        mWifiLabel.setText(wifiname);

        // Called only after the shared fields point at this layout, so the button state applies to
        // the visible views.
        smartFragment.updateButtonState();

        // Lets the next onStart know a new view was built and still needs a viewer.
        viewReady = true;

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears this instance's references to the inflater, root view and parent after
        // destruction.
        inflater = null;
        rootView = null;
        smartFragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The portrait fragment writes 10001; the landscape fragments write 10002 and 10003.
        mainOrientationIndex = 10001;
        // Ensures that an onStart after a stop, with the view kept, does not reattach a viewer.
        viewReady = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing to attach unless onCreateView has run since the last onResume.
        if (!viewReady) return;

        // A cached source selects the general viewer; without one, the idle viewer is used.
        if (null != cachedSource) {
            GeneralViewer.getInstance().initViews(activity);
            BaseViewer.attach(imageArea, GeneralViewer.getInstance(), patientView);
            // The record update is deferred until the first layout pass, so the viewer has measured
            // sizes.
            GeneralViewer.getInstance().view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself on the first call, so the update runs exactly once for this
                    // attach.
                    GeneralViewer.getInstance().view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    GeneralViewer.getInstance().update(cachedSource.record);
                    // currentIndex is zero-based, so index 4 in a cineLoop of 10 passes 5 and 10.
                    BaseViewer.current.setCountText(currentIndex + 1, cineLoop.size());
                }
            });
        } else {
            // The idle viewer must be set up with the activity before it is attached.
            IdleViewer.getInstance().setup(activity);
            BaseViewer.attach(imageArea, IdleViewer.getInstance(), patientView);
        }
    }
}
