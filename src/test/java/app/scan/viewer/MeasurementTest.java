package app.scan.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.mimero.smartkit.externalinterface.SmartCallback;
import com.mimero.smartkit.externalinterface.SmartSetting;
import com.mimero.smartkit.view.Screens;
import com.mimero.smartkit.view.SmartFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.text.DecimalFormat;

import app.device.SpectrogramRenderer;
import io.dcloud.uniplugin.SmartBackActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurementTest {
    /** Skin line 2 mm below the image top; fat 12 mm; loin 50 mm (the phantom below). */
    static final float FAT = 12f;
    static final float LOIN = 50f;

    static class Saved implements SmartCallback {
        Bitmap image;
        float backFat = -1;
        float loinDepth = -1;

        @Override
        public void onSaveImage(Bitmap img, float width, float height) {
            image = img;
            backFat = width;
            loinDepth = height;
        }

        @Override
        public void onQuitSmart() {
        }
    }

    @After
    public void tearDown() {
        // Screens state is cleared between tests.
        Screens.reset();
    }

    /** Opens a back-fat screen on a frozen phantom record and presses measure. */
    static USLoinViewAccess measureOnPhantom(Class<? extends android.app.Activity> screen) {
        Screens.open(screen, "E-7");
        // Sample index of the fascia: 2 mm of skin plus the fat, divided by mm per sample and
        // rounded.
        int fascia = Math.round((2 + FAT) / Screens.MM_PER_SAMPLE);
        // The loin's lower edge lies a further LOIN mm below the fascia.
        int loin = Math.round((2 + FAT + LOIN) / Screens.MM_PER_SAMPLE);
        Screens.deliver(Screens.record(80, 1, fascia, loin));
        // The last tap time is cleared so no earlier tap affects the measure click.
        GeneralViewer.getInstance().lastTapTime = 0;
        SmartFragment.buttonMeasure.performClick();
        return new USLoinViewAccess();
    }

    /** The overlay the measure button shows, with its measurement. */
    static class USLoinViewAccess {
        final View view = GeneralViewer.getInstance().loinView;
        final Measurement data = GeneralViewer.getInstance().loinView.loinData;
        /**
         * Event times start at 1000 and rise by 1, so successive touches are 1 ms apart.
         */
        long time = 1000;

        void touch(int action, float x, float y) {
            MotionEvent event = MotionEvent.obtain(0, time++, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static float mmPerPixel() {
        // Millimetres per view pixel; the checks below allow one pixel of error.
        return SpectrogramRenderer.getInstance("GENERAL_VIEW_DSCOR_PHONE_PORTRAIT").getScale();
    }

    @Test
    public void automaticBackFatAndLoinDepthMatchThePhantom() {
        USLoinViewAccess loin = measureOnPhantom(SmartBackActivity.class);

        assertEquals(View.VISIBLE, loin.view.getVisibility());
        assertEquals(FAT, loin.data.offset(), mmPerPixel());
        assertEquals(LOIN, loin.data.length(), mmPerPixel());
    }

    @Test
    public void draggingTheFasciaLineChangesTheBackFat() {
        USLoinViewAccess loin = measureOnPhantom(SmartBackActivity.class);
        float before = loin.data.offset();
        float y = loin.data.startPos;

        loin.touch(MotionEvent.ACTION_DOWN, 100, y);
        // A 25 px drag of the fascia line straight down.
        loin.touch(MotionEvent.ACTION_MOVE, 100, y + 25);
        loin.touch(MotionEvent.ACTION_UP, 100, y + 25);

        assertEquals(y + 25, loin.data.startPos, 0.01f);
        // 25 px adds 25 × mmPerPixel to the back fat, within 0.1 mm.
        assertEquals(before + 25 * mmPerPixel(), loin.data.offset(), 0.1f);
    }

    @Test
    public void aSidewaysSwipeCancelsBothValues() {
        USLoinViewAccess loin = measureOnPhantom(SmartBackActivity.class);
        Saved saved = new Saved();
        SmartSetting.registerSmartCallback(saved);

        loin.touch(MotionEvent.ACTION_DOWN, 20, 15);
        // 140 px sideways with only 5 px down counts as a swipe.
        loin.touch(MotionEvent.ACTION_MOVE, 160, 20);
        SmartFragment.mBtnSave.performClick();

        assertEquals(View.INVISIBLE, loin.view.getVisibility());
        // Cancelled values reach the callback as 0.
        assertEquals(0f, saved.backFat, 0f);
        assertEquals(0f, saved.loinDepth, 0f);
    }

    @Test
    public void aClosedSquareGivesItsArea() {
        measureOnPhantom(SmartBackActivity.class);
        // A second press switches to mode 5, the area outline.
        SmartFragment.buttonMeasure.performClick();
        USLoinViewAccess loin = new USLoinViewAccess();
        assertEquals(5, loin.data.measureMode);
        assertEquals(View.VISIBLE, loin.view.getVisibility());

        loin.touch(MotionEvent.ACTION_DOWN, 100, 100);
        loin.touch(MotionEvent.ACTION_MOVE, 220, 100);
        loin.touch(MotionEvent.ACTION_MOVE, 220, 220);
        loin.touch(MotionEvent.ACTION_MOVE, 100, 220);
        loin.touch(MotionEvent.ACTION_UP, 100, 220);
        // a second tap at once finishes the outline
        loin.touch(MotionEvent.ACTION_DOWN, 100, 220);

        assertTrue(loin.data.ready);
        // The sides are 120 px; mm² / 100 gives cm² to one decimal, so at 0.1 mm per px it reads
        // 1.4cm².
        float side = 120 * mmPerPixel();
        assertEquals(new DecimalFormat("##0.0").format(side * side / 100) + "cm\u00b2", loin.data.displayText);
    }

    @Test
    public void saveHandsTheCallbackTheShownImageAndTheValuesButNotTheAlbum() {
        USLoinViewAccess loin = measureOnPhantom(SmartBackActivity.class);
        Saved saved = new Saved();
        SmartSetting.registerSmartCallback(saved);
        ShadowContentResolver resolver = shadowOf(loin.view.getContext().getContentResolver());

        SmartFragment.mBtnSave.performClick();

        View shown = GeneralViewer.getInstance().view;
        assertEquals(shown.getWidth(), saved.image.getWidth());
        assertEquals(shown.getHeight(), saved.image.getHeight());
        // The saved image must be a bitmap other than the image view's own.
        assertNotEquals(GeneralViewer.getInstance().imageView.bitmap, saved.image);
        assertEquals(loin.data.offset(), saved.backFat, 0f);
        assertEquals(loin.data.length(), saved.loinDepth, 0f);
        // No insert through the content resolver, so nothing is written to the album.
        assertEquals(0, resolver.getInsertStatements().size());
    }
}
