/*
 * Shows the user's cars from the "cars" extra, lets one be marked as the commonly used car, and
 * saves that choice through the web API. setCars rebuilds one row per car each time and records
 * the flagged car in mClickCar. Tapping a row clears every flag, flags that car and calls setCars
 * again to redraw. The save button sends the session user's id with mClickCar's id, and the screen
 * closes once the server reports success.
 */
package com.sydefen.custom.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.Car;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.LoginResponse;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.ui.view.TheProgressBar;
import com.sydefen.custom.utils.ProjectUtils;

import java.util.ArrayList;

public class SetCommonlyUsedActivity extends BaseActivity implements
		View.OnClickListener {

	/** 车辆列表 */
	private ArrayList<Car> mMyCars;
	/**
	 * Set by setCars to the flagged car (the last one if several are flagged) and by row taps. It
	 * is what the save button sends.
	 */
	private Car mClickCar;
	private LinearLayout mMyCarsLayout;
	private TheProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_commonly_used);

		this.findViewById(R.id.btn_return).setOnClickListener(
				new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

		((TextView) this.findViewById(R.id.title)).setText("设置常用车辆");

		this.findViewById(R.id.tv_set_commonly).setOnClickListener(this);

		mMyCarsLayout = (LinearLayout) findViewById(R.id.layout_cars);

		// setCars reads this list right away, so the extra has to be present.
		mMyCars = (ArrayList<Car>) getIntent().getSerializableExtra("cars");

		progress = new TheProgressBar(mActivity, R.id.layout_main);

		setCars();
	}

	private void setCars() {

		mMyCarsLayout.setVisibility(View.VISIBLE);
		// Clearing the rows first lets setCars run again after each tap without duplicating rows.
		mMyCarsLayout.removeAllViews();
		for (int i = 0; i < mMyCars.size(); i++) {
			View layout = View.inflate(mActivity, R.layout.item_my_car, null);
			TextView colorView = (TextView) layout.findViewById(R.id.tv_color);
			TextView brandView = (TextView) layout.findViewById(R.id.tv_brand);
			TextView numberView = (TextView) layout.findViewById(R.id.tv_number);
			ImageView checkView = (ImageView) layout.findViewById(R.id.check);
			TextView commonlyView = (TextView) layout
					.findViewById(R.id.tv_commonly);
			// The row index stored here is how the click listener finds its car.
			layout.setTag(i);
			Car car = mMyCars.get(i);
			// A flagged car is drawn in the highlight color with its commonly used label shown, and
			// is the one saved; other cars are drawn in grey.
			if (car.isFlag()) {
				mClickCar = car;
				commonlyView.setVisibility(View.VISIBLE);
				colorView.setTextColor(Color.parseColor("#1ca1ec"));
				numberView.setTextColor(Color.parseColor("#1ca1ec"));
				brandView.setTextColor(Color.parseColor("#1ca1ec"));
			} else {
				commonlyView.setVisibility(View.INVISIBLE);
				colorView.setTextColor(Color.parseColor("#666666"));
				numberView.setTextColor(Color.parseColor("#666666"));
				brandView.setTextColor(Color.parseColor("#666666"));
			}
			colorView.setText(car.getColor());
			// The check icon's selected state follows the same flag as the colors.
			checkView.setSelected(car.isFlag());
			numberView.setText("(" + car.getCarNumber() + ")");
			brandView.setText(car.getCarModel());
			// Only the last row hides its divider line.
			if (i == mMyCars.size() - 1) {
				layout.findViewById(R.id.line).setVisibility(View.INVISIBLE);
			}
			layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    mClickCar = mMyCars.get(pos);
                    // Clearing every flag before setting one keeps exactly one car flagged after a
                    // tap.
                    for (Car myCar : mMyCars) {
                        myCar.setIsFlag(false);
                    }
                    mClickCar.setIsFlag(true);
                    // Rebuilding all rows repaints every car's colors and label for the new
                    // choice.
                    setCars();
                }
            });
			mMyCarsLayout.addView(layout);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_set_commonly:
			// mClickCar is the flagged car, or null while no car is flagged: then there is nothing
			// to save.
			if (mClickCar == null) {
				break;
			}
			progress.show();
			// The user id sent with the request comes from the session, not from the intent.
			LoginResponse user = SessionContext.getInstance().getUser();
			// The progress bar is shown before the network check; the offline branch dismisses it.
			if (ProjectUtils.isNetworkAvailable()) {
				WebApiUtils.getInstance().getSetDefaultCar(user.getId(),
						mClickCar.getId(), new WebApiResponseListener() {

							@Override
							public void onSuccess(CoreObject result) {

								// Finishes only on success. Failure and error keep the screen open
								// with a toast so the user can try again.
								finish();
								progress.dismiss();
								ProjectUtils.showToast(mActivity, "设置成功");
							}

							@Override
							public void onFailure(WebApiError webApiError) {
								progress.dismiss();
								ProjectUtils.showToast(mActivity,
										webApiError.getClientMessage());
								Log.e("set default car",
										"error"
												+ webApiError.getClientMessage());

							}

							@Override
							public void onError(String error) {
								progress.dismiss();
								ProjectUtils.showToast(mActivity, error);
								Log.e("set default car", "failed" + error);
							}
						});
			} else {
				progress.dismiss();
				ProjectUtils.showNetErrorToast(mActivity);
			}
			break;

		default:
			break;
		}

	}

}
