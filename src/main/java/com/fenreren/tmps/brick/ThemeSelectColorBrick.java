/*
 * Builds a fixed-height row of four colour swatches. Tapping a swatch passes its position, 0 to 3,
 * to the application's previewBackground. The row is split into a left spacer, a centre group and
 * a right spacer. The centre group holds four cells, each with one swatch drawn against its bottom
 * edge. The static getScaleFactor supplies the divisor for each swatch's bottom padding.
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenreren.tmps.R;
import com.fenreren.tmps.TpmsApplication;

// 主题选择背景颜色
public class ThemeSelectColorBrick extends FrameLayout {

	FrameLayout.LayoutParams fillBrickLayoutParams;
	
	TpmsApplication mApplication;
	int height = 0;
	int page = 0;
	/**
	 * Kept so that initiateContents can pass it to getScaleFactor.
	 */
	Context context;

	LinearLayout linearLayout;
	LinearLayout linearLayout_left;
	LinearLayout linearLayout_center;
	LinearLayout linearLayout_right;
	LinearLayout linearLayout_color;
	LinearLayout linearLayout_color_left;
	LinearLayout linearLayout_color_center;
	LinearLayout linearLayout_color_right;

	LinearLayout linearLayout_color_center1;
	LinearLayout linearLayout_color_center2;
	LinearLayout linearLayout_color_center3;
	LinearLayout linearLayout_color_center4;
	ImageView left;
	ImageView right;
	ImageView color1;
	ImageView color2;
	ImageView color3;
	ImageView color4;
	TextView title;
	int img_index = 0;

	public static final String backgroundField="BACKGROUND";
	public static final String carField="CAR";
	public static final String data="DATA";
	private SharedPreferences settings;
	
	public ThemeSelectColorBrick(Context context, int height, int page) {
		super(context);
		mApplication = (TpmsApplication) context.getApplicationContext();
		this.height = height;
		this.page = page;
		this.context = context;
		settings = getContext().getSharedPreferences(data,
				Activity.MODE_PRIVATE);

		initiateContents();

	}

	private void initiateContents() {

		fillBrickLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, height);

		// linearLayout_color is the only container added to this view. It holds the left spacer,
		// the swatch group and the right spacer.
		linearLayout_color = new LinearLayout(getContext());
		linearLayout_color.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout_color.setLayoutParams(fillBrickLayoutParams);

		linearLayout_color_left = new LinearLayout(getContext());
		linearLayout_color_left.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		linearLayout_color_center = new LinearLayout(getContext());
		linearLayout_color_center.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout_color_center.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM);

		linearLayout_color_center1 = new LinearLayout(getContext());
		linearLayout_color_center1.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM);
		linearLayout_color_center2 = new LinearLayout(getContext());
		linearLayout_color_center2.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM);
		linearLayout_color_center3 = new LinearLayout(getContext());
		linearLayout_color_center3.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM);
		linearLayout_color_center4 = new LinearLayout(getContext());
		linearLayout_color_center4.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM);

		linearLayout_color_right = new LinearLayout(getContext());
		linearLayout_color_right.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		// childParam3 and childParam4 both weigh 0.3, so the outer row splits into equal thirds
		// and the centre splits into equal quarters. For example, 900px gives thirds of 300px and
		// centre cells of 75px.
		LinearLayout.LayoutParams childParam3 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.FILL_PARENT);
		childParam3.weight = 0.3f;

		// One childParam4 instance is shared by the four cells and by the centre group, so editing
		// it changes all five views.
		LinearLayout.LayoutParams childParam4 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.FILL_PARENT);
		childParam4.weight = 0.3f;

		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		color1 = new ImageView(getContext());
		color1.setId(R.id.color1);
		color1.setImageResource(R.drawable.theme_color_green);
		color1.setLayoutParams(imgParams);
		// FIT_END scales the image to fit and aligns it to the bottom-right of its bounds.
		// Together with the bottom gravity of the cells, this keeps each swatch low in the row.
		color1.setScaleType(ScaleType.FIT_END);
		// The padding works out to 5 × density px, rounded by the +0.5. At density 2 the factor is
		// 4/2 = 2, giving 20/2 + 0.5 = 10.5, stored as 10. At density 3 the factor is 1.333,
		// giving 15.5, stored as 15.
		color1.setPadding(0, 0, 0, (int) (20 / getScaleFactor(context, true) + 0.5));

		color1.setOnClickListener(clickListener);

		color2 = new ImageView(getContext());
		color2.setId(R.id.color2);
		color2.setImageResource(R.drawable.theme_color_yellow);
		color2.setLayoutParams(imgParams);
		color2.setScaleType(ScaleType.FIT_END);
		color2.setPadding(0, 0, 0, (int) (20 / getScaleFactor(context, true) + 0.5));
		color2.setOnClickListener(clickListener);

		color3 = new ImageView(getContext());
		color3.setId(R.id.color3);
		color3.setImageResource(R.drawable.theme_color_blue);
		color3.setLayoutParams(imgParams);
		color3.setScaleType(ScaleType.FIT_END);
		color3.setPadding(0, 0, 0, (int) (20 / getScaleFactor(context, true) + 0.5));
		color3.setOnClickListener(clickListener);

		color4 = new ImageView(getContext());
		color4.setId(R.id.color4);
		color4.setImageResource(R.drawable.theme_color_gray);
		color4.setLayoutParams(imgParams);
		color4.setScaleType(ScaleType.FIT_END);
		color4.setPadding(0, 0, 0, (int) (20 / getScaleFactor(context, true) + 0.5));
		color4.setOnClickListener(clickListener);

		linearLayout_color_center1.addView(color1);
		linearLayout_color_center2.addView(color2);
		linearLayout_color_center3.addView(color3);
		linearLayout_color_center4.addView(color4);

		linearLayout_color_center1.setLayoutParams(childParam4);
		linearLayout_color_center2.setLayoutParams(childParam4);
		linearLayout_color_center3.setLayoutParams(childParam4);
		linearLayout_color_center4.setLayoutParams(childParam4);
		linearLayout_color_center.addView(linearLayout_color_center1);
		linearLayout_color_center.addView(linearLayout_color_center2);
		linearLayout_color_center.addView(linearLayout_color_center3);
		linearLayout_color_center.addView(linearLayout_color_center4);

		linearLayout_color_left.setLayoutParams(childParam3);
		linearLayout_color_center.setLayoutParams(childParam4);
		linearLayout_color_right.setLayoutParams(childParam3);

		linearLayout_color.addView(linearLayout_color_left);
		linearLayout_color.addView(linearLayout_color_center);
		linearLayout_color.addView(linearLayout_color_right);

		addView(linearLayout_color);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Log.d("btnClickListener", "" + v.getId());
			switch (v.getId()) {
			// The swatch order, green, yellow, blue and gray, decides the index 0 to 3 handed to
			// previewBackground. Reordering the swatches changes which background each one
			// previews.
			case R.id.color1:
				mApplication.previewBackground(0);

				break;
			case R.id.color2:
				mApplication.previewBackground(1);

				break;
			case R.id.color3:
				mApplication.previewBackground(2);

				break;
			case R.id.color4:
				mApplication.previewBackground(3);
				break;
			}

		}
	};
	/**
	 * With activeDensity true the result is 4 / density, regardless of screen size. Otherwise it
	 * is the smaller screen dimension divided by 1440; for example 1080x1920 gives 0.75. The true
	 * branch differs from TitleBarBrick.getScaleFactor, which also multiplies by the screen ratio.
	 */
	public static final float getScaleFactor(Context context, boolean activeDensity) {
		  float factor;
		  final float standard_height = 1440.0f;  //The standard height.
		  // Taking the smaller of heightPixels and widthPixels gives the same value in portrait
		  // and landscape.
		  float height = (context.getResources().getDisplayMetrics().heightPixels < 
		    context.getResources().getDisplayMetrics().widthPixels) ? 
		    context.getResources().getDisplayMetrics().heightPixels : 
		    context.getResources().getDisplayMetrics().widthPixels; //We get the smaller dimension of the two. The real height.
		  Log.d("TEST", "height = "+height);
			Log.d("TEST", "density = "+context.getResources().getDisplayMetrics().density);
		  if (activeDensity) {
		   factor = 4 / context.getResources().getDisplayMetrics().density;
		  } else {
		   factor = (height / standard_height);
		  }
		  return factor ;
		}
}
