/*
 * Shows one sensor as a tile: a column with pressure and its unit, temperature and a battery icon,
 * drawn over a frame whose background and corner text mark the position and the alarm state. The
 * constructor fixes the position key pos2 and the column width, then builds every view once with
 * placeholders. setTpmsSensorData rewrites those same views from a record, converting pressure to
 * the application's unit and checking pressure, temperature and battery against the application's
 * limits. Out-of-range values show red or as the empty icon, go to mApplication.warning and start
 * blink runnables on a shared Handler, one flag per alarm; detaching clears the handler and
 * cancels any timer.
 */
package com.fenreren.tmps.brick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorData;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The tile fills its parent both ways, while the reading column inside is a fixed width taken from
 * the screen width given to the three-argument constructor.
 */
public class PressureBrick extends FrameLayout {

    /**
     * Numeric battery levels kept beside the BATTERY_UNIT enum; setTpmsSensorData itself matches
     * the record's batterystatus as the strings "0" to "3", not these ints.
     */
    public static final int BATTERY_HIGH = 4;
    public static final int BATTERY_MEDIUM = 3;
    public static final int BATTERY_LOW = 2;
    public static final int BATTERY_NORMAL = 1;

    /**
     * Full-size overlay under the reading column; its background depends on pos2 and it holds the
     * state text. setTpmsSensorData shows it only while tpmsstatus is "2" or "3".
     */
    FrameLayout frame_state; 
    View line;
    View line2;
    LinearLayout linearLayout_null_up;
    LinearLayout linearLayout_null_down;
    LinearLayout linearLayout_pressure;
    LinearLayout linearLayout_temp;
    LinearLayout linearLayout_battery;
    /**
     * Vertical column holding, top to bottom, a spacer, the pressure, temperature and battery
     * blocks and a second spacer; runnable_all blinks it as a whole.
     */
    LinearLayout linearLayout;
    TextView temp_title;
    TextView battery_title;
    TextView pressure_unit;
    TextView pressure;
    TextView temp;
    ImageView battery;
    TextView state;
    /**
     * Latest record passed to setTpmsSensorData; null until then, so the views built by
     * initiateContents start with the placeholder text and no battery image.
     */
    TpmsSensorData tpmsSensorData;
    TpmsApplication mApplication;
    String pressure_text;
    String temp_text;
    FrameLayout.LayoutParams fillBrickLayoutParams;

    /**
     * Width in pixels of the reading column; it stays 0 when the one-argument constructor is used.
     */
    int brick_width;
    /**
     * Base text sizes before scaling: 22 for the pressure and temperature values, 10 for the unit
     * label and the two titles, 15 for the state text. Each is multiplied by
     * getScaleFactor(context, true) and passed to setTextSize, which reads it as sp.
     */
    private static final float TEXT_SIZE_BASE = 22;
    private static final float TEXT_SIZE_BASE_UNIT = 10;
    private static final float TEXT_SIZE_INFO = 15;
    /**
     * Position key, compared with TpmsApplication.RF, RB, LB, LF and ST to choose gravity,
     * margins, colours, drawables and which limit applies; setTpmsSensorData overwrites it from
     * the record.
     */
    public String pos2;

    private Context context;

    public PressureBrick(Context context) {
        super(context);
        // The application context must be a TpmsApplication or this cast throws
        // ClassCastException; fonts, units, limits and the warning sink all come from it.
        mApplication = (TpmsApplication) context.getApplicationContext();
        this.context = context;
        initiateContents();
    }

    public PressureBrick(Context context, String pos2, int screen_width) {
        super(context);
        mApplication = (TpmsApplication) context.getApplicationContext();
        this.context = context;
        this.pos2 = pos2;

        // A quarter of the screen width: with screen_width 1080 the column is (1080 / 2) * 0.5 =
        // 270 px wide.
        brick_width = (int)((screen_width/2f) * 0.5f);
        // pos2 must be set before this call, because initiateContents switches on it several
        // times.
        initiateContents();
    }

