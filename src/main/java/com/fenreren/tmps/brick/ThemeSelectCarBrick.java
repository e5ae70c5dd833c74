/*
 * Builds a bar of fixed height, aligned to the bottom, that steps through the car images used for
 * the theme preview. It holds a left arrow, a centred title and a right arrow. The constructor
 * reads the saved car index from the "DATA" preferences under "CAR" before it builds the views, so
 * the first arrow press moves from the stored choice. Each press keeps the index within 0 to
 * TpmsApplication.carimageIds.length-1 and passes the new index to the application's previewCar.
 * At either end a toast is shown instead. Nothing is written back to the preferences here.
 */
package com.fenreren.tmps.brick;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;

// 主题选择车型
public class ThemeSelectCarBrick extends FrameLayout {
	
	private static final String TAG = ThemeSelectCarBrick.class.getSimpleName();
	
	FrameLayout.LayoutParams fillBrickLayoutParams;
	TpmsApplication mApplication;
	int height = 0;
	int page = 0;

	LinearLayout linearLayout;
	LinearLayout linearLayout_left;
	LinearLayout linearLayout_center;
	LinearLayout linearLayout_right;
	ImageView left;
	ImageView right;
	TextView title;
	/**
	 * Current preview position. It starts from the stored value and is changed only by
	 * clickListener.
	 */
	int img_index = 0;
	public static final String backgroundField="BACKGROUND";
	public static final String carField="CAR";
	public static final String data="DATA";
	private SharedPreferences settings;
	public ThemeSelectCarBrick(Context context, int height, int page) {
		super(context);
		mApplication = (TpmsApplication) context.getApplicationContext();
		this.height = height;
		this.page = page;
		settings = getContext().getSharedPreferences(data,
				Activity.MODE_PRIVATE);
		// Falls back to 0, the first car, when nothing has been saved under "CAR" yet.
		img_index = settings.getInt(carField, 0);


		// Must run after height is assigned, because the layout params built there read it.
		initiateContents();

	}

	private void initiateContents() {
		// The bar takes the full width and exactly the height passed to the constructor. BOTTOM
		// gravity pins it to the bottom of this FrameLayout.
		fillBrickLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, height);
		fillBrickLayoutParams.gravity=Gravity.BOTTOM;
		linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(fillBrickLayoutParams);

		linearLayout_left = new LinearLayout(getContext());
		linearLayout_left.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		linearLayout_left.setId(R.id.left_area);
		// The side area and the arrow inside it share one listener and map to the same switch
		// case, so a tap anywhere in the side region counts.
		linearLayout_left.setOnClickListener(clickListener);

		linearLayout_center = new LinearLayout(getContext());
		linearLayout_center.setGravity(Gravity.CENTER);

		linearLayout_right = new LinearLayout(getContext());
		linearLayout_right.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		linearLayout_right.setId(R.id.right_area);
		linearLayout_right.setOnClickListener(clickListener);

		// Zero widths with weights 0.3/0.4/0.3 split the width in that ratio; a 1000px-wide bar
		// gives 300/400/300. Both sides share childParam1.
		LinearLayout.LayoutParams childParam1 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.FILL_PARENT);
		childParam1.weight = 0.3f;
		LinearLayout.LayoutParams childParam2 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.FILL_PARENT);
		childParam2.weight = 0.4f;
		// The arrows are 40% of the bar height, so a 200px bar gives 80px arrows. Their width
		// wraps the drawable.
		int img_height = (int) (height * 0.4f);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, img_height);

		left = new ImageView(getContext());
		left.setId(R.id.left_arrow);
		left.setImageResource(R.drawable.theme_left_arrow);
		left.setLayoutParams(imgParams);
		left.setOnClickListener(clickListener);
		linearLayout_left.addView(left);
		title = new TextView(getContext());
		title.setTypeface(mApplication.Panton_BlackCaps);
		title.setText(R.string.changecar);
		linearLayout_center.addView(title);

		right = new ImageView(getContext());
		right.setId(R.id.right_arrow);
		right.setImageResource(R.drawable.theme_right_arrow);
		right.setLayoutParams(imgParams);
		right.setOnClickListener(clickListener);
		linearLayout_right.addView(right);

		linearLayout_left.setLayoutParams(childParam1);
		linearLayout_center.setLayoutParams(childParam2);
		linearLayout_right.setLayoutParams(childParam1);

		linearLayout.addView(linearLayout_left);
		linearLayout.addView(linearLayout_center);
		linearLayout.addView(linearLayout_right);
		addView(linearLayout);
	}


	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Log.d(TAG, "btnClickListener : " + v.getId());
			Log.d(TAG, "btnClickListener : " + img_index);
			switch (v.getId()) {

			case R.id.left_area:
			case R.id.left_arrow:

				// Lower bound. At index 0 the "first" toast is shown and the index stays at 0.
				if (img_index > 0 ) {
					img_index--;
					// previewCar receives the position in the image list, not a resource id.
					mApplication.previewCar(img_index);
				}else{
					Toast.makeText(getContext(), getContext().getString(R.string.first),Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.right_area:
			case R.id.right_arrow:
				// Upper bound. With five car images the index stops at 4, and any further press
				// shows the "last" toast.
				if (img_index < TpmsApplication.carimageIds.length-1) {
					img_index++;
					mApplication.previewCar(img_index);
				}else{
					Toast.makeText(getContext(), getContext().getString(R.string.last),Toast.LENGTH_SHORT).show();

				}
				break;
			}
		}
	};

}
