/*
 * Builds one tile for a sensor position: an Id label stacked with a car image. When Mode is not 0,
 * the tile is dimmed and a checkbox is laid over it. The constructors store the position and mode,
 * then call initiateContents once; it picks the image, the label's side and the order of the views
 * from pos2. Changing pos2 later does not rebuild the tile. setTpmsSensorInfo fills in the label
 * afterwards, and in Mode 0 taps go to an IdBrick_Listener built around this tile. getScaleFactor
 * sizes the label text from the screen's short side and density.
 */
package com.fenreren.tmps.brick;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenreren.tmps.IdBrick_ChangeListener;
import com.fenreren.tmps.IdBrick_Listener;
import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;
import com.fenreren.tmps.TpmsSensorInfo;

public class IdBrick extends FrameLayout {

    LinearLayout all;

    TextView id;

    ImageView img;

    /**
     * Created in every mode, so the checkbox setters below never meet null. It is attached to the
     * tile only when Mode is not 0, and for ST only when sensorcount is also 5.
     */
    public CheckBox check;

    FrameLayout frame_all, frame_img, frame_id, frame_checkbox;

    LinearLayout.LayoutParams fillBrickLayoutParams;

    IdBrick_Listener myClickListener;

    IdBrick_ChangeListener myCheckChangeListener;

    TpmsSensorInfo tpmsSensorInfo;

    /**
     * Stays -1 when the one-argument constructor is used. Every value other than 0 takes the
     * dimmed, checkbox path in initiateContents.
     */
    int Mode = -1;

    private static final float TEXT_SIZE_BASE = 17f;

    int brick_width;

    String temp_text, pressure_text;

    /**
     * pos2 selects the layout branch and is overwritten by setTpmsSensorInfo. id2 holds the last
     * Id passed to that method.
     */
    public String pos2, id2;

    TpmsApplication mApplication;

    /**
     * Leaves pos2 null and Mode at -1. The switch then sees "null", so the tile ends up with no
     * children, although it is dimmed and its checkbox still gets a listener.
     */
    public IdBrick(Context context) {
        super(context);
        mApplication = (TpmsApplication) context.getApplicationContext();
        initiateContents();
    }

    public IdBrick(Context context, String pos, int screen_width, int Mode) {
        super(context);
        mApplication = (TpmsApplication) context.getApplicationContext();
        this.pos2 = pos;
        // The float division keeps half of an odd width before the cast truncates it. For example,
        // 1081 becomes 540.5, stored as 540.
        brick_width = (int) (screen_width / 2f );
        this.Mode = Mode;
        initiateContents();
    }

    public IdBrick(Context context, String pos, int screen_width, int Mode, IdBrick_ChangeListener myCheckChangeListener) {
        super(context);
        mApplication = (TpmsApplication) context.getApplicationContext();
        this.pos2 = pos;
        brick_width = (int) (screen_width / 2f );
        this.Mode = Mode;
        // Must be stored before initiateContents runs, because that is where it is attached to the
        // checkbox.
        this.myCheckChangeListener = myCheckChangeListener;
        initiateContents();
    }