    private void initiateContents() {

        // The tile fills its parent; the same params object is later given to frame_state, so the
        // overlay covers the whole tile too.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);

        // The column is brick_width wide and full height. The switch pushes it right for RF and RB
        // and left for LB and LF, with a quarter-width margin on that side: brick_width 270 gives
        // (int) 67.5 = 67 px. ST is only centred.
        fillBrickLayoutParams = new FrameLayout.LayoutParams(brick_width, ViewGroup.LayoutParams.MATCH_PARENT);

        switch (pos2) {
            case TpmsApplication.RF:
                fillBrickLayoutParams.setMargins(0, 0, (int) (brick_width/4f), 0);
                fillBrickLayoutParams.gravity = Gravity.RIGHT;
                break;
            case TpmsApplication.RB:
                fillBrickLayoutParams.setMargins(0, 0, (int) (brick_width/4f), 0);
                fillBrickLayoutParams.gravity = Gravity.RIGHT;
                break;
            case TpmsApplication.LB:
                fillBrickLayoutParams.setMargins((int) (brick_width/4f), 0, 0, 0);
                fillBrickLayoutParams.gravity = Gravity.LEFT;
                break;
            case TpmsApplication.LF:
                fillBrickLayoutParams.setMargins((int) (brick_width/4f), 0, 0, 0);
                fillBrickLayoutParams.gravity = Gravity.LEFT;
                break;
            case TpmsApplication.ST:
                fillBrickLayoutParams.gravity = Gravity.CENTER;
                break;
            default:
                break;
        }

        LayoutParams line_params = new LayoutParams(brick_width, 5);
        line_params.gravity = Gravity.CENTER;

        // Shared wrap-content, centred params for every text and title inside the three info
        // blocks.
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;

        // Params for the state text; the switch puts it in the frame corner that matches the
        // position, or at top centre for ST.
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        switch (pos2) {
            case TpmsApplication.RF:
                lp3.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case TpmsApplication.RB:
                lp3.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case TpmsApplication.LB:
                lp3.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case TpmsApplication.LF:
                lp3.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case TpmsApplication.ST:
                lp3.gravity = Gravity.CENTER | Gravity.TOP;
                break;
            default:
                break;
        }

        line =  new View(getContext());
        line.setBackgroundColor(Color.GREEN);

        line2 = new View(getContext());
        line2.setBackgroundColor(Color.GREEN);

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(fillBrickLayoutParams);

        linearLayout_pressure = new LinearLayout(getContext());
        linearLayout_pressure.setGravity(Gravity.CENTER);
        linearLayout_pressure.setOrientation(LinearLayout.VERTICAL);
        pressure = new TextView(getContext());
        // Value text uses the larger base size; ST draws all its text white and uses the _white
        // drawables, every other position black.
        pressure.setTextSize(TEXT_SIZE_BASE * getScaleFactor(getContext(),true));
        pressure.setLayoutParams(lp2);
        if(pos2.equals(TpmsApplication.ST)) {
            pressure.setTextColor(Color.WHITE);
        }else{
            pressure.setTextColor(Color.BLACK);
        }
        pressure.setTypeface(mApplication.Panton_BlackCaps);
        // At construction no record has been set yet, so this shows the placeholder until
        // setTpmsSensorData supplies a value.
        if(tpmsSensorData!=null) {
            pressure.setText(tpmsSensorData.pressure);
        }else {
            pressure.setText("一一");
        }
        linearLayout_pressure.addView(pressure);

        pressure_unit = new TextView(getContext());
        pressure_unit.setTextSize(TEXT_SIZE_BASE_UNIT * getScaleFactor(getContext(),true));
        pressure_unit.setLayoutParams(lp2);
        if(pos2.equals(TpmsApplication.ST)) {
            pressure_unit.setTextColor(Color.WHITE);
        }else{
            pressure_unit.setTextColor(Color.BLACK);
        }
        pressure_unit.setTypeface(mApplication.Panton_LightCaps);

        // pressure unit: 1 = PSI, 2 = KPA, 3 = BAR
        switch (mApplication.pressunit) {
            case 1:
                pressure_unit.setText("PSI");
                break;
            case 2:
                pressure_unit.setText("KPA");
                break;
            case 3:
                pressure_unit.setText("BAR");
                break;
            // Any unknown unit code falls back to the PSI label.
            default:
                pressure_unit.setText("PSI");
                break;
        }


        linearLayout_pressure.addView(pressure_unit);

        linearLayout_temp = new LinearLayout(getContext());
        linearLayout_temp.setGravity(Gravity.CENTER);
        linearLayout_temp.setOrientation(LinearLayout.VERTICAL);

        temp_title = new TextView(getContext());
        temp_title.setTextSize(TEXT_SIZE_BASE_UNIT * getScaleFactor(getContext(),true));
        temp_title.setLayoutParams(lp2);
        if(pos2.equals(TpmsApplication.ST)) {
            temp_title.setTextColor(Color.WHITE);
        }else{
            temp_title.setTextColor(Color.BLACK);
        }
        temp_title.setTypeface(mApplication.Panton_LightCaps);
        temp_title.setText("TEMP");
        linearLayout_temp.addView(temp_title);

        temp = new TextView(getContext());
        temp.setTextSize(TEXT_SIZE_BASE * getScaleFactor(getContext(),true));
        temp.setLayoutParams(lp2);
        if(pos2.equals(TpmsApplication.ST)) {
            temp.setTextColor(Color.WHITE);
        }else{
            temp.setTextColor(Color.BLACK);
        }
        temp.setTypeface(mApplication.Panton_BlackCaps);
        if(tpmsSensorData!=null) {
            // temperature unit: 1 = Celsius, 2 = Fahrenheit
            switch (mApplication.tempunit) {
                case 1:
                    temp.setText(tpmsSensorData.temperature + "℃");
                    break;
                case 2:
                    temp.setText(tpmsSensorData.temperature + "℉");
                    break;
                // Unknown temperature unit codes use the Celsius symbol.
                default:
                    temp.setText(tpmsSensorData.temperature + "℃");
                    break;
            }
        }else{
            temp.setText("一一");
        }
        linearLayout_temp.addView(temp);

        linearLayout_battery = new LinearLayout(getContext());
        linearLayout_battery.setGravity(Gravity.CENTER);
        linearLayout_battery.setOrientation(LinearLayout.VERTICAL);

        battery_title = new TextView(getContext());
        battery_title.setTextSize(TEXT_SIZE_BASE_UNIT * getScaleFactor(getContext(),true));
        battery_title.setLayoutParams(lp2);
        if(pos2.equals(TpmsApplication.ST)) {
            battery_title.setTextColor(Color.WHITE);
        }else{
            battery_title.setTextColor(Color.BLACK);
        }
        battery_title.setTypeface(mApplication.Panton_LightCaps);
        battery_title.setText("BATTERY");
        linearLayout_battery.addView(battery_title);

        battery = new ImageView(getContext());
        // Without a record no image is set, so the battery block shows only its title at first.
        if(tpmsSensorData!=null) {
            // Status "0" maps to the fullest icon battery_3 and "3" to battery_0; any other string
            // also shows battery_3.
            switch (tpmsSensorData.batterystatus) {
                case "0":
                    if(pos2.equals(TpmsApplication.ST)) {
                        battery.setImageResource(R.drawable.battery_3_white);
                    }else{
                        battery.setImageResource(R.drawable.battery_3);
                    }
                    break;
                case "1":
                    if(pos2.equals(TpmsApplication.ST)) {
                        battery.setImageResource(R.drawable.battery_2_white);
                    }else{
                        battery.setImageResource(R.drawable.battery_2);
                    }
                    break;
                case "2":
                    if(pos2.equals(TpmsApplication.ST)) {
                        battery.setImageResource(R.drawable.battery_1_white);
                    }else{
                        battery.setImageResource(R.drawable.battery_1);
                    }

                    break;
                case "3":
                    if(pos2.equals(TpmsApplication.ST)) {
                        battery.setImageResource(R.drawable.battery_0_white);
                    }else {
                        battery.setImageResource(R.drawable.battery_0);
                    }
                    break;
                default:
                    if(pos2.equals(TpmsApplication.ST)) {
                        battery.setImageResource(R.drawable.battery_3_white);
                    }else {
                        battery.setImageResource(R.drawable.battery_3);
                    }
                    break;
            }
        }
        linearLayout_battery.addView(battery);

        // Heights come from weights, not sizes: each info block gets 0.3 and each spacer 0.1, out
        // of 1.1 in total. On a 550 px tall column each block gets 150 px and each spacer 50 px.
        LinearLayout.LayoutParams childParam1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        childParam1.weight = 0.3f;
        childParam1.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams childParam2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        childParam2.weight = 0.1f;

        linearLayout_null_up = new LinearLayout(getContext());
        linearLayout_null_down = new LinearLayout(getContext());
        linearLayout_null_up.setLayoutParams(childParam2);
        linearLayout_pressure.setLayoutParams(childParam1);
        linearLayout_temp.setLayoutParams(childParam1);
        linearLayout_battery.setLayoutParams(childParam1);
        linearLayout_null_down.setLayoutParams(childParam2);

        linearLayout.addView(linearLayout_null_up);
        linearLayout.addView(linearLayout_pressure);
        linearLayout.addView(linearLayout_temp);
        linearLayout.addView(linearLayout_battery);
        linearLayout.addView(linearLayout_null_down);

        // Each of the four side positions gets its own warning drawable as overlay background; ST
        // gets a transparent colour instead.
        frame_state = new FrameLayout(getContext());
        switch (pos2) {
            case TpmsApplication.RF:
                frame_state.setBackgroundResource(R.drawable.warning_12);
                break;
            case TpmsApplication.RB:
                frame_state.setBackgroundResource(R.drawable.warning_34);
                break;
            case TpmsApplication.LB:
                frame_state.setBackgroundResource(R.drawable.warning_67);
                break;
            case TpmsApplication.LF:
                frame_state.setBackgroundResource(R.drawable.warning_89);
                break;
            case TpmsApplication.ST:
                frame_state.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                break;
        }
        // pos2 must match one of the five cases above so that getBackground() has a drawable to
        // make fully opaque.
        frame_state.getBackground().setAlpha(255);

        frame_state.setLayoutParams(lp);
        frame_state.setVisibility(View.VISIBLE);
        state = new TextView(getContext());
        if(pos2.equals(TpmsApplication.ST)) {
            state.setTextColor(Color.WHITE);
        }else{
            state.setTextColor(Color.BLACK);
        }
        state.setTypeface(mApplication.Panton_BlackCaps);
        state.setLayoutParams(lp3);
        state.setTextSize(TEXT_SIZE_INFO * getScaleFactor(getContext(),true));
        frame_state.addView(state);
        // frame_state is added before linearLayout, so the reading column is drawn on top of the
        // overlay and its state text.
        addView(frame_state);

        addView(linearLayout);

    }

