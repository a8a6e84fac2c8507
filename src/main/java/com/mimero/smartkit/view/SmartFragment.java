package com.mimero.smartkit.view;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mimero.smartkit.R;
import com.mimero.smartkit.externalinterface.SmartCallback;
import com.mimero.smartkit.externalinterface.SmartSetting;
import com.mimero.wifiutil.MyWifiManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import app.device.CalibrationTable;
import app.device.DeviceManager;
import app.device.FrameState;
import app.device.MessageHandler;
import app.device.ProfileBase;
import app.device.SonarParams;
import app.device.StoredRecord;
import app.scan.orientation.ImageSource;
import app.scan.orientation.Landscape270Fragment;
import app.scan.orientation.Landscape90Fragment;
import app.scan.orientation.PortraitFragment;
import app.scan.viewer.BaseViewer;
import app.scan.viewer.EnhanceViewer;
import app.scan.viewer.GeneralViewer;
import app.scan.viewer.IdleViewer;
import app.scan.viewer.Measurement;
import app.smart.scan.bridge.SmartInterface;
import wifi.WifiAdapter;

/**
 * The measurement screen. It hosts one orientation fragment (portrait first), which binds the
 * static views below and sends every click here; it runs DeviceManager, shows the records the
 * probe sends, keeps them in cineLoop for paging while frozen, measures and saves.
 */
public class SmartFragment extends Fragment implements View.OnClickListener, SmartInterface {
    /**
     * The models DeviceManager.findDevice and findUsbDevice know, in their order.
     */
    public static final String[] SUPPORTED_MODELS = {
            "SV-1", "SV-1S", "SV-1A", "SV-1SA", "SV-2", "HD-1A", "SS-1", "SS-2", "SS-1A", "SS-1S", "SS-2S",
            "SS-3S", "SL-1", "SL-2", "SL-3", "SL-1S", "SL-2S", "SL-3S", "SL-2C", "SS-3C", "SL-3V", "SC-1S",
            "SC-2S", "SF-1", "SF-1A", "SF-1B", "SU-1", "SU-2", "SX-1", "SL-2T", "SL-3T", "KL-1", "KL-2",
            "KC-1", "SS-3T", "SL-2H", "SL-5C", "SX-1C", "SS-5C", "SS-5H", "KL-3C", "KL-4C", "KC-3C", "KC-1C",
            "KC-2C", "SL-3C", "SS-3H", "SX-2C", "SX-3C", "SX-4C", "SX-5C", "SX-1T", "SC-2C", "SS-3HS",
            "KC-3CS", "SX-1CS", "SX-2CS", "SX-1CT", "KW-1C", "PA-1C", "SA-1C", "SW-1C", "SX-8CT", "SL-5V",
            "DM-1L", "KX-1C", "KX-1CT", "US-1C", "UL-1C", "UX-1C", "SS-3SA", "SR-1C", "SX-4CS", "SX-2CT",
            "SS-1B", "SX-7C", "SX-7L", "UL-3C", "US-3C", "US-2C", "SS-5HS", "SL-5H", "UX-2C", "SX-5H", "UX-8C",
            "US-2T", "EQ-1", "SU-3", "SV-3", "HD-2", "SV-1E", "SU-3A", "PL-1C", "UL-1H", "EQ-2", "EQ-3",
            "SF-2", "UW-1C"
    };

    /**
     * Records kept for paging; the oldest is dropped past this count.
     */
    public static final int CINE_LENGTH = 100;

    // Bound by whichever orientation fragment inflated last.
    public static LinearLayout imageArea;
    public static ImageButton mBtnFreeze;
    public static USButton mBtnGainAdd;
    public static USButton mBtnGainMinus;
    public static ImageButton mBtnSave;
    public static ImageButton mBtnRotate;
    public static ImageButton buttonMeasure;
    public static ImageButton mBtnQuit;
    public static ImageView mCopyView;
    public static ImageButton mBtnWifi;
    public static VerticalTextView mWifiLabel;

