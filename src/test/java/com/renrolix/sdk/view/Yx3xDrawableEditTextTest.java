/*
 * Robolectric tests of Yx3xDrawableEditText, built from an attribute set that names a default and
 * an active drawable for each side and laid out next to a plain EditText, driven by focus changes
 * and simulated taps. Icon state is read by sampling pixel (1, 1) of the current left or right
 * compound drawable and comparing it with the same pixel of the two resource drawables, so those
 * two resources must differ at that pixel. The listeners append to the clicks list, and tests
 * compare its exact contents and order.
 */
package com.renrolix.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenrotix.qyj.xwyx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Yx3xDrawableEditTextTest {
    private Activity activity;
    private Yx3xDrawableEditText view;
    private EditText other;
    private int defaultColor;
    private int activeColor;
    private final List<String> clicks = new ArrayList<String>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the view gets a window
        // in which it can hold focus.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The tests below rely on the left pair switching with focus and the right pair switching
        // with taps.
        view = new Yx3xDrawableEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.DLOnFocusEven, "true")
                .addAttribute(R.attr.DLImgDefaultId, "@drawable/icon_default")
                .addAttribute(R.attr.DLImgOnFocusId, "@drawable/icon_active")
                .addAttribute(R.attr.DROnClickEven, "true")
                .addAttribute(R.attr.DRImgDefaultId, "@drawable/icon_default")
                .addAttribute(R.attr.DRImgOnClickId, "@drawable/icon_active")
                .build());
        // Gives both sides a BitmapDrawable before any state change, so left() and right() can
        // sample them from the first assertion.
        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_default, 0, R.drawable.icon_default, 0);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(view);
        // A second focusable view, so a test can move focus off the view under test.
        layout.addView(other = new EditText(activity));
        activity.setContentView(layout);
        // Fixes the width at 600 px, so in tap() x 5 lands on the left icon, x 590 on the right
        // icon and x 300 on the text between them.
        view.layout(0, 0, 600, 100);
        defaultColor = color(activity.getDrawable(R.drawable.icon_default));
        activeColor = color(activity.getDrawable(R.drawable.icon_active));
    }

    private static int color(Drawable drawable) {
        // Works only for bitmap resources at least 2 by 2 pixels; any other drawable type fails
        // the cast with ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1);
    }

    private int left() {
        // getCompoundDrawables returns left, top, right, bottom, so index 0 is the left icon and
        // index 2 the right.
        return color(view.getCompoundDrawables()[0]);
    }

    private int right() {
        return color(view.getCompoundDrawables()[2]);
    }

    private void tap(float x) {
        // A down and an up at the same point, 10 ms apart, at y 50, halfway down the 100 px
        // height.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 50, 0));
    }

    private void listen() {
        // Each side has two registered listeners, its own and the shared DrawableClickListener;
        // the expected lists show the per-side one firing first.
        view.setOnDrawableLeftListener(v -> clicks.add("left"));
        view.setOnDrawableRightListener(v -> clicks.add("right"));
        view.setOnDrawableClickListener(new Yx3xDrawableEditText.DrawableClickListener() {
            @Override
            public void onLeftClick(View v) {
                clicks.add("drawable left");
            }

            @Override
            public void onRightClick(View v) {
                clicks.add("drawable right");
            }
        });
    }

    @Test
    public void xmlAttributesAndNameSettersTakeEffect() {
        // The @drawable references in the attribute set come back as resource ids.
        assertEquals(R.drawable.icon_default, view.getDLImgDefaultId());
        assertEquals(R.drawable.icon_active, view.getDLImgOnFocusId());
        assertEquals(R.drawable.icon_default, view.getDRImgDefaultId());
        assertEquals(R.drawable.icon_active, view.getDRImgOnClickId());

        Yx3xDrawableEditText coded = new Yx3xDrawableEditText(activity);
        // Setters take resource names, and a name with no matching drawable leaves the id at -1,
        // as checked below.
        coded.setDLDrawableImgName("icon_active", "no_such_icon");
        coded.setDRDrawableImgName("icon_default", "icon_active");
        assertEquals(R.drawable.icon_active, coded.getDLImgDefaultId());
        assertEquals(-1, coded.getDLImgOnFocusId());
        assertEquals(R.drawable.icon_default, coded.getDRImgDefaultId());
        assertEquals(R.drawable.icon_active, coded.getDRImgOnClickId());
    }

    @Test
    public void focusSwapsLeftIconAndBack() {
        assertTrue(view.requestFocus());
        assertEquals(activeColor, left());
        other.requestFocus();
        assertEquals(defaultColor, left());
    }

    @Test
    public void rightIconTapFlipsItAndCallsBothListeners() {
        listen();
        // A tap at x 590 switches the right icon to active and fires "right", then "drawable
        // right".
        tap(590);
        assertEquals(activeColor, right());
        assertEquals(List.of("right", "drawable right"), clicks);
        // A second tap switches it back; the left icon stays default because a right-icon tap does
        // not focus the view.
        tap(590);
        assertEquals(defaultColor, right());
        assertEquals(defaultColor, left());
    }

    @Test
    public void leftIconTapCallsItsListeners() {
        listen();
        tap(5);
        assertEquals(List.of("left", "drawable left"), clicks);
        assertEquals(defaultColor, right());
        // Keeps the 600 px width but moves the left edge to 100; a tap at x 60 is then expected to
        // fire no listener.
        view.layout(100, 0, 700, 100);
        tap(60);
        assertEquals(List.of("left", "drawable left"), clicks);
    }

    @Test
    public void tapElsewhereReachesEditText() {
        listen();
        tap(590);
        // A tap on the right icon leaves the view unfocused.
        assertFalse(view.hasFocus());
        // A tap on the text area reaches the normal EditText handling, which gives focus and fires
        // no drawable listener.
        tap(300);
        assertEquals(List.of("right", "drawable right"), clicks);
        assertTrue(view.hasFocus());

        // A press on the right icon that a parent cancels fires nothing later.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 590, 50, 0));
        // After a cancelled press, the taps at 300 and 5 add only the left pair, so the cancelled
        // down on the right icon is not acted on by a later up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 590, 50, 0));
        tap(300);
        tap(5);
        assertEquals(List.of("right", "drawable right", "left", "drawable left"), clicks);
    }
}
