/*
 * Shows the spare-tire area: a localized set image that can be tapped to show or hide an info
 * panel holding the fifth PressureBrick. setBackgrond checks each new reading against the status,
 * pressure band, temperature limit and battery state, and turns the set image into its warning
 * version. warning_reset tracks whether the warning image is showing, so the image is swapped only
 * when the warning state changes. initBackground returns both images and that flag to normal.
 * Language comes from the SharedPreferences file named by data, under the key named by language,
 * with "en" as the default.
 */
package com.fenreren.tmps.brick;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorData;

import java.util.ArrayList;

public class SpareTireBrick extends FrameLayout {

    /**
     * A vertical stack made of an empty top spacer, the hidden info panel, the row with the set
     * image and an empty bottom spacer.
     */
    LinearLayout linearLayout, linearLayout_spare, linearLayout_spare_null_up, linearLayout_spare_down, linearLayout_spare_null_down;

    FrameLayout frameLayout_spare, frameLayout_spare_background, frameLayout_spare_info;

    FrameLayout.LayoutParams fillBrickLayoutParams;

    Context context;

    ArrayList<PressureBrick> pressure_array;

    ImageView background_spare_info, spare_set;

    int screen_width;

    TpmsApplication mApplication;

    /**
     * True while the warning set image is showing. It limits setBackgrond to swapping images only
     * on a change of state.
     */
    boolean warning_reset = false;

    private SharedPreferences settings;

    public static final String warningOnOff = "WARNINGONOFF";

    public static final String warningSound = "WARNINGSOUND";

    /**
     * Name of the SharedPreferences file that is opened in both constructors.
     */
    public static final String data = "DATA";

    public static final String carField = "CAR";

    public static final String backgroundField = "BACKGROUND";

    public static final String macaddress = "MACADDRESS";

    /**
     * Key whose value selects which localized set image is drawn.
     */
    public static final String language = "LANGUAGE";

    /**
     * The list must hold at least five PressureBrick views, because index 4 is attached to the
     * info panel.
     */
    public SpareTireBrick(Context context, ArrayList<PressureBrick> array) {
        super(context);
        mApplication = (TpmsApplication) context.getApplicationContext();
        this.context = context;
        this.pressure_array = array;
        settings = context.getSharedPreferences(data, Context.MODE_PRIVATE);
        initiateContents();
    }

    public SpareTireBrick(Context context, ArrayList<PressureBrick> array, int screen_width) {
        super(context);
        mApplication = (TpmsApplication) context.getApplicationContext();
        this.context = context;
        this.pressure_array = array;
        this.screen_width = screen_width;
        settings = context.getSharedPreferences(data, Context.MODE_PRIVATE);
        initiateContents();
    }