    /**
     * 10001 portrait, 10002 landscape 90, 10003 landscape 270; set by the orientation fragments.
     */
    public static int mainOrientationIndex = 10001;
    /**
     * Shows the information the host set (e.g. the ear number); moved into each viewer.
     */
    public static View patientView;
    public static ArrayList<StoredRecord> cineLoop = new ArrayList<>();
    /**
     * Zero-based index of the shown record in cineLoop.
     */
    public static int currentIndex = 0;
    /**
     * Screen pixels per millimetre.
     */
    public static float oneMM;

    public static SmartCallback saveImageCallback;
    public static String information;
    public static boolean savedToAlbum;

    public LinearLayout mEnhanceLayout;
    public ScreenHandler handler;
    public Measurement measurement;
    public boolean live;
    /**
     * Shows records that carry enhancement data on EnhanceViewer.
     */
    public boolean enhanced;

    /**
     * The host sets this before or after the screen exists; save() and finishSmart() skip it while
     * it is null.
     */
    public static void putSaveImageCallback(SmartCallback callback) {
        saveImageCallback = callback;
    }

    public static void enableSavedToPhotosAlbum(boolean enable) {
        savedToAlbum = enable;
    }

    /**
     * Stores the host's information (JSON, e.g. {"ID":"123"}) and shows it as "key: value" lines.
     */
    public static void updateInfo(String info) {
        // Stored before the null checks, so info set before the screen exists is shown later by
        // onCreateView.
        information = info;
        // A null info leaves the text already shown unchanged.
        if (patientView == null || info == null) {
            return;
        }
        String text = "";
        try {
            JSONObject object = new JSONObject(info);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // For example, {"ID":"123"} gives "ID: 123". Each further key starts a new line,
                // in the order JSONObject.keys yields.
                text += (text.isEmpty() ? "" : "\n") + key + ": " + object.optString(key);
            }
        } catch (JSONException e) {
            // Text that is not a JSON object is shown as it stands.
            text = info;
        }
        ((TextView) patientView).setText(text);
    }

    /**
     * Index of the probe's model in SUPPORTED_MODELS (description "MODEL ..."), or -1.
     */
    public static int modelIndex(String description) {
        // A null description ends the loop at once and gives -1.
        for (int i = 0; description != null && i < SUPPORTED_MODELS.length; i++) {
            // The trailing space keeps "SL-2" from matching "SL-2C 1A2B3C".
            if (description.startsWith(SUPPORTED_MODELS[i] + " ")) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For example, a display of 400 pixels per inch in x gives 400 / 25.4 ≈ 15.7 pixels per
        // millimetre.
        oneMM = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, getResources().getDisplayMetrics());
        TextView info = new TextView(getActivity());
        info.setTextColor(Color.WHITE);
        // patientView must exist before updateInfo, which returns early while it is null.
        patientView = info;
        updateInfo(information);
        // Lets the host's clearData and finishSmart calls reach this screen; clear() unregisters
        // it.
        SmartSetting.setToSmartInterface(this);

        handler = new ScreenHandler();
        // Both viewers send their page requests (8193/8194) to this handler.
        GeneralViewer.getInstance().handler = handler;
        EnhanceViewer.getInstance2().handler = handler;
        DeviceManager dm = DeviceManager.getInstance(getActivity().getApplicationContext());
        dm.supportedModels = SUPPORTED_MODELS;
        // Not removed until clear(), so the handler keeps receiving DeviceManager's messages until
        // then.
        dm.handlers.add(handler);
        dm.setDiscoveryEnabled(true);

        View view = inflater.inflate(R.layout.smart_fragment, container, false);
        // After a recreation the system has restored the orientation fragment already.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.smart_container, new PortraitFragment()).commit();
        }
        return view;
    }

    /**
     * Receives DeviceManager's messages and GeneralViewer's page requests on the main thread.
     */
    public class ScreenHandler extends MessageHandler {
        @Override
        public void handleConfig(SonarParams config) {
            // An empty label when there is no config or it has no wifiName.
            mWifiLabel.setText(config != null && config.wifiName != null ? config.wifiName : "");
            // A null config means the device is gone: records, index and measurement are dropped,
            // and the idle viewer is shown.
            if (config == null) {
                clearData();
                cineLoop.clear();
                currentIndex = 0;
                IdleViewer.getInstance().setup(getActivity());
                BaseViewer.attach(imageArea, IdleViewer.getInstance(), patientView);
            }
            updateButtonState();
        }

        @Override
        public void handleSource(StoredRecord source) {
            // At the 101st record the oldest is removed, so cineLoop never holds more than
            // CINE_LENGTH.
            cineLoop.add(source);
            if (cineLoop.size() > CINE_LENGTH) {
                cineLoop.remove(0);
            }
            // A new record becomes the shown one even while paging back through older ones.
            currentIndex = cineLoop.size() - 1;
            show(source);
        }

        @Override
        public void setConnected(boolean connected) {
            // A lost link ends the live image.
            if (!connected) {
                setLive(false);
            }
            updateButtonState();
        }

        @Override
        public void setLive(boolean isLive) {
            live = isLive;
            if (live) {
                clearData();
            }
            // 1 shows the live state, 0 the frozen state.
            BaseViewer.current.setLiveState(live ? 1 : 0);
            updateButtonState();
        }

        @Override
        public void handleMessage(Message msg) {
            // 8193: the finger moved left (next record), 8194: right (previous record).
            if (msg.what == 8193 || msg.what == 8194) {
                page(msg.what == 8193 ? 1 : -1);
                return;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Shows a record on GeneralViewer (EnhanceViewer when enhanced and the record has enhancement
     * data), attaching it first if another viewer is shown; a viewer not laid out yet draws the
     * record after its first layout.
     */
    public void show(final StoredRecord record) {
        // The enhanced viewer is used only when the record is a FrameState whose state is a
        // CalibrationTable.
        final GeneralViewer viewer = enhanced && record instanceof FrameState && record.state instanceof CalibrationTable
                ? EnhanceViewer.getInstance2() : GeneralViewer.getInstance();
        // Attaches only on a change of viewer, so successive frames reuse the attached one.
        if (BaseViewer.current != viewer) {
            viewer.initViews(getActivity());
            BaseViewer.attach(imageArea, viewer, patientView);
            updateButtonState();
        }
        viewer.setLiveState(live ? 1 : 0);
        // Passes the one-based position, e.g. index 4 of 10 records passes 5 and 10.
        viewer.setCountText(currentIndex + 1, cineLoop.size());
        // A width of 0 means no layout yet; the listener removes itself, so it draws once.
        if (viewer.view.getWidth() > 0) {
            viewer.update(record);
        } else {
            viewer.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewer.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    viewer.update(record);
                }
            });
        }
    }

    /**
     * Moves through cineLoop by step records, dropping the measurement of the record left.
     */
    public void page(int step) {
        int index = currentIndex + step;
        // No wrap: stepping -1 at index 0 or past the last record does nothing.
        if (index < 0 || index >= cineLoop.size()) {
            return;
        }
        currentIndex = index;
        // Drops the old record's measurement so it is not drawn over the new one.
        clearData();
        show(cineLoop.get(index));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        DeviceManager dm = DeviceManager.getInstance(null);
        // Freeze and gain do nothing without a manager or a connection.
        ProfileBase connection = dm != null ? dm.connection : null;
        if (id == R.id.button_freeze) {
            if (connection != null) {
                connection.toggleLive();
            }
        } else if (id == R.id.button_gain_add) {
            if (connection != null) {
                connection.increaseLevel();
            }
        } else if (id == R.id.button_gain_minus) {
            if (connection != null) {
                connection.decreaseLevel();
            }
        } else if (id == R.id.button_save_image) {
            save();
        } else if (id == R.id.button_rotate) {
            rotate();
        } else if (id == R.id.button_measure) {
            measure();
        } else if (id == R.id.enhance_layout) {
            // Redraws the shown record, which may switch between GeneralViewer and EnhanceViewer.
            enhanced = !enhanced;
            if (!cineLoop.isEmpty()) {
                show(cineLoop.get(currentIndex));
            }
        } else if (id == R.id.button_quite) {
            // Only notifies the host; nothing is stopped or reset here.
            finishSmart();
        } else if (id == R.id.button_wifi || id == R.id.wifilabel) {
            showWifiList();
        }
    }

    /**
     * Enables the controls the state allows: freeze and gain with a connection, measure and save
     * on a frozen record.
     */
    public void updateButtonState() {
        // Returns while no orientation fragment has bound the views yet.
        if (mBtnFreeze == null) {
            return;
        }
        DeviceManager dm = DeviceManager.getInstance(null);
        boolean connected = dm != null && dm.connection != null;
        // Frozen needs at least one record; with an empty cineLoop, save and measure stay
        // disabled.
        boolean frozen = !live && !cineLoop.isEmpty();
        mBtnFreeze.setEnabled(connected);
        mBtnFreeze.setSelected(live);
        mBtnGainAdd.setEnabled(connected);
        mBtnGainMinus.setEnabled(connected);
        mBtnSave.setEnabled(frozen);
        buttonMeasure.setEnabled(frozen);
        buttonMeasure.setSelected(measurement != null);
    }

    /**
     * Each press moves on: line measurement (back fat, plus loin depth on back-fat screens), then
     * the loin area polygon, then none.
     */
    public void measure() {
        // Nothing to measure without a shown record.
        if (cineLoop.isEmpty()) {
            return;
        }
        int mode;
        // Mode cycle: none -> 4 (back fat) or 3 -> 5 -> none.
        if (measurement == null) {
            mode = SmartSetting.getMeasureType() == SmartSetting.MEASURE_BACK_FAT ? 4 : 3;
        } else if (measurement.measureMode != 5) {
            mode = 5;
        } else {
            mode = 0;
        }
        // This sets measurement to null, so the previous trace is gone before a new Measurement is
        // built.
        clearData();
        if (mode != 0) {
            measurement = new Measurement(cineLoop.get(currentIndex), mode);
            ((GeneralViewer) BaseViewer.current).showTrace(measurement);
        }
        updateButtonState();
    }

    /**
     * Draws the shown viewer with its overlay into a new bitmap (the renderer reuses its own) and
     * hands it with the measured values to the callback, and to the photo album when enabled.
     */
    public void save() {
        // Without a record there is nothing to save, and the callback is not called.
        if (cineLoop.isEmpty()) {
            return;
        }
        View shown = BaseViewer.current.view;
        // The bitmap takes the shown view's current size; a view with width or height 0 makes
        // createBitmap throw.
        Bitmap image = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(image));
        mCopyView.setImageBitmap(image);
        float backFat = 0;
        float loinDepth = 0;
        // Each value stays 0 unless its position has been set (greater than 0).
        if (measurement != null && measurement.startPos > 0) {
            backFat = measurement.offset();
        }
        if (measurement != null && measurement.endPos > 0) {
            loinDepth = measurement.length();
        }
        if (savedToAlbum) {
            // Titled "smart_" plus the current milliseconds, with the host's information as the
            // description.
            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), image,
                    "smart_" + System.currentTimeMillis(), information);
        }
        if (saveImageCallback != null) {
            saveImageCallback.onSaveImage(image, backFat, loinDepth);
        }
    }

    /**
     * Portrait -> landscape 90 -> landscape 270 -> portrait; the next fragment redraws the shown
     * record from its cachedSource.
     */
    public void rotate() {
        // Null when nothing is shown; the redraw below is then skipped.
        ImageSource source = cineLoop.isEmpty() ? null : new ImageSource(cineLoop.get(currentIndex));
        Fragment next;
        int orientation;
        if (mainOrientationIndex == 10001) {
            Landscape90Fragment.cachedSource = source;
            next = new Landscape90Fragment();
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (mainOrientationIndex == 10002) {
            Landscape270Fragment.cachedSource = source;
            next = new Landscape270Fragment();
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            PortraitFragment.cachedSource = source;
            next = new PortraitFragment();
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // A measurement does not carry over to the turned screen.
        clearData();
        getActivity().setRequestedOrientation(orientation);
        getChildFragmentManager().beginTransaction().replace(R.id.smart_container, next).commit();
        if (source != null) {
            // mainOrientationIndex still holds the old value here, so the expected next one is
            // 10001 -> 10002 -> 10003 -> 10001.
            redrawWhenTurned(mainOrientationIndex == 10003 ? 10001 : mainOrientationIndex + 1);
        }
    }

    /**
     * The next fragment draws the cached record at its first layout, which may come before the
     * display has turned. Once the display has the new orientation and the viewer is laid out for
     * it (wider than tall in landscape, as GeneralViewer.update needs), the shown record is drawn
     * again with its labels, count and live state.
     */
    public void redrawWhenTurned(final int orientationIndex) {
        // The listener stays registered across layouts until all the conditions below hold at
        // once.
        final View root = getView();
        final boolean portrait = orientationIndex == 10001;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View shown = BaseViewer.current != null ? BaseViewer.current.view : null;
                int displayed = root.getResources().getConfiguration().orientation;
                // The new fragment must have set its index and attached the viewer to its own
                // imageArea, and the configuration must match.
                if (mainOrientationIndex == orientationIndex && !cineLoop.isEmpty() && shown != null
                        && shown.getParent() == imageArea && (displayed == Configuration.ORIENTATION_PORTRAIT) == portrait
                        && (portrait || shown.getWidth() >= shown.getHeight())) {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    show(cineLoop.get(currentIndex));
                }
            }
        });
    }

    public void showWifiList() {
        MyWifiManager manager = MyWifiManager.getInstance(getActivity());
        manager.wifiManager.startScan();
        ListView list = new ListView(getActivity());
        list.setAdapter(WifiAdapter.getInstance(getActivity()));
        new AlertDialog.Builder(getActivity()).setTitle(R.string.wifi_title).setView(list).show();
    }

    /**
     * Drops the measurement and the traced outline and hides the overlay.
     */
    @Override
    public void clearData() {
        measurement = null;
        // These trace buffers are static and shared by the viewers, so they are reset here as
        // well.
        GeneralViewer.traceBuffer.reset();
        GeneralViewer.tracePoints.clear();
        // Only GeneralViewer and its kinds draw a trace; the idle viewer is left alone.
        if (BaseViewer.current instanceof GeneralViewer) {
            ((GeneralViewer) BaseViewer.current).showTrace(null);
        }
    }

    @Override
    public void finishSmart() {
        if (saveImageCallback != null) {
            saveImageCallback.onQuitSmart();
        }
    }

    /**
     * Stops discovery, the connection and the idle clock and resets the shared state, so a screen
     * can be opened again.
     */
    public void clear() {
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            dm.setDiscoveryEnabled(false);
            // From here on DeviceManager no longer sends to this handler; the next line drops
            // messages already queued.
            dm.handlers.remove(handler);
            if (dm.connection != null) {
                dm.connection.stop();
            }
            // Cleared so a screen opened later starts with no connection or device.
            dm.connection = null;
            dm.currentDevice = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        IdleViewer.getInstance().stopTimer();
        clearData();
        cineLoop.clear();
        currentIndex = 0;
        live = false;
        // Otherwise a later orientation fragment would draw a record from this session.
        PortraitFragment.cachedSource = null;
        Landscape90Fragment.cachedSource = null;
        Landscape270Fragment.cachedSource = null;
        BaseViewer.current = null;
        BaseViewer.container = null;
        // Matches the PortraitFragment that the next onCreateView adds.
        mainOrientationIndex = 10001;
        patientView = null;
        // Host calls no longer reach this closed screen.
        SmartSetting.setToSmartInterface(null);
    }
}
