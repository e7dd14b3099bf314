/*
 * Shows car brands fetched from the web API in a list grouped by tag, with a letter slide bar for
 * jumping between groups, and returns the tapped brand's name and id to the caller. onCreate wires
 * the adapter to two initially empty lists, shows the progress bar and starts the request. On
 * success, fillData fills those lists and the slide bar's letters in one pass. mCarBrands is
 * shared by the adapter, the item click handler and the slide-bar scroll lookup, so an index means
 * the same entry in all three.
 */
package com.sydefen.custom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.core.WebApiResponseArrayListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CarBrand;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.Section;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.listener.OnItemClickListener;
import com.sydefen.custom.ui.view.SlideBar;
import com.sydefen.custom.ui.view.TheProgressBar;
import com.sydefen.custom.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectBrandActivity extends BaseActivity {

	private RecyclerView mRecyclerView;
	/**
	 * Holds Section headers interleaved with CarBrand entries in display order, one header before
	 * each run of brands with the same tag.
	 */
	private List<CoreObject> mCarBrands;
	/**
	 * Brands whose isHot() is true, collected by fillData and handed to the adapter with the main
	 * list.
	 */
	private List<CarBrand> mHotBrands;
	private RecyclerView.Adapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	private SlideBar mSlideBar;
	private TheProgressBar mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_brand);

		this.findViewById(R.id.btn_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		((TextView) this.findViewById(R.id.title)).setText("车辆品牌");

		mCarBrands = new ArrayList<CoreObject>();
		mHotBrands = new ArrayList<CarBrand>();
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mLayoutManager = new LinearLayoutManager(mActivity);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mAdapter = new RecyclerViewBrandAdapter(mActivity, mCarBrands,
				mHotBrands, new OnItemClickListener() {

					@Override
					public void onItemClick(int position) {
						CarBrand brand = (CarBrand) mCarBrands.get(position);
						// The caller reads the choice from the "name" and "id" extras.
						setResult(
								RESULT_OK,
								new Intent().putExtra("name", brand.getName())
										.putExtra("id", brand.getId()));
						finish();

					}
				}, null);
		mSlideBar = (SlideBar) findViewById(R.id.slide_bar);
		mRecyclerView.setAdapter(mAdapter);

		mProgress = new TheProgressBar(mActivity, R.id.layout_main);
		mProgress.show();
		getDataFromNet();
		mSlideBar.setOnTouchLetterChangeListener(new SlideBar.OnTouchLetterChangeListener() {

			@Override
			public void onTouchLetterChange(MotionEvent event, String s) {
				switch (event.getAction()) {
				// ACTION_UP falls through into default, so every touch action runs the lookup and
				// scroll.
				case MotionEvent.ACTION_UP:
				default:
					// Stays 0 when no Section title equals s, so the list then scrolls to position
					// 1.
					int scrollPosition = 0;
					for (int i = 0; i < mCarBrands.size(); i++) {
						CoreObject o = mCarBrands.get(i);
						if (o instanceof Section) {
							Section section = (Section) o;
							if (section.getTitle().equals(s)) {
								scrollPosition = i;
							}
						}
					}
					// Example: for entries [Section A, brand, brand, Section B, brand] and letter
					// "B", scrollPosition is 3, so adapter position 4 is scrolled to the top with
					// no offset.
					mLayoutManager.scrollToPositionWithOffset(scrollPosition + 1, 0);
					break;
				}

			}
		});

	}

	private void fillData(List<CoreObject> data) {
		// The letters are rebuilt on each load, with one leading entry placed before the tags.
		mSlideBar.letters.clear();
		mSlideBar.letters.add("");
		// Assumes the brands arrive grouped by tag. A new Section opens whenever a brand's tag
		// differs from the previous brand's tag, so tags A, A, B give [Section A, b1, b2, Section
		// B, b3] and add letters A and B.
		for (int i = 0; i < data.size(); i++) {

			CarBrand brand = (CarBrand) data.get(i);
			if (brand.isHot()) {
				mHotBrands.add(brand);
			}
			// The first brand always opens a section because it has no predecessor to compare
			// with.
			if (i == 0) {
				Section sect = new Section(brand.getTag());
				mCarBrands.add(sect);
				mCarBrands.add(brand);
				mSlideBar.letters.add(brand.getTag());
				continue;
			} else {
				if (!brand.getTag()
						.equals(((CarBrand) data.get(i - 1)).getTag())) {
					Section sect = new Section(brand.getTag());
					mCarBrands.add(sect);
					mSlideBar.letters.add(brand.getTag());

				}
				mCarBrands.add(brand);
			}
		}
		// Redraws the bar with its new letters and refreshes the list from the grown mCarBrands.
		mSlideBar.invalidate();
		mAdapter.notifyDataSetChanged();

	}

	private void getDataFromNet() {

		WebApiUtils.getInstance().getCarBrands(
				new WebApiResponseArrayListener() {

					@Override
					public void onSuccess(List<CoreObject> result) {
						Log.e("get brand", "success");
						mProgress.dismiss();
						fillData(result);
					}

					@Override
					public void onFailure(WebApiError webApiError) {

						mProgress.show();
						ProjectUtils.showToast(mActivity,
								webApiError.getClientMessage());
						Log.e("get brand", "fail  "
								+ webApiError.getClientMessage());

					}

					@Override
					public void onError(String error) {

						mProgress.show();
						Log.e("get brand", "error  " + error);

					}
				});

	}

}
