package com.mimero.smartkit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.mimero.smartkit.externalinterface.SmartSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.device.DeviceManager;
import app.device.StoredRecord;
import app.scan.orientation.Landscape270Fragment;
import app.scan.orientation.Landscape90Fragment;
import app.scan.orientation.PortraitFragment;
import app.scan.viewer.BaseViewer;
import app.scan.viewer.GeneralViewer;
import app.scan.viewer.IdleViewer;
import io.dcloud.uniplugin.BackPageActivity;
import io.dcloud.uniplugin.SmartActivity;
import io.dcloud.uniplugin.SmartBackActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartFragmentTest {

    @After
    public void tearDown() {
        // Screen state is held in statics, so each test must clear it or the next one sees this
        // test's screen.
        Screens.reset();
    }

    static SmartFragment fragment() {
        return (SmartFragment) SmartSetting.toSmartInterface;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void opensOnTheIdleViewWithTheClockAndTheEarNumber() {
        Screens.open(SmartActivity.class, "E-1042");
        IdleViewer idle = IdleViewer.getInstance();
        // The clock text is filled in later. Each settle moves the looper clock 100 ms, so this is
        // at most about 30 passes.
        long end = SystemClock.uptimeMillis() + 3000;
        while (idle.timeLabel.getText().length() == 0 && SystemClock.uptimeMillis() < end) {
            Screens.settle();
        }

        assertSame(idle, BaseViewer.current);
        // The clock reads as "yyyy-MM-dd HH:mm:ss".
        assertTrue(text(idle.timeLabel).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Gain:--", text(idle.gainLabel));
        assertEquals("Depth:--", text(idle.zoomLabel));
        assertEquals("0/0", text(idle.countLabel));
        assertEquals("ID: E-1042", text(SmartFragment.patientView));
        // The shared patient view is moved into whichever viewer is current.
        assertSame(idle.patientView, SmartFragment.patientView.getParent());
    }

    @Test
    public void aRecordShowsOnGeneralViewerWithItsGainDepthAndCount() {
        Screens.open(SmartBackActivity.class, "E-7");
        Screens.deliver(Screens.record(80, 1, 70));
        GeneralViewer viewer = GeneralViewer.getInstance();

        assertSame(viewer, BaseViewer.current);
        assertSame(viewer.view, SmartFragment.imageArea.getChildAt(0));
        assertEquals("Gain:80dB", text(viewer.gainLabel));
        // 512 samples × 0.2 mm = 102.4 mm, shown as whole millimetres.
        assertEquals("Depth:102mm", text(viewer.zoomLabel));
        assertEquals("1/1", text(viewer.countLabel));
        assertTrue(viewer.imageView.bitmap != null);

        // Each delivered record is added to the cine loop and the newest is shown, so the count
        // goes from 1/1 to 2/2.
        Screens.deliver(Screens.record(85, 1, 70));
        assertEquals("Gain:85dB", text(viewer.gainLabel));
        assertEquals("2/2", text(viewer.countLabel));
    }

    @Test
    public void liveAndFrozenFollowTheProbe() {
        Screens.open(SmartBackActivity.class, "E-7");
        Screens.deliver(Screens.record(80, 1, 70));
        DeviceManager dm = DeviceManager.getInstance(null);

        dm.notifyLive(true);
        Screens.settle();
        assertEquals("LIVE", text(BaseViewer.current.statusLabel));
        assertTrue(SmartFragment.mBtnFreeze.isSelected());
        // Measuring is only allowed on a frozen image.
        assertFalse(SmartFragment.buttonMeasure.isEnabled());

        dm.notifyLive(false);
        Screens.settle();
        assertEquals("FREEZE", text(BaseViewer.current.statusLabel));
        assertFalse(SmartFragment.mBtnFreeze.isSelected());
        assertTrue(SmartFragment.buttonMeasure.isEnabled());
    }

    @Test
    public void rotateShowsTheNextOrientationWithTheSameRecord() {
        SmartBackActivity activity = Screens.open(SmartBackActivity.class, "E-7");
        StoredRecord record = Screens.record(80, 1, 70);
        Screens.deliver(record);

        SmartFragment.mBtnRotate.performClick();
        Screens.settle();
        // Each press moves one orientation on: 10002, then 10003, then back to 10001.
        assertEquals(10002, SmartFragment.mainOrientationIndex);
        // assertSame, not equality: the orientation keeps the delivered record object itself.
        assertSame(record, Landscape90Fragment.cachedSource.record);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        GeneralViewer viewer = GeneralViewer.getInstance();
        assertSame(viewer.view, SmartFragment.imageArea.getChildAt(0));

        // The display turns after the request; the frozen record is drawn again at the landscape size.
        RuntimeEnvironment.setQualifiers("+land");
        Screens.controller.configurationChange();
        Screens.settle();
        assertTrue(viewer.imageView.bitmap != null);
        assertEquals("Gain:80dB", text(viewer.gainLabel));
        assertEquals("Depth:102mm", text(viewer.zoomLabel));
        assertEquals("FREEZE", text(viewer.statusLabel));

        SmartFragment.mBtnRotate.performClick();
        Screens.settle();
        assertEquals(10003, SmartFragment.mainOrientationIndex);
        assertSame(record, Landscape270Fragment.cachedSource.record);
        assertEquals("FREEZE", text(GeneralViewer.getInstance().statusLabel));

        SmartFragment.mBtnRotate.performClick();
        Screens.settle();
        assertEquals(10001, SmartFragment.mainOrientationIndex);
        assertSame(record, PortraitFragment.cachedSource.record);
        assertEquals("1/1", text(GeneralViewer.getInstance().countLabel));
    }

    @Test
    public void pagingMovesThroughTheCineLoopAndStopsAtItsEnds() {
        Screens.open(SmartBackActivity.class, "E-7");
        // Gains 80, 81 and 82 tell the three frames apart; the last one, 3/3, is shown.
        for (int level = 80; level < 83; level++) {
            Screens.deliver(Screens.record(level, 1, 70));
        }
        GeneralViewer viewer = GeneralViewer.getInstance();

        // Steps back one frame, to 2/3, which carries gain 81.
        viewer.handler.sendEmptyMessage(8194);
        Screens.settle();
        assertEquals("2/3", text(viewer.countLabel));
        assertEquals("Gain:81dB", text(viewer.gainLabel));

        viewer.handler.sendEmptyMessage(8194);
        // The second of these presses would go before the first frame; the count stays at 1/3.
        viewer.handler.sendEmptyMessage(8194);
        Screens.settle();
        assertEquals("1/3", text(viewer.countLabel));

        viewer.handler.sendEmptyMessage(8193);
        Screens.settle();
        assertEquals("2/3", text(viewer.countLabel));
        // The index is zero-based, so frame 2/3 is index 1.
        assertEquals(1, SmartFragment.currentIndex);
    }

    @Test
    public void quitFinishesTheScreen() {
        SmartActivity activity = Screens.open(SmartActivity.class, "E-7");
        SmartFragment.mBtnQuit.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitOnTheBackPageClearsTheFragment() {
        BackPageActivity activity = Screens.open(BackPageActivity.class, "E-7");
        Screens.deliver(Screens.record(80, 1, 70));
        DeviceManager dm = DeviceManager.getInstance(null);

        SmartFragment.mBtnQuit.performClick();
        assertTrue(activity.isFinishing());
        assertNull(dm.discoveryThread);
        assertFalse(dm.handlers.contains(GeneralViewer.getInstance().handler));
        assertTrue(SmartFragment.cineLoop.isEmpty());
        assertNull(BaseViewer.current);
        assertNull(SmartSetting.toSmartInterface);
    }

    @Test
    public void leavingTheBackPageByBackReleasesTheProbeForTheNextScreen() {
        Screens.open(BackPageActivity.class, "E-7");
        Screens.deliver(Screens.record(80, 1, 70));
        DeviceManager dm = DeviceManager.getInstance(null);

        // Plain lifecycle teardown, without the quit button, must still release discovery and
        // every handler.
        Screens.controller.pause().stop().destroy();
        assertNull(dm.discoveryThread);
        assertTrue(dm.handlers.isEmpty());
        // Only gets the record if the previous screen let go of the probe.
        Screens.open(SmartActivity.class, "E-8");
        Screens.deliver(Screens.record(80, 1, 70));
        assertSame(GeneralViewer.getInstance(), BaseViewer.current);
    }

    @Test
    public void clearDataFromTheHostRemovesTheMeasurement() {
        Screens.open(SmartBackActivity.class, "E-7");
        // Echoes at samples 70 and 320 lie 14 mm and 64 mm deep.
        Screens.deliver(Screens.record(80, 1, 70, 320));
        SmartFragment fragment = fragment();
        SmartFragment.buttonMeasure.performClick();
        assertEquals(View.VISIBLE, GeneralViewer.getInstance().loinView.getVisibility());

        SmartSetting.clearData();
        assertNull(fragment.measurement);
        assertEquals(View.INVISIBLE, GeneralViewer.getInstance().loinView.getVisibility());
    }
}