    private void initiateContents() {
        fillBrickLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(fillBrickLayoutParams);

        linearLayout_spare_null_up = new LinearLayout(getContext());

        linearLayout_spare_down = new LinearLayout(getContext());
        linearLayout_spare_down.setGravity(Gravity.CENTER);

        linearLayout_spare = new LinearLayout(getContext());
        linearLayout_spare.setGravity(Gravity.CENTER);

        frameLayout_spare = new FrameLayout(getContext());
        frameLayout_spare_background = new FrameLayout(getContext());
        frameLayout_spare_info = new FrameLayout(getContext());

        linearLayout_spare_null_down = new LinearLayout(getContext());

        // weight 裡面代表 view 顯示大小
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // The four weights add up to 1.0. In a 1000-pixel-tall tile the rows get about 400, 350,
        // 200 and 50 pixels.
        param.weight = 0.4f;

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        param2.weight = 0.35f;

        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        param3.weight = 0.2f;

        LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        param4.weight = 0.05f;

        background_spare_info = new ImageView(getContext());
        background_spare_info.setImageResource(R.drawable.tire_pressure_car_spare_set_info);

        frameLayout_spare_background.addView(background_spare_info);
        // A view can have only one parent, so this PressureBrick must not already be attached
        // elsewhere or addView throws IllegalStateException.
        frameLayout_spare_info.addView(pressure_array.get(4));

        frameLayout_spare.addView(frameLayout_spare_background);
        frameLayout_spare.addView(frameLayout_spare_info);

        linearLayout_spare.addView(frameLayout_spare);
        // The panel starts hidden but keeps its space, so the rows around it do not shift when
        // clicks toggle it.
        linearLayout_spare.setVisibility(View.INVISIBLE);

        spare_set = new ImageView(getContext());
        // "zh_TW" must be tested before "zh" because it also starts with "zh". Anything that
        // matches none of the prefixes falls back to the English image.
        if (settings.getString(language, "en").startsWith("zh_TW"))
            spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set);
        else if (settings.getString(language, "en").startsWith("zh"))
            spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_cn);
        else if (settings.getString(language, "en").startsWith("pt"))
            spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_pt);
        else
            spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_en);
        // Matches case 1101 in clickListener, which is how that listener recognizes taps on this
        // image.
        spare_set.setId(1101);
        spare_set.setOnClickListener(clickListener);

        linearLayout_spare_down.addView(spare_set);

        linearLayout_spare_null_up.setLayoutParams(param);
        linearLayout_spare.setLayoutParams(param2);
        linearLayout_spare_down.setLayoutParams(param3);
        linearLayout_spare_null_down.setLayoutParams(param4);


        linearLayout.addView(linearLayout_spare_null_up);
        linearLayout.addView(linearLayout_spare);
        linearLayout.addView(linearLayout_spare_down);
        linearLayout.addView(linearLayout_spare_null_down);

        this.addView(linearLayout);
    }

    /**
     * Does nothing when sensorcount is 4. data and its tpmsstatus, pressure, temperature and
     * batterystatus fields must be non-null strings, and the numeric ones must parse, or an
     * exception is thrown. Returns this for chaining.
     */
    public SpareTireBrick setBackgrond(TpmsSensorData data) {
        // evaluate warning
        if(mApplication.sensorcount != 4)
        {
            boolean have_warning = false;
            // Status "2" or "3" counts as a warning on its own, and the pressure, temperature and
            // battery checks are skipped.
            if (data.tpmsstatus.equals("2"))
            {
                background_spare_info.setImageResource(R.drawable.tire_pressure_car_spare_set_info_warning);
                have_warning = true;
            }
            else if (data.tpmsstatus.equals("3"))
            {
                background_spare_info.setImageResource(R.drawable.tire_pressure_car_spare_set_info_warning);
                have_warning = true;
            }
            else
                {
                background_spare_info.setImageResource(R.drawable.tire_pressure_car_spare_set_info);

                String pressure_value = data.pressure;
                float real_spareset = 0;

                // For any pressunit other than 1, 2 or 3, real_spareset stays 0 and the raw
                // pressure is compared to that.
                switch (mApplication.pressunit) {
                    case 1:
                        real_spareset = mApplication.spareset;
                        break;

                    case 2:
                        // Converts the raw reading into the set point's unit. In unit 2 a raw 80
                        // becomes 80 × 3 − 100 = 140, and the set point is already in kPa. In unit
                        // 3 a raw 320 becomes 32.0. The pressure must parse as an integer in unit
                        // 2, or a NumberFormatException is thrown.
                        pressure_value = String.valueOf(Integer.parseInt(pressure_value) * 3 - 100);
                        real_spareset = mApplication.spareset;
                        break;

                    case 3:
                        pressure_value = String.valueOf(Float.parseFloat(pressure_value) / 10);
                        real_spareset = (float) mApplication.spareset / 10;
                        break;
                }

                // Warns outside a band of ±30% around the set point. For example, with a set point
                // of 240, readings above 312 or below 168 warn. In unit 3 a set point of 320
                // becomes 32.0, giving a band of 22.4 to 41.6.
                if ((Float.parseFloat(pressure_value) > real_spareset * 1.3f) ||
                        (Float.parseFloat(pressure_value) < real_spareset * 0.7f)) {
                    have_warning = true;
                }

                // temperature above the set limit
                switch (mApplication.tempunit) {
                    // Both unit cases compare the raw integer temperature with tempset directly,
                    // without converting it. Other unit values skip the check.
                    case 1:
                    {
                        if (Integer.parseInt(data.temperature) > mApplication.tempset) {
                            have_warning = true;
                        }
                        break;
                    }

                    case 2:
                    {
                        if (Integer.parseInt(data.temperature) > mApplication.tempset) {
                            have_warning = true;
                        }
                        break;
                    }
                }

                //檢查電池狀態
                switch (data.batterystatus) {
                    // Only "3" raises a warning; every other value, listed or not, leaves
                    // have_warning unchanged. A null batterystatus makes this string switch throw
                    // NullPointerException.
                    case "2":
                        break;

                    case "3":
                        have_warning = true;
                        break;

                    case "1":
                        break;

                    case "0":
                        break;
                }
            }

            // Switches to the warning image only the first time a warning appears. Repeated
            // warnings leave it alone until a clean reading clears the flag.
            if (have_warning && !warning_reset) {
                warning_reset = true;
                if (settings.getString(language, "en").startsWith("zh_TW"))
                    spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_warning);
                else if (settings.getString(language, "en").startsWith("zh"))
                    spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_warning_cn);
                else if (settings.getString(language, "en").startsWith("pt"))
                    spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_pt_warning);
                else
                    spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_en_warning);
            } else if (!have_warning && warning_reset) {
                warning_reset = false;
                if (settings.getString(language, "en").startsWith("zh_TW"))
                    spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set);
                else if (settings.getString(language, "en").startsWith("zh"))
                    spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_cn);
                else if (settings.getString(language, "en").startsWith("pt"))
                    spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_pt);
                else
                    spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_en);
            }
        }

        return this;
    }

    /**
     * After this, the next warning reading swaps the set image again, because the flag is cleared.
     * Returns this for chaining.
     */
    public SpareTireBrick initBackground() {
        background_spare_info.setImageResource(R.drawable.tire_pressure_car_spare_set_info);
        warning_reset = false;
        if (settings.getString(language, "en").startsWith("zh_TW"))
            spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set);
        else if (settings.getString(language, "en").startsWith("zh"))
            spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_cn);
        else if (settings.getString(language, "en").startsWith("pt"))
            spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_pt);
        else
            spare_set.setImageResource(R.drawable.tire_pressure_car_spare_set_en);
        return this;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("btnClickListener", v.getId() + "");

            // The info panel toggles only with five sensors. Otherwise every tap just shows the
            // add-sensor toast.
            if( mApplication.sensorcount == 5 ) {
                switch (v.getId()) {
                    case 1101:
                        if (linearLayout_spare.getVisibility() == View.INVISIBLE)
                            linearLayout_spare.setVisibility(View.VISIBLE);
                        else
                            linearLayout_spare.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            else
            {
                Toast.makeText(context, R.string.add_sensor, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
