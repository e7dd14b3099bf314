/*
 * Shows a list of services, each with a name, a price and a check image. Binding sets the colors
 * from the service type and its selected flag: green for a selected CLEAR service, pink for a
 * selected DECORATE service, grey for anything else. The check image's selected state follows the
 * same flag. A tap passes the row position to the click listener, and the divider is hidden on the
 * last row.
 */
package com.sydefen.custom.ui;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.data.Service;
import com.sydefen.custom.listener.OnItemClickListener;
import com.sydefen.custom.listener.OnItemLongClickListener;

import java.util.List;

public class RecyclerViewServiceAdapter extends RecyclerView.Adapter<RecyclerViewServiceAdapter.ViewHolder> {
    private BaseActivity mActivity;
    private List<Service> mServices;
    private OnItemClickListener mListener;
    private OnItemLongClickListener mLongListener;
    /**
     * Type supplied by the caller and stored; the binding code reads each service's own type
     * instead.
     */
    private int mServiceType;

    public RecyclerViewServiceAdapter(BaseActivity activity, int type, List<Service> services,
            OnItemClickListener onClickListener, OnItemLongClickListener onLongClickListener) {
        this.mActivity = activity;
        this.mServices = services;
        this.mListener = onClickListener;
        this.mServiceType = type;
        this.mLongListener = onLongClickListener;
    }

    @Override
    public int getItemCount() {
        return mServices.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Service service = mServices.get(position);
        // Color follows the service's own type and flag, so CLEAR and DECORATE services in one
        // list show different highlight colors.
        if (service.getType() == Service.CLEAR && service.isSelected()) {
            holder.mName.setTextColor(Color.parseColor("#359e8d"));
            holder.mPrice.setTextColor(Color.parseColor("#359e8d"));
            holder.mCheck.setBackgroundResource(R.drawable.check_green);
        } else if (service.getType() == Service.DECORATE && service.isSelected()) {
            holder.mName.setTextColor(Color.parseColor("#f4829d"));
            holder.mPrice.setTextColor(Color.parseColor("#f4829d"));
            holder.mCheck.setBackgroundResource(R.drawable.check_pink);
        } else {
            holder.mName.setTextColor(Color.parseColor("#666666"));
            holder.mPrice.setTextColor(Color.parseColor("#666666"));
        }
        holder.mName.setText(service.getName());
        // The price is appended after the currency sign without formatting, so it shows as the
        // Service returns it.
        holder.mPrice.setText("￥" + service.getPrice());
        holder.mCheck.setSelected(service.isSelected());
        // Hides the divider only under the last row: with 5 services, position 4 hides it.
        // INVISIBLE keeps the row height the same.
        if (position == getItemCount() - 1) {
            holder.mLine.setVisibility(View.INVISIBLE);
        } else {
            holder.mLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_service, viewGroup, false);
        return new ViewHolder(layout, mListener, mLongListener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        TextView mPrice;
        ImageView mCheck;
        ImageView mLine;

        public ViewHolder(View layout, final OnItemClickListener listener, OnItemLongClickListener longClickListener) {
            super(layout);
            mName = (TextView) layout.findViewById(R.id.tv_name);
            mPrice = (TextView) layout.findViewById(R.id.tv_price);
            mCheck = (ImageView) layout.findViewById(R.id.check);
            mLine = (ImageView) layout.findViewById(R.id.line);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position equals the index in mServices; the listener is called without a
                    // null check, so it must be supplied.
                    listener.onItemClick(ViewHolder.this.getPosition());
                }
            });
        }
    }
}