    private void initiateContents() {

        // Only Mode 0 tiles get a click listener. registerTpmsHandler and unregisterTpmsHandler
        // rely on it being set.
        if( Mode == 0 ) {
            myClickListener = new IdBrick_Listener(getContext(), this);
            this.setOnClickListener(myClickListener);
        }

        LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftParam.gravity = Gravity.LEFT;
        LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightParam.gravity = Gravity.RIGHT;
        FrameLayout.LayoutParams centerParam = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        centerParam.gravity = Gravity.CENTER;
        FrameLayout.LayoutParams rightFrameParam = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightFrameParam.gravity = Gravity.RIGHT;
        FrameLayout.LayoutParams fillFrameParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fillFrameParam.gravity = Gravity.RIGHT;
        fillBrickLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        all = new LinearLayout(getContext());
        all.setOrientation(LinearLayout.VERTICAL);

        if( Mode != 0 )
            all.setAlpha(0.5f);

        id = new TextView(getContext());
        id.setTypeface(mApplication.Panton_BlackCaps);
        // With the small-device fix, a 1080-pixel short side at density 3 gives a factor of 1.0,
        // so the text is 17 sp.
        id.setTextSize(TEXT_SIZE_BASE * IdBrick.getScaleFactor(getContext(), true));
        id.setText("?");

        // At this point only the constructors have run and none of them sets tpmsSensorInfo, so
        // the label starts as "?" until setTpmsSensorInfo replaces it.
        if( tpmsSensorInfo != null )
            id.setText(tpmsSensorInfo.Id);

        img = new ImageView(getContext());
        img.setLayoutParams(fillBrickLayoutParams);

        frame_all = new FrameLayout(getContext());
        frame_img = new FrameLayout(getContext());
        frame_id = new FrameLayout(getContext());
        frame_checkbox = new FrameLayout(getContext());

        check = new CheckBox(getContext());
        if( Mode != 0 )
            check.setOnClickListener(myCheckChangeListener);
        frame_checkbox.addView(check);

        // Any value other than "12", "34", "67", "89" or "99", null included, leaves the tile with
        // no children.
        switch (String.valueOf(pos2)) {
            // The four wheel cases share one shape. The checkbox is centered, and the label and
            // image stack in the vertical `all`. The checkbox frame is added after `all`, so the
            // FrameLayout draws it on top.
            case TpmsApplication.RF:
                check.setLayoutParams(centerParam);
                id.setLayoutParams(rightParam);
                img.setImageResource(R.drawable.sensor_learning_car_right_front);
                img.setAdjustViewBounds(true);

                // RF and LF put the label above the image, while RB and LB put it below. RF and RB
                // align the label right, and LF and LB align it left.
                all.addView(id);
                all.addView(img);

                this.addView(all);
                if( Mode != 0 )
                    this.addView(frame_checkbox);

                break;

            case TpmsApplication.RB:
                check.setLayoutParams(centerParam);
                id.setLayoutParams(rightParam);
                img.setImageResource(R.drawable.sensor_learning_car_right_back);
                img.setAdjustViewBounds(true);

                all.addView(img);
                all.addView(id);

                this.addView(all);
                if( Mode != 0 )
                    this.addView(frame_checkbox);
                break;

            case TpmsApplication.LB:
                check.setLayoutParams(centerParam);
                id.setLayoutParams(leftParam);
                img.setImageResource(R.drawable.sensor_learning_car_left_back);
                img.setAdjustViewBounds(true);

                all.addView(img);
                all.addView(id);

                this.addView(all);
                if( Mode != 0 )
                    this.addView(frame_checkbox);
                break;

            case TpmsApplication.LF:
                check.setLayoutParams(centerParam);
                id.setLayoutParams(leftParam);
                img.setImageResource(R.drawable.sensor_learning_car_left_front);
                img.setAdjustViewBounds(true);

                all.addView(id);
                all.addView(img);

                this.addView(all);
                if( Mode != 0 )
                    this.addView(frame_checkbox);
                break;

            case TpmsApplication.ST:
                // The 25-pixel top margin pushes the label down from the top-right corner of the
                // image it overlaps.
                rightFrameParam.setMargins(0,25,0,0);

                check.setLayoutParams(centerParam);
                // New frames replace the ones created above. Here the image and label sit in
                // separate frames stacked inside frame_all, so the label overlays the image
                // instead of sitting beside it in `all`.
                frame_all = new FrameLayout(getContext());
                frame_img = new FrameLayout(getContext());
                frame_id = new FrameLayout(getContext());

                id.setLayoutParams(rightFrameParam);
                img.setImageResource(R.drawable.sensor_learning_car_spare_set);
                img.setAdjustViewBounds(true);

                frame_img.addView(img);
                frame_id.addView(id);

                frame_all.addView(frame_img);
                frame_all.addView(frame_id);

                this.addView(frame_all);
                // `all` is never attached in this branch, so frame_all is dimmed instead. That is
                // why setCheckFrameInvisible resets both.
                if( Mode != 0 )
                    frame_all.setAlpha(0.5f);

                // The spare position gets a checkbox only when sensorcount is 5.
                if( Mode != 0 && mApplication.sensorcount == 5 )
                    this.addView(frame_checkbox);
                break;
        }
    }

    /**
     * data and data.Pos must not be null. Both branches record Pos and Id, so only the label
     * differs. Returns this so calls can be chained.
     */
    public IdBrick setTpmsSensorInfo(TpmsSensorInfo data )
    {

        // With sensorcount 4 and an ST position, the label reads "Add" instead of the Id, although
        // id2 still holds the Id.
        if( mApplication.sensorcount == 4 && data.Pos.equals(TpmsApplication.ST) )
        {
            this.pos2 = data.Pos;
            this.id2 = data.Id;

            id.setText("Add");
        }
        else
            {
            this.pos2 = data.Pos;
            this.id2 = data.Id;

            id.setText(this.id2);
        }

        return this;
    }

    /**
     * Takes the shorter screen side, divides it by 1440 and, with the fix, multiplies by 4 /
     * density. For example, 1440 px at density 4 gives 1.0, while 720 px at density 2 gives 0.5 ×
     * 2 = 1.0. Without the fix the second case gives 0.5. Both values are written to the debug log
     * on every call.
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

    public void setCheckBoxUnChecked()
    {
        check.setChecked(false);
    }

    public void setCheckBoxInvisible()
    {
        // Unchecks before hiding, so a hidden box never stays selected.
        check.setChecked(false);
        check.setVisibility(INVISIBLE);
    }

    public void setCheckBoxDisable()
    {
        check.setEnabled(false);
    }

    public void setCheckFrameInvisible()
    {
        // Restores both containers to full opacity because the wheel branches dim `all` and the ST
        // branch dims frame_all.
        all.setAlpha(1f);
        frame_all.setAlpha(1f);
        frame_checkbox.setVisibility(INVISIBLE);
    }

    public void registerTpmsHandler() {
        // Only valid on a Mode 0 tile. In any other mode myClickListener is null and the call
        // throws NullPointerException.
        myClickListener.registerTpmsHandler();
    }

    public void unregisterTpmsHandler() {
        myClickListener.unregisterTpmsHandler();
    }
}
