/*
 * Lists the models of one car brand, fetched from the web API by the brand id in the launching
 * intent, and returns the tapped model's name and id to the caller. onCreate binds the adapter to
 * the empty mCarModels, shows the progress bar and starts the request. The success callback
 * appends the results to that same list and notifies the adapter. The return button and the back
 * key both start the brand selector again and close this screen.
 */
package com.sydefen.custom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.core.WebApiResponseArrayListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CarModel;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.listener.OnItemClickListener;
import com.sydefen.custom.ui.view.TheProgressBar;
import com.sydefen.custom.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectModelActivity extends BaseActivity {

	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView.Adapter mAdapter;
	private TheProgressBar mProgress;

	/**
	 * Brand id taken from the "id" extra; it is 1 when the extra is absent.
	 */
	private int mCarBrandId;
	/**
	 * Shared by the adapter and the click handler. A row position is used directly as an index
	 * into it.
	 */
	private List<CarModel> mCarModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_model);

		this.findViewById(R.id.btn_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Started with startActivity, not for a result, so the brand picked there
						// is not delivered back to this screen.
						startActivity(new Intent(mActivity,
								SelectBrandActivity.class));
						finish();
					}
				});

		((TextView) this.findViewById(R.id.title)).setText("车辆型号");

		mCarBrandId = getIntent().getIntExtra("id", 1);
		mCarModels = new ArrayList<CarModel>();
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

		mLayoutManager = new LinearLayoutManager(mActivity);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mAdapter = new RecyclerViewModelAdapter(mActivity, mCarModels,
				new OnItemClickListener() {

					@Override
					public void onItemClick(int position) {

						CarModel model = mCarModels.get(position);
						// Same "name" and "id" extras as the brand screen's result.
						setResult(
								RESULT_OK,
								new Intent().putExtra("name", model.getName())
										.putExtra("id", model.getId()));
						finish();

					}
				}, null);
		mRecyclerView.setAdapter(mAdapter);

		mProgress = new TheProgressBar(mActivity, R.id.layout_main);
		mProgress.show();
		getDataFromNet();

	}

	private void getDataFromNet() {

		WebApiUtils.getInstance().getCarModels(mCarBrandId,
				new WebApiResponseArrayListener() {

					@Override
					public void onSuccess(List<CoreObject> result) {

						mProgress.dismiss();
						// Each result is cast to CarModel, so the response must contain only
						// models.
						for (CoreObject object : result) {
							CarModel model = (CarModel) object;
							mCarModels.add(model);
						}
						mAdapter.notifyDataSetChanged();
						Log.e("get car model", "success");
					}

					@Override
					public void onFailure(WebApiError webApiError) {
						// All three callbacks dismiss the progress bar. Failure and error also
						// show a toast with the message.
						mProgress.dismiss();
						ProjectUtils.showToast(mActivity,
								webApiError.getClientMessage());
						Log.e("get car model", "fail = "
								+ webApiError.getClientMessage());

					}

					@Override
					public void onError(String error) {
						mProgress.dismiss();
						ProjectUtils.showToast(mActivity, error);
						Log.e("get car model", "error = " + error);
					}
				});

	}

	/**
	 * The back key reopens the brand list and closes this screen; other keys get the usual
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			startActivity(new Intent(mActivity, SelectBrandActivity.class));
			finish();
		}
		// Returning true for the back key consumes it, so the base class's own back handling does
		// not run after the brand screen is started.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
