/*
 * Draws a black header bar of a fixed pixel height, split horizontally into left, center and right
 * columns. The center column holds a title in the app's Panton_BlackCaps font, sized by
 * getScaleFactor. initiateContents runs once from the constructor and sets the title from the page
 * field. setState later replaces the title text with any string the caller passes.
 */
package com.fenreren.tmps.brick;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;

public class StateBrick extends FrameLayout {

    LinearLayout linearLayout, linearLayout_left, linearLayout_center, linearLayout_right;

    FrameLayout.LayoutParams fillBrickLayoutParams;

    TextView title;

    /**
     * Height of the bar in pixels, taken from the constructor and used as the fixed height of the
     * inner layout.
     */
    int height = 0;

    /**
     * Still 0 when initiateContents reads it, since nothing assigns it beforehand. The title
     * therefore comes from whichever PAGE_ constant equals 0, or stays empty if none does.
     */
    int page = 0;

    private int carImgId = -1, backgroundImgId = -1;

    private static final float TEXT_SIZE_BASE = 20f;

    TpmsApplication mApplication;

    public StateBrick(Context context, int Height) {
        super(context);
        mApplication = (TpmsApplication) context.getApplicationContext();
        this.height = Height;
        initiateContents();
    }

    private void initiateContents() {

        // Only the height is fixed; the width fills the parent.
        fillBrickLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

        Log.d("this.height", height + "");

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundColor(Color.BLACK);
        linearLayout.setLayoutParams(fillBrickLayoutParams);

        linearLayout_left = new LinearLayout(getContext());
        linearLayout_left.setGravity(Gravity.CENTER);

        linearLayout_center = new LinearLayout(getContext());
        linearLayout_center.setGravity(Gravity.CENTER);

        linearLayout_right = new LinearLayout(getContext());
        linearLayout_right.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams paramLeft = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // Left and right share these params, giving weights of 0.15, 0.7 and 0.15. A 1080-pixel
        // bar splits into about 162, 756 and 162 pixels.
        paramLeft.weight = 0.15f;

        LinearLayout.LayoutParams paramCenter = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        paramCenter.weight = 0.7f;

        int img_height = (int) (height * 0.4f);

        LinearLayout.LayoutParams paramDes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, img_height);

        title = new TextView(getContext());

        title.setTypeface(mApplication.Panton_BlackCaps);
        title.setTextColor(Color.WHITE);
        // For example, a factor of 1.0 gives 20 sp and a factor of 0.5 gives 10 sp.
        title.setTextSize(TEXT_SIZE_BASE * StateBrick.getScaleFactor(getContext(), true));
        switch (page) {
            case TpmsApplication.PAGE_MYCAR:
                title.setText(R.string.page_mycar);
                break;
            case TpmsApplication.PAGE_TPMS:
                title.setText(R.string.page_tpms);
                break;
            case TpmsApplication.PAGE_TIREPRESSURE:
                title.setText(R.string.page_tirepressure);
                break;
            case TpmsApplication.PAGE_SENSORLEARING:
                title.setText(R.string.page_sensorlearning);
                break;
            case TpmsApplication.PAGE_THEMESELECT:
                title.setText(R.string.page_themeselect);
                break;
            case TpmsApplication.PAGE_QANDA:
                title.setText(R.string.page_qanda);
                break;
            case TpmsApplication.PAGE_ABOUT:
                title.setText(R.string.page_about);
                break;
            case TpmsApplication.PAGE_SETTING:
                title.setText(R.string.page_setting);
                break;
            case TpmsApplication.PAGE_WHEEL_SETTING:
                // The wheel-settings page uses the same title string as the main settings page.
                title.setText(R.string.page_setting);
                break;
            default:
                break;
        }

        linearLayout_center.addView(title);

        linearLayout_left.setLayoutParams(paramLeft);
        linearLayout_center.setLayoutParams(paramCenter);
        // The same params object serves both side columns, so changing it later would resize both.
        linearLayout_right.setLayoutParams(paramLeft);

        linearLayout.addView(linearLayout_left);
        linearLayout.addView(linearLayout_center);
        linearLayout.addView(linearLayout_right);

        this.addView(linearLayout);
    }

    /**
     * Shorter screen side divided by 1440, and with the fix also multiplied by 4 / density. For
     * example, 1080 px at density 3 gives 0.75 × 1.333 = 1.0. Both inputs are written to the debug
     * log on every call.
     */
    public static final float getScaleFactor(Context context, boolean fixForSmallDevices) {
        float height;
        if(context.getResources().getDisplayMetrics().heightPixels < context.getResources().getDisplayMetrics().widthPixels)
            height = context.getResources().getDisplayMetrics().heightPixels;
        else
            height = context.getResources().getDisplayMetrics().widthPixels;

        Log.d("TEST", "height = " + height);
        Log.d("TEST", "density = " + context.getResources().getDisplayMetrics().density);

        float scaleFactor;
        if (fixForSmallDevices)
            scaleFactor = (height / 1440) * (4 / context.getResources().getDisplayMetrics().density);
        else
            scaleFactor = height / 1440;

        return scaleFactor;
    }

    public void setState(String state) {
        // Overwrites whatever title initiateContents chose, including the page string.
        title.setText(state);
    }
}
