/*
 * Lets the user pick services for a city from two lists: clear services, where at most one is
 * selected, and decorate services, which toggle freely. Choices passed in through the "selected"
 * extra start out selected. onCreate builds both lists and adapters, then requests the services.
 * On success, fillData marks matching ids and splits the services by type. The save and return
 * buttons both call setServices, which returns the selection under "services", or shows a toast
 * and stays when nothing is chosen.
 */
package com.sydefen.custom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.core.WebApiResponseArrayListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.Service;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.listener.OnItemClickListener;
import com.sydefen.custom.ui.view.TheProgressBar;
import com.sydefen.custom.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class SelectServiceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Every service from the last response. fillData sorts these into mClearServices and
	 * mDecorateServices, which back the two adapters.
	 */
	private List<Service> mServices;
	private List<Service> mClearServices;
	private List<Service> mDecorateServices;
	private RecyclerView mClearRecyclerView;
	private RecyclerView.Adapter mClearAdapter;
	private LinearLayoutManager mClearLayoutManager;

	private RecyclerView mDecorateRecyclerView;
	private RecyclerView.Adapter mDecorateAdapter;
	private RecyclerView.LayoutManager mDecorateLayoutManager;

	private TheProgressBar mProgress;
	/**
	 * Starts as the incoming selection, used to preselect. setServices then rebuilds it as the
	 * outgoing result.
	 */
	private ArrayList<Service> mSelectedService;

	/**
	 * City from the "city" extra, sent with the services request.
	 */
	private String mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_select_service);
		this.findViewById(R.id.btn_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Returning also saves, so leaving with nothing selected shows the toast
						// and keeps the screen open.
						setServices();
					}
				});
		((TextView) this.findViewById(R.id.title)).setText("服务项目");
		this.findViewById(R.id.tv_save).setOnClickListener(this);

		mServices = new ArrayList<Service>();
		mClearServices = new ArrayList<Service>();
		mDecorateServices = new ArrayList<Service>();
		mSelectedService = new ArrayList<Service>();

		mCity = getIntent().getStringExtra("city");

		// If the extra is missing, nothing is preselected.
		ArrayList<Service> ss = (ArrayList<Service>) getIntent()
				.getSerializableExtra("selected");
		if (ss != null)
			mSelectedService.addAll(ss);

		mProgress = new TheProgressBar(mActivity, R.id.layout_main);

		// Uses the org.solovyev LinearLayoutManager imported above, not the support library's
		// class.
		mClearLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		mClearRecyclerView = (RecyclerView) this
				.findViewById(R.id.recyclerview_clear);
		mClearRecyclerView.setLayoutManager(mClearLayoutManager);

		mDecorateLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		mDecorateRecyclerView = (RecyclerView) this
				.findViewById(R.id.recyclerview_decorate);
		mDecorateRecyclerView.setLayoutManager(mDecorateLayoutManager);

		mClearAdapter = new RecyclerViewServiceAdapter(mActivity, Service.CLEAR,
				mClearServices, new OnItemClickListener() {

					@Override
					public void onItemClick(int position) {
						Service s = mClearServices.get(position);
						// Tapping the selected item clears it. Tapping another clears every
						// selection first, so the clear list never holds two selected services.
						if (s.isSelected()) {
							s.setSelected(false);
						} else {
							for (Service ss : mClearServices) {
								if (ss.isSelected()) {
									ss.setSelected(false);
								}
							}
							s.setSelected(true);
						}

						mClearAdapter.notifyDataSetChanged();
					}
				}, null);
		mDecorateAdapter = new RecyclerViewServiceAdapter(mActivity, Service.DECORATE,
				mDecorateServices, new OnItemClickListener() {

					@Override
					public void onItemClick(int position) {
						Service s = mDecorateServices.get(position);
						// Decorate services toggle independently, so any number may be selected.
						s.setSelected(!s.isSelected());
						mDecorateAdapter.notifyDataSetChanged();

					}
				}, null);
		mClearRecyclerView.setAdapter(mClearAdapter);
		mDecorateRecyclerView.setAdapter(mDecorateAdapter);

		mProgress.show();
		getDataFromNet();

	}

	private void getDataFromNet() {
		WebApiUtils.getInstance().getServices(mCity,
				new WebApiResponseArrayListener() {

					@Override
					public void onSuccess(List<CoreObject> result) {
						mProgress.dismiss();
						mServices.clear();
						for (CoreObject o : result) {
							Service s = (Service) o;
							mServices.add(s);
						}
						fillData();
					}

					@Override
					public void onFailure(WebApiError webApiError) {
						mProgress.dismiss();
						ProjectUtils.showToast(mActivity,
								webApiError.getClientMessage());
						Log.e("getservice",
								"failed" + webApiError.getClientMessage());
					}

					@Override
					public void onError(String error) {
						mProgress.dismiss();
						ProjectUtils.showToast(mActivity, error);
						Log.e("getservice", "error" + error);
					}
				});
	}

	private void fillData() {

		// Matches by id rather than identity, because the services from the intent are distinct
		// objects from the ones in the response. Example: a selected id 7 marks the fetched
		// service with id 7.
		for (Service s : mServices) {
			for (Service selected : mSelectedService) {
				if (s.getId() == selected.getId()) {
					s.setSelected(true);
				}
			}

			// Any type other than CLEAR goes to the decorate list.
			if (s.getType() == Service.CLEAR) {
				mClearServices.add(s);

			} else {
				mDecorateServices.add(s);
			}
		}
		mClearAdapter.notifyDataSetChanged();
		mDecorateAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			setServices();
			break;

		default:
			break;
		}

	}

	private void setServices() {
		// Rebuilt from scratch, clear selections first, then decorate selections, so the result
		// reflects only the current state of the two lists.
		mSelectedService.clear();
		for (Service s : mClearServices) {
			if (s.isSelected()) {
				mSelectedService.add(s);
			}
		}
		for (Service s : mDecorateServices) {

			if (s.isSelected()) {
				mSelectedService.add(s);
			}
		}

		// At least one service is required before a result is set.
		if (mSelectedService.size() == 0) {
			ProjectUtils.showToast(mActivity, "请至少选择一个服务项目");
		} else {
			Intent intent = new Intent();
			intent.putExtra("services", mSelectedService);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

}
