/*
 * Binds each order to one item_orders card, using the order's status to choose the status label,
 * its color and which optional rows appear. Taps on a card go to the listener given to the
 * constructor, while the pay button on a card opens PaymentActivity directly with the order number
 * and price. ViewHolder is an inner class so its click handlers can reach this adapter's mOrders
 * and mActivity. Every item uses one view type, so all holders share one layout.
 */
package com.sydefen.custom.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.data.Order;
import com.sydefen.custom.data.Service;
import com.sydefen.custom.listener.OnItemClickListener;
import com.sydefen.custom.listener.OnItemLongClickListener;
import com.sydefen.custom.ui.PaymentActivity;

import java.util.List;

public class RecyclerViewOrderAdapter extends
	RecyclerView.Adapter<RecyclerViewOrderAdapter.ViewHolder> {

	private Activity mActivity;
	/**
	 * Held as passed; positions given to the click handlers index into this same list, so changes
	 * to it must be reported to the adapter.
	 */
	private List<Order> mOrders;
	private OnItemClickListener mListener;
	private OnItemLongClickListener mLongListener;

	public RecyclerViewOrderAdapter(Activity activity, List<Order> orders,
			OnItemClickListener onClickListener,
			OnItemLongClickListener onLongClickListener) {
		mActivity = activity;
		mOrders = orders;
		mListener = onClickListener;
		mLongListener = onLongClickListener;
	}

	@Override
	public int getItemCount() {
		return this.mOrders.size();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Order order = mOrders.get(position);
		holder.mOrderNum.setText("订单编号：" + order.getOrderNumber());
		String statusText = "";
		String statusColor = "#98999A";
		// Row defaults before the status switch: merchant and creation time shown, the rest
		// hidden. A status outside the six cases keeps these defaults, with an empty label in the
		// default gray.
		boolean merchantAvailable = true;
		boolean makeOrderTime = true;
		boolean finishTime = false;
		boolean carInfo = false;
		boolean location = false;
		boolean pay = false;
		// Each case sets its own row flags; e.g. STATUS_SERVICE_FINISHED shows the pay button and
		// finish time with #F96A69, and STATUS_CANCELED hides the creation time and merchant but
		// shows the address.
		switch (order.getStatus()) {
		case Order.STATUS_WAITING:
			statusText = "等待接单";
			merchantAvailable = false;
			statusColor = "#27A6E3";
			break;
		case Order.STATUS_ACCEPTED:
			statusText = "已接单";
			statusColor = "#27A6E3";
			break;
		case Order.STATUS_SERVICING:
			statusText = "服务中";
			statusColor = "#27A6E3";
			break;
		case Order.STATUS_SERVICE_FINISHED:
			statusText = "待付款";
			pay = true;
			statusColor = "#F96A69";
			finishTime = true;
			break;
		case Order.STATUS_PAYED:
			statusText = "已完成";
			merchantAvailable = false;
			statusColor = "#1570D2";
			carInfo = true;
			finishTime = true;
			break;
		case Order.STATUS_CANCELED:
			statusText = "已取消";
			makeOrderTime = false;
			location = true;
			merchantAvailable = false;
			statusColor = "#98999A";
			break;
		default:
			break;
		}
		holder.mOrderStatus.setText(statusText);
		// Color.parseColor needs the "#RRGGBB" form, which every value set in the switch uses.
		holder.mOrderStatus.setTextColor(Color.parseColor(statusColor));

		// Each row's visibility is set in both branches because holders are reused; leaving one
		// unset would carry the previous order's state into this card.
		if (merchantAvailable) {
			holder.mMerchantLayout.setVisibility(View.VISIBLE);
			holder.mOrderMerchantName
					.setText("服务商户：" + order.getMerchantName());
			holder.mOrderMerchantPhoneNum
					.setText("联系电话：" + order.getMerchantPhoneNumber());
		} else {
			holder.mMerchantLayout.setVisibility(View.GONE);
		}
		String serviceName = "";
		// Joins service names with "、": for services A and B the loop builds "A、B、" and the
		// substring below drops the last character, giving "A、B"; with no services the text stays
		// empty.
		for (Service service : order.getServices()) {
			serviceName += service.getName() + "、";
		}
		if (!serviceName.isEmpty()) {
			serviceName = serviceName.substring(0, serviceName.length() - 1);
		}
		holder.mOrderServiceItems.setText("服务项目：" + serviceName);
		if (makeOrderTime) {
			holder.mOrderMakeTime.setVisibility(View.VISIBLE);
			holder.mOrderMakeTime.setText("下单时间：" + order.getCreatedAt());
		} else {
			holder.mOrderMakeTime.setVisibility(View.GONE);
		}
		if (finishTime) {
			holder.mOrderFinishTime.setVisibility(View.VISIBLE);
			holder.mOrderFinishTime.setText("完成时间：" + order.getEndAt());
		} else {
			holder.mOrderFinishTime.setVisibility(View.GONE);
		}
		if (carInfo) {
			holder.mOrderCarInfo.setVisibility(View.VISIBLE);
			holder.mOrderCarInfo.setText("车辆信息：" + order.getCarInfo());
		} else {
			holder.mOrderCarInfo.setVisibility(View.GONE);
		}
		if (location) {
			holder.mOrderServiceAddress.setVisibility(View.VISIBLE);
			holder.mOrderServiceAddress.setText("服务地点：" + order.getAddress());
		} else {
			holder.mOrderServiceAddress.setVisibility(View.GONE);
		}
		holder.mOrderTotalPrice.setText("合计金额：￥" + order.getPrice());
		if(pay){
			holder.mPayView.setVisibility(View.VISIBLE);
		} else{
			// INVISIBLE keeps the pay button's space in the layout.
			holder.mPayView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View layout;
		ViewHolder viewHolder;
		// Both branches inflate the same layout, and getItemViewType only returns 0.
		switch (viewType) {
		case 0:
			layout = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.item_orders, viewGroup, false);
			viewHolder = new ViewHolder(layout, this.mListener,
					this.mLongListener);
			break;
		default:
			layout = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.item_orders, viewGroup, false);
			viewHolder = new ViewHolder(layout, this.mListener,
					this.mLongListener);
			break;
		}
		return viewHolder;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView mOrderNum, mOrderStatus, mOrderMerchantName,
				mOrderMerchantPhoneNum, mOrderServiceItems, mOrderMakeTime,
				mOrderFinishTime, mOrderCarInfo, mOrderServiceAddress,
				mOrderTotalPrice;
		RelativeLayout mMerchantLayout;
		TextView mPayView;

		public ViewHolder(View layout, final OnItemClickListener listener,
				final OnItemLongClickListener longClickListener) {
			super(layout);
			mOrderNum = (TextView) layout.findViewById(R.id.order_number);
			mOrderStatus = (TextView) layout.findViewById(R.id.order_status);
			mOrderMerchantName = (TextView) layout
					.findViewById(R.id.order_customer_name);
			mOrderMerchantPhoneNum = (TextView) layout
					.findViewById(R.id.order_customer_phone_num);
			mOrderServiceItems = (TextView) layout
					.findViewById(R.id.order_service_items);
			mOrderMakeTime = (TextView) layout
					.findViewById(R.id.order_make_time);
			mOrderFinishTime = (TextView) layout
					.findViewById(R.id.order_finish_time);
			mOrderCarInfo = (TextView) layout.findViewById(R.id.order_car_info);
			mOrderServiceAddress = (TextView) layout
					.findViewById(R.id.order_service_address);
			mOrderTotalPrice = (TextView) layout
					.findViewById(R.id.order_totle_price);
			mMerchantLayout = (RelativeLayout) layout
					.findViewById(R.id.layout_merchant);
			mPayView = (TextView) layout.findViewById(R.id.tv_pay);
			mPayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the order at the holder's position when tapped, not the one it was
					// bound with.
					Order order = mOrders.get(getPosition());
					String orderNumber = order.getOrderNumber();
                    mActivity.startActivity(new Intent(mActivity, PaymentActivity.class).putExtra("orderNumber", orderNumber).putExtra("total", order.getPrice()));
				}
			});
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null item listener a card tap does nothing; the pay button still
					// works.
					if (listener != null) {
						listener.onItemClick(getPosition());
					}
				}
			});
		}
	}
}
