/*
 * Feeds a ViewPager with three fixed order pages, titled in progress, finished and cancelled, each
 * a RecyclerView over the matching list in mOrders. instantiateItem builds a page's list view and
 * a new adapter, while destroyItem removes only the view; the adapter stays in adapters until that
 * page is made again. The list passed in must hold at least three inner lists, indexed by page
 * position.
 */
package com.sydefen.custom.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.sydefen.custom.R;
import com.sydefen.custom.data.Order;
import com.sydefen.custom.listener.OnItemClickListener;
import com.sydefen.custom.ui.OrderDetailActivity;

import java.util.ArrayList;
import java.util.Collections;

public class OrderViewPagerAdapter extends PagerAdapter {

	private Activity mActivity;
	private LayoutInflater inflater;
	/**
	 * Held as passed; item clicks index into it at click time.
	 */
	private ArrayList<ArrayList<Order>> mOrders;

	/**
	 * One order list adapter per page, stored at the page position; a page not made yet holds null.
	 */
	private ArrayList<RecyclerViewOrderAdapter> adapters = new ArrayList<RecyclerViewOrderAdapter>(
			Collections.<RecyclerViewOrderAdapter>nCopies(3, null));

	public OrderViewPagerAdapter(Activity activity,
			ArrayList<ArrayList<Order>> data) {
		this.mActivity = activity;
		this.mOrders = data;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		switch (position) {
		case 0:
			title = "进行中";
			break;
		case 1:
			title = "已完成";
			break;
		case 2:
			title = "已取消";
			break;
		default:
			break;
		}
		return title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ArrayList<Order> orders = mOrders.get(position);
		View view = inflater
				.inflate(R.layout.viewpager_recyclerview, container, false);
		LinearLayoutManager lm = new LinearLayoutManager(mActivity);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(lm);
		// set replaces the page's adapter, so pages can be made in any order and again.
		adapters.set(position, new RecyclerViewOrderAdapter(mActivity, orders,
				new OnItemClickListener() {

					@Override
					public void onItemClick(int itemPosition) {
						// Looks the order up through mOrders when tapped, so it follows whatever
						// list sits at this page index at that moment.
						Order order = mOrders.get(position).get(itemPosition);
						MobclickAgent.onEvent(mActivity, "goto order detail");
						mActivity.startActivity(new Intent(mActivity, OrderDetailActivity.class).putExtra("orderNumber", order.getOrderNumber()));
					}
				}, null));

		recyclerView.setAdapter(adapters.get(position));
		// The other branch uses INVISIBLE rather than GONE, which keeps the empty view's space in
		// the layout.
		if (orders.size() == 0) {
			view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.empty).setVisibility(View.INVISIBLE);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every page as stale, so notifyDataSetChanged makes the ViewPager
		// destroy and rebuild all pages with fresh adapters.
		return PagerAdapter.POSITION_NONE;
	}

}