    /**
     * Each flag is true while its blink runnable is posted. Checking it before postDelayed keeps a
     * runnable from being queued twice, which would double its toggle rate; clearing it always
     * goes with removeCallbacks.
     */
    private boolean flag_warning_all = false;
    private boolean flag_warning_pressure = false;
    private boolean flag_warning_temp = false;
    private boolean flag_warning_battery = false;

    /**
     * Applies one record to the existing views and returns this. tpmsstatus and batterystatus must
     * be non-null; pressure must parse as a float, and as an int for unit 2; temperature must
     * parse as an int, or a NumberFormatException ends the update part-way.
     */
    public PressureBrick setTpmsSensorData (TpmsSensorData tpmsSensorData) {
        // pos2 comes from the record, so colours and limits follow the record's position, while
        // margins, gravity and the overlay drawable fixed at construction stay as they were.
        this.pos2 = tpmsSensorData.pos2;
        this.tpmsSensorData = tpmsSensorData;
        int pressunit = mApplication.pressunit;
        int tempunit = mApplication.tempunit;

        // Limits as set on the application: frontset applies to RF, LF and unknown keys, backset
        // to RB and LB, spareset to ST, and tempset to the temperature.
        int frontset = mApplication.frontset;
        int backset = mApplication.backset;
        int tempset = mApplication.tempset;
        int spareset = mApplication.spareset;
        int sensorcount = mApplication.sensorcount;

        // Statuses "2" and "3" are whole-sensor alarms: the overlay shows its message, the entire
        // column blinks and warning(pos2, 2) or warning(pos2, 3) is sent on every update while the
        // status lasts.
        if(this.tpmsSensorData.tpmsstatus.equals("2")) {
            frame_state.setVisibility(View.VISIBLE);
            if(!flag_warning_all) {
                flag_warning_all = true;
                // Only the first alarm update posts runnable_all; later ones see the flag set and
                // leave the running chain alone.
                handler.postDelayed(runnable_all, 100);
            }

            mApplication.warning(pos2, 2);

            state.setText(getResources().getString(R.string.pressure_state1));
        }else if(this.tpmsSensorData.tpmsstatus.equals("3")) {
            frame_state.setVisibility(View.VISIBLE);
            if(!flag_warning_all) {
                flag_warning_all = true;
                handler.postDelayed(runnable_all, 100);
            }

            mApplication.warning(pos2, 3);

            state.setText(getResources().getString(R.string.pressure_state2));
        }else {
            frame_state.setVisibility(View.INVISIBLE);
            if(flag_warning_all) {
                flag_warning_all = false;
                handler.removeCallbacks(runnable_all);
                linearLayout.setAlpha(255);

                mApplication.warning(pos2, 0);
            }
        }

        // pressure_temp starts as the raw reading and is rewritten into the display unit; for unit
        // 3 the limits are divided the same way so the range check compares like with like.
        String pressure_temp = tpmsSensorData.pressure;
        float real_frontset = 0;
        float real_backset = 0;
        float real_spareset = 0;

        switch (mApplication.pressunit) {
            case 1:
                real_frontset = frontset;
                real_backset = backset;
                real_spareset = spareset;
                break;
            case 2:
                // KPA text is raw * 3 - 100, floored at 0: raw 80 gives 140, raw 30 gives -10 and
                // so 0. The limits are used as set. The reading must be an integer string here or
                // parseInt throws.
                pressure_temp = String.valueOf((Integer.parseInt(pressure_temp)*3 - 100) > 0 ? (Integer.parseInt(pressure_temp)*3 - 100) : 0);
                real_frontset = frontset;
                real_backset = backset;
                real_spareset = spareset;
                break;
            case 3:
                // BAR divides the raw value by 10, and so do the limits: raw 35 shows "3.5" and
                // frontset 32 becomes 3.2.
                pressure_temp = String.valueOf(Float.parseFloat(pressure_temp)/10.0f);
                real_frontset = (float)frontset/10;
                real_backset = (float)backset/10;
                real_spareset = (float)spareset/10;
                break;
            // Any other unit code leaves the raw text and all three limits at 0.
            default:
                break;
        }

        pressure.setText(pressure_temp);

        // pressure outside 70%..130% of the configured value is shown as a warning
        switch (pos2) {
            // RF and LF use frontset. Example in PSI with frontset 32: the accepted range is 22.4
            // to 41.6, so 20 turns red and 35 stays black.
            case TpmsApplication.RF:
            case TpmsApplication.LF:
                if(Float.parseFloat(pressure_temp) > 1.3f * real_frontset || Float.parseFloat(pressure_temp) < 0.7f * real_frontset) {
                    pressure.setTextColor(Color.RED);

                    // The pressure block blinks only when tpmsstatus is "0"; during a whole-sensor
                    // alarm runnable_all is already blinking the column.
                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(!flag_warning_pressure) {
                            flag_warning_pressure = true;
                            handler.postDelayed(runnable_pressure, 100);
                        }
                    }

                    // Level 1 is sent on every out-of-range update, whatever the status, even when
                    // no blink is started.
                    mApplication.warning(pos2, 1);

                } else {
                    pressure.setTextColor(Color.BLACK);

                    // Back in range, the blink stops and level 0 is sent once, only on the update
                    // that clears the flag.
                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(flag_warning_pressure) {
                            flag_warning_pressure = false;
                            handler.removeCallbacks(runnable_pressure);
                            linearLayout_pressure.setAlpha(255);
                            mApplication.warning(pos2, 0);
                        }
                    }
                }
                break;
            // RB and LB follow the same steps against backset.
            case TpmsApplication.RB:
            case TpmsApplication.LB:
                if(Float.parseFloat(pressure_temp) > 1.3f * real_backset || Float.parseFloat(pressure_temp) < 0.7f * real_backset) {
                    pressure.setTextColor(Color.RED);

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(!flag_warning_pressure) {
                            flag_warning_pressure = true;
                            handler.postDelayed(runnable_pressure, 100);
                        }
                    }

