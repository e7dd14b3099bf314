/*
 * Shows a flat list of car model names with a single view type, and binding position p displays
 * model p. Tapping a row passes the row's adapter position, which is the same as its index in
 * mCarModels, to the click listener.
 */
package com.sydefen.custom.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.data.CarModel;
import com.sydefen.custom.listener.OnItemClickListener;
import com.sydefen.custom.listener.OnItemLongClickListener;

import java.util.List;

public class RecyclerViewModelAdapter extends RecyclerView.Adapter<RecyclerViewModelAdapter.ViewHolder> {
    private BaseActivity mActivity;
    private List<CarModel> mCarModels;
    private OnItemClickListener mListener;
    private OnItemLongClickListener mLongListener;

    public RecyclerViewModelAdapter(BaseActivity activity, List<CarModel> cars, OnItemClickListener onClickListener,
            OnItemLongClickListener onLongClickListener) {
        this.mActivity = activity;
        this.mCarModels = cars;
        this.mListener = onClickListener;
        this.mLongListener = onLongClickListener;
    }

    @Override
    public int getItemCount() {
        return mCarModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so the type is always 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CarModel carModel = mCarModels.get(position);
        holder.mName.setText(carModel.getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_car_model, viewGroup, false);
        return new ViewHolder(layout, viewType, mListener, mLongListener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;

        public ViewHolder(View layout, int type, final OnItemClickListener listener,
                OnItemLongClickListener longClickListener) {
            super(layout);
            mName = (TextView) layout.findViewById(R.id.tv_name);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Called without a null check, so the adapter needs a non-null click listener.
                    listener.onItemClick(ViewHolder.this.getPosition());
                }
            });
        }
    }
}
