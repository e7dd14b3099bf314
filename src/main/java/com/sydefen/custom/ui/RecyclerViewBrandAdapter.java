/*
 * Fills a brand-picker list that starts with a hot-brand header followed by a mixed list of brand
 * rows and section titles. Adapter position 0 is always the header, and position p maps to index
 * p-1 of mCarBrands. Each element's runtime class picks its view type, which in turn picks the
 * layout and the holder setup. Tapping a brand row reports its list index to the click listener.
 * Tapping a hot-brand chip returns that brand's name and id as the activity result and closes the
 * activity.
 */
package com.sydefen.custom.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.data.CarBrand;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.Section;
import com.sydefen.custom.listener.OnItemClickListener;
import com.sydefen.custom.listener.OnItemLongClickListener;
import com.sydefen.custom.ui.view.FlowLayout;

import java.util.List;

public class RecyclerViewBrandAdapter extends RecyclerView.Adapter<RecyclerViewBrandAdapter.ViewHolder> {
    private BaseActivity mActivity;
    private List<CoreObject> mCarBrands;
    private OnItemClickListener mListener;
    private OnItemLongClickListener mLongListener;
    /**
     * Brands shown as chips in the header; an empty list hides the header.
     */
    private List<CarBrand> mHotBrand;

    public RecyclerViewBrandAdapter(BaseActivity activity, List<CoreObject> cars, List<CarBrand> hotBrands,
            OnItemClickListener onClickListener, OnItemLongClickListener onLongClickListener) {
        this.mActivity = activity;
        this.mCarBrands = cars;
        this.mHotBrand = hotBrands;
        this.mListener = onClickListener;
        this.mLongListener = onLongClickListener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty brand list still yields a count of 1.
        return mCarBrands.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for the header, 1 for a CarBrand row and 2 for anything else, which
        // onBindViewHolder casts to Section. For the list [Section A, Audi], positions 0, 1 and 2
        // give types 0, 2 and 1.
        if (position == 0) {
            return 0;
        } else if (mCarBrands.get(position - 1) instanceof CarBrand) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                setHotBrands(holder.mHotLayout, holder.mView);
                break;
            case 1:
                CarBrand carBrand = (CarBrand) mCarBrands.get(position - 1);
                holder.mName.setText(carBrand.getName());
                break;
            case 2:
                Section section = (Section) mCarBrands.get(position - 1);
                holder.mName.setText(section.getTitle());
                break;
        }
    }

    public void setHotBrands(FlowLayout flowLayout, View layout) {
        // Clearing first keeps chips from piling up when the header is bound again.
        flowLayout.removeAllViews();
        if (mHotBrand.size() == 0) {
            layout.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            flowLayout.setVisibility(View.VISIBLE);

        }
        for (CarBrand brand : mHotBrand) {
            View view = View.inflate(mActivity, R.layout.item_text_hot, null);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            // Name and id travel on the chip's tags so one click handler can read them from
            // whichever chip was tapped.
            view.setTag(R.id.name, brand.getName());
            view.setTag(R.id.id, brand.getId());
            name.setText(brand.getName());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String name = (String) v.getTag(R.id.name);
                    int id = (Integer) v.getTag(R.id.id);
                    // Returns the chosen brand to the caller as the extras "name" and "id" with
                    // RESULT_OK, then finishes the activity.
                    mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("name", name).putExtra("id", id));
                    mActivity.finish();
                }
            });
            flowLayout.addView(view);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layout = null;
        switch (viewType) {
            case 0:
                layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hot, viewGroup, false);
                break;
            case 1:
                layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_car_model, viewGroup, false);
                break;
            case 2:
                layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_section, viewGroup, false);
                break;
        }
        // The view type decides which fields the holder fills, so each holder has only the fields
        // of its type.
        return new ViewHolder(layout, viewType, mListener, mLongListener);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        FlowLayout mHotLayout;

        View mView;

        TextView mName;

        public ViewHolder(View layout, int type, final OnItemClickListener listener,
                OnItemLongClickListener longClickListener) {
            super(layout);
            switch (type) {
                case 0:
                    mView = layout;
                    mHotLayout = (FlowLayout) layout.findViewById(R.id.layout_hot);
                    break;
                case 1:
                    mName = (TextView) layout.findViewById(R.id.tv_name);
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // Subtracts 1 for the header, so the listener gets an index into
                                // the list passed to the constructor; section rows have no click
                                // handler.
                                listener.onItemClick(ViewHolder.this.getPosition() - 1);
                            }
                        }
                    });
                    break;
                case 2:
                    mName = (TextView) layout.findViewById(R.id.tv_name);
                    break;
            }
        }
    }
}