                    mApplication.warning(pos2, 1);

                } else {
                    pressure.setTextColor(Color.BLACK);

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(flag_warning_pressure) {
                            flag_warning_pressure = false;
                            handler.removeCallbacks(runnable_pressure);
                            linearLayout_pressure.setAlpha(255);
                            mApplication.warning(pos2, 0);
                        }
                    }
                }
                break;
            // A pos2 matching none of the named keys is checked against frontset; where default
            // sits among the cases does not change which label matches.
            default:
                if(Float.parseFloat(pressure_temp) > 1.3f * real_frontset || Float.parseFloat(pressure_temp) < 0.7f * real_frontset) {
                    pressure.setTextColor(Color.RED);


                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(!flag_warning_pressure) {
                            flag_warning_pressure = true;
                            handler.postDelayed(runnable_pressure, 100);
                        }
                    }

                    mApplication.warning(pos2, 1);

                } else {

                    pressure.setTextColor(Color.BLACK);

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(flag_warning_pressure) {
                            flag_warning_pressure = false;
                            handler.removeCallbacks(runnable_pressure);
                            linearLayout_pressure.setAlpha(255);
                            mApplication.warning(pos2, 0);
                        }
                    }
                }
                break;
            // ST checks spareset and keeps white as its normal colour to match its other text.
            case TpmsApplication.ST:
                if(Float.parseFloat(pressure_temp) > 1.3f * real_spareset || Float.parseFloat(pressure_temp) < 0.7f * real_spareset) {
                    pressure.setTextColor(Color.RED);

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(!flag_warning_pressure) {
                            flag_warning_pressure = true;
                            handler.postDelayed(runnable_pressure, 100);
                        }
                    }

                    mApplication.warning(pos2, 1);

                } else {

                    pressure.setTextColor(Color.WHITE);

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(flag_warning_pressure) {
                            flag_warning_pressure = false;
                            handler.removeCallbacks(runnable_pressure);
                            linearLayout_pressure.setAlpha(255);
                            mApplication.warning(pos2, 0);
                        }
                    }
                }
                break;
        }

        // The unit label is refreshed on each update, so a unit changed on the application object
        // shows with the next record.
        switch (mApplication.pressunit) {
            case 1:
                pressure_unit.setText("PSI");
                break;
            case 2:
                pressure_unit.setText("KPA");
                break;
            case 3:
                pressure_unit.setText("BAR");
                break;
            default:
                pressure_unit.setText("PSI");
                break;
        }

        // The temperature is shown with the unit symbol but compared as an integer against tempset
        // with no conversion. Example: tempset 70 turns "75" red, while "70" stays normal because
        // the test is strictly greater.
        switch (mApplication.tempunit) {
            case 1:
                temp.setText(tpmsSensorData.temperature + "℃");
                if(Integer.parseInt(this.tpmsSensorData.temperature) > tempset) {
                    temp.setTextColor(Color.RED);

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(!flag_warning_temp) {
                            flag_warning_temp = true;
                            handler.postDelayed(runnable_temp, 100);
                        }
                    }

                    mApplication.warning(pos2, 1);

                }else {
                    if(pos2.equals(TpmsApplication.ST)) {
                        temp.setTextColor(Color.WHITE);
                    }else{
                        temp.setTextColor(Color.BLACK);
                    }

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(flag_warning_temp) {
                            flag_warning_temp = false;
                            handler.removeCallbacks(runnable_temp);
                            linearLayout_temp.setAlpha(255);
                            mApplication.warning(pos2, 0);
                        }
                    }
                }
                break;
            // Only the symbol differs here; the same integer test against tempset applies.
            case 2:
                temp.setText(tpmsSensorData.temperature + "℉");
                if(Integer.parseInt(this.tpmsSensorData.temperature) > tempset) {
                    temp.setTextColor(Color.RED);

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(!flag_warning_temp) {
                            flag_warning_temp = true;
                            handler.postDelayed(runnable_temp, 100);
                        }
                    }

                    mApplication.warning(pos2, 1);

                }else {
                    if(pos2.equals(TpmsApplication.ST)) {
                        temp.setTextColor(Color.WHITE);
                    }else{
                        temp.setTextColor(Color.BLACK);
                    }

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(flag_warning_temp) {
                            flag_warning_temp = false;
                            handler.removeCallbacks(runnable_temp);
                            linearLayout_temp.setAlpha(255);
                            mApplication.warning(pos2, 0);
                        }
                    }
                }
                break;
            default:
                temp.setText(tpmsSensorData.temperature + "℃");
                if(Integer.parseInt(this.tpmsSensorData.temperature) > tempset) {
                    temp.setTextColor(Color.RED);

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(!flag_warning_temp) {
                            flag_warning_temp = true;
                            handler.postDelayed(runnable_temp, 100);
                        }
                    }

                    mApplication.warning(pos2, 1);

                }else {
                    if(pos2.equals(TpmsApplication.ST)) {
                        temp.setTextColor(Color.WHITE);
                    }else{
                        temp.setTextColor(Color.BLACK);
                    }

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(flag_warning_temp) {
                            flag_warning_temp = false;
                            handler.removeCallbacks(runnable_temp);
                            linearLayout_temp.setAlpha(255);
                            mApplication.warning(pos2, 0);
                        }
                    }
                }
                break;
        }


        // Statuses "0" to "2" pick the fuller icons and end any battery blink; only "3", the empty
        // icon battery_0, blinks and sends level 1.
        switch (this.tpmsSensorData.batterystatus) {
            case "0":
                if(pos2.equals(TpmsApplication.ST)) {
                    battery.setImageResource(R.drawable.battery_3_white);
                }else{
                    battery.setImageResource(R.drawable.battery_3);
                }

                if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                    if(flag_warning_battery) {
                        flag_warning_battery = false;
                        handler.removeCallbacks(runnable_battery);
                        linearLayout_battery.setAlpha(255);
                        mApplication.warning(pos2, 0);
                    }
                }

                break;
            case "1":
                if(pos2.equals(TpmsApplication.ST)) {
                    battery.setImageResource(R.drawable.battery_2_white);
                }else{
                    battery.setImageResource(R.drawable.battery_2);
                }

                if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                    if(flag_warning_battery) {
                        flag_warning_battery = false;
                        handler.removeCallbacks(runnable_battery);
                        linearLayout_battery.setAlpha(255);
                        mApplication.warning(pos2, 0);
                    }
                }

                break;
            case "2":
                if(pos2.equals(TpmsApplication.ST)) {
                    battery.setImageResource(R.drawable.battery_1_white);
                }else{
                    battery.setImageResource(R.drawable.battery_1);
                }

                if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                    if(flag_warning_battery) {
                        flag_warning_battery = false;
                        handler.removeCallbacks(runnable_battery);
                        linearLayout_battery.setAlpha(255);
                        mApplication.warning(pos2, 0);
                    }
                }
                break;
            case "3":
                if(pos2.equals(TpmsApplication.ST)) {
                    battery.setImageResource(R.drawable.battery_0_white);
                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(!flag_warning_battery) {
                            flag_warning_battery = true;

                            handler.postDelayed(runnable_battery, 100);
                        }
                    }

                    mApplication.warning(pos2, 1);

                }else {
                    battery.setImageResource(R.drawable.battery_0);

                    if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                        if(!flag_warning_battery) {
                            flag_warning_battery = true;

                            handler.postDelayed(runnable_battery, 100);
                        }
                    }

                    mApplication.warning(pos2, 1);
                }
                break;
            // An unrecognised status shows the full icon and is handled like statuses "0" to "2".
            default:
                if(pos2.equals(TpmsApplication.ST)) {
                    battery.setImageResource(R.drawable.battery_3_white);
                }else {
                    battery.setImageResource(R.drawable.battery_3);
                }

                if(this.tpmsSensorData.tpmsstatus.equals("0")) {
                    if(flag_warning_battery) {
                        flag_warning_battery = false;
                        handler.removeCallbacks(runnable_battery);
                        linearLayout_battery.setAlpha(255);
                        mApplication.warning(pos2, 0);
                    }
                }
                break;
        }

        // Returning the brick lets a caller create and fill it in one expression.
        return this;
    }

    /**
     * Scales text to the screen: the shorter display side over 1440, and with calcDensity also
     * times 4 / density. Example: 1080 px at density 3 gives (1080 / 1440) * (4 / 3) = 1.0, so
     * value text stays 22 sp; 720 px at density 2 gives 0.5 * 2 = 1.0 too.
     */
    public static final float getScaleFactor(Context context, boolean calcDensity)
    {
        float height = context.getResources().getDisplayMetrics().heightPixels < context.getResources().getDisplayMetrics().widthPixels ? context.getResources().getDisplayMetrics().heightPixels : context.getResources().getDisplayMetrics().widthPixels;
        // Both inputs are logged under the tag TEST on every call, and construction calls this six
        // times, once per text view.
        Log.d("TEST","height = "+height);
        Log.d("TEST","density = "+context.getResources().getDisplayMetrics().density);
        return calcDensity ? (height / 1440f) * (4f / context.getResources().getDisplayMetrics().density) : (height / 1440f);
    }

    /**
     * Blinker with a selectable target: mode 0 is the whole column, 1 pressure, 2 temperature, 3
     * battery; any other mode changes nothing but still reposts. Each run hides or shows the
     * target and re-posts itself after 1000 ms until removed from handler.
     */
    public class flickrMode implements Runnable {

        boolean flag = true;
        int mode = 0;

        public flickrMode(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            if(flag) {
                if(mode == 0) {
                    linearLayout.setAlpha(0);
                }else if(mode == 1) {
                    linearLayout_pressure.setAlpha(0);
                }else if(mode == 2) {
                    linearLayout_temp.setAlpha(0);
                }else if(mode == 3) {
                    linearLayout_battery.setAlpha(0);
                }
                flag = false;
            }else {
                if(mode == 0) {
                    linearLayout.setAlpha(255);
                }else if(mode == 1) {
                    linearLayout_pressure.setAlpha(255);
                }else if(mode == 2) {
                    linearLayout_temp.setAlpha(255);
                }else if(mode == 3) {
                    linearLayout_battery.setAlpha(255);
                }
                flag = true;
            }
            handler.postDelayed(this, 1000);

        }

    }

    /**
     * Set by timerTask; null until that is called, which onDetachedFromWindow checks before
     * cancelling.
     */
    Timer timer;

    /**
     * Blinks the whole column from a java.util.Timer instead of a handler chain. The task's flag
     * is read and written only inside the posted runnables, which all run on the handler's thread,
     * so the toggles happen in order.
     */
    public void timerTask() {
        timer = new Timer();
        TimerTask timertask = new TimerTask() {

            boolean flag = true;
            int randnum = 0;
            @Override
            public void run() {
                // The view is changed on its own thread, through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(flag) {
                            linearLayout.setAlpha(0);
                            flag = false;

                        }else {
                            linearLayout.setAlpha(255);
                            flag = true;
                        }
                    }
                });

            }
        };
        // The first toggle comes after 200 ms, then one every 1000 ms, timed on the Timer's own
        // thread. The timer is cancelled when the brick leaves the window.
        timer.schedule(timertask, 200, 1000);

    }

    /**
     * The screen is gone: the self-reposting blinks and the timer stop with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null removes every pending callback and message on this handler, so all four
        // blink chains and any posts queued by the timer task go together.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the brick, which runs every blink
     * callback; the brick must be built on a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Blinks the whole column for status "2" and "3": the first run, 100 ms after posting, hides
     * it, then it shows and hides in turn every 1000 ms. Its flag survives removeCallbacks, so a
     * restarted chain may begin by showing an already visible column.
     */
    private Runnable runnable_all = new Runnable() {

        boolean flag = true;

        @Override
        public void run() {
            if(flag) {
                linearLayout.setAlpha(0);
                flag = false;
            }else {
                linearLayout.setAlpha(255);
                flag = true;

            }
            handler.postDelayed(this, 1000);

        }
    };

    /**
     * Same toggle for the pressure block, started by the pressure range check.
     */
    private Runnable runnable_pressure = new Runnable() {

        boolean flag = true;

        @Override
        public void run() {
            if(flag) {
                linearLayout_pressure.setAlpha(0);
                flag = false;
            }else {
                linearLayout_pressure.setAlpha(255);
                flag = true;

            }
            handler.postDelayed(this, 1000);

        }
    };


    /**
     * Same toggle for the temperature block, started by the tempset check.
     */
    private Runnable runnable_temp = new Runnable() {

        boolean flag = true;

        @Override
        public void run() {
            if(flag) {
                linearLayout_temp.setAlpha(0);
                flag = false;
            }else {
                linearLayout_temp.setAlpha(255);
                flag = true;

            }
            handler.postDelayed(this, 1000);

        }
    };

    /**
     * Same toggle for the battery block, started only for battery status "3".
     */
    private Runnable runnable_battery = new Runnable() {

        boolean flag = true;

        @Override
        public void run() {
            if(flag) {
                linearLayout_battery.setAlpha(0);
                flag = false;
            }else {
                linearLayout_battery.setAlpha(255);
                flag = true;

            }
            handler.postDelayed(this, 1000);

        }
    };

    /**
     * Names for the five position keys; the class itself compares pos2 strings with
     * TpmsApplication constants, not these values.
     */
    public enum PRESSURE_POS
    {
        RF,
        RB,
        LB,
        LF,
        ST
    }

    /**
     * Listed in the order of the BATTERY_HIGH to BATTERY_NORMAL constants, 4 down to 1.
     */
    public enum BATTERY_UNIT
    {
        HIGH,
        MEDIUM,
        LOW,
        NORMAL
    }

    /**
     * Listed in the order of tempunit codes 1 and 2.
     */
    public enum TEMP_UNIT
    {
        C,
        F
    }

    /**
     * Listed in the order of pressunit codes 1, 2 and 3.
     */
    public enum PRESSURE_UNIT
    {
        PSI,
        KPA,
        BAR
    }
}
