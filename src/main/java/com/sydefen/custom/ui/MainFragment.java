/*
 * Home-screen fragment. When its view is created, it takes the last known location from each
 * enabled provider and subscribes to updates. Each fix is geocoded on a worker thread into a city
 * and a first address line, which are posted back to the UI thread. The at-door button opens the
 * order detail while the static flags report an unpaid order. It asks the user to wait while mCity
 * is still null, and otherwise starts AtDoorServiceActivity with the city, address and
 * coordinates. mActivity is set in onAttach, before onCreateView uses it.
 */
package com.sydefen.custom.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sydefen.custom.R;
import com.sydefen.custom.utils.ProjectUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 首页：定位用户所在的城市和地址，从这里预约上门服务；有未完成的订单时打开该订单。
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    /**
     * 由OrdersFragment在取得订单后设置：是否有未付款的订单，以及该订单的编号。
     */
    public static boolean hasUnpayedOrder = false;
    /**
     * Order number that goes with hasUnpayedOrder; it is passed on only when that flag is true.
     */
    public static String orderNumber;

    private MainActivity mActivity;
    private TextView mAddressView;
    private LocationManager mLocationManager;
    private String mCity;
    private String mAddress;
    private double mLongitude;
    private double mLatitude;

    /**
     * One listener serves all providers; each fix it receives goes through setLocation like the
     * cached ones.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        view.findViewById(R.id.btn_return).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText("首页");
        mAddressView = (TextView) view.findViewById(R.id.tv_address);
        view.findViewById(R.id.btn_at_door).setOnClickListener(this);

        // getProviders(true) lists only enabled providers, so a disabled provider gives neither a
        // cached fix nor updates.
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                setLocation(location);
            }
            // Updates come at most every 60000 ms and only after moving 100 m, separately for each
            // provider.
            mLocationManager.requestLocationUpdates(provider, 60000, 100, mLocationListener);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A single removeUpdates call unregisters the listener from every provider it was
        // registered with.
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * 记下经纬度，并在后台线程中把位置转换成城市和地址。
     */
    private void setLocation(Location location) {
        mLongitude = location.getLongitude();
        mLatitude = location.getLatitude();
        // Locale.CHINA asks the geocoder for Chinese place names.
        final Geocoder geocoder = new Geocoder(mActivity, Locale.CHINA);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getFromLocation can block on a network lookup, which is why this runs on a
                    // separate thread. maxResults 1 keeps only the best match.
                    List<Address> addresses = geocoder.getFromLocation(mLatitude, mLongitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        final Address address = addresses.get(0);
                        // The TextView must be touched on the UI thread. mCity is also written
                        // there, the same thread on which onClick reads it.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCity = address.getLocality();
                                mAddress = address.getAddressLine(0);
                                mAddressView.setText(mAddress);
                            }
                        });
                    }
                } catch (IOException e) {
                    // A failed lookup keeps the previous city and address, so mCity stays null
                    // until some lookup succeeds.
                    Log.e("location", "geocoder failed " + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_at_door:
                MobclickAgent.onEvent(mActivity, "at door service");
                // The unpaid-order check comes first, so a pending order opens its detail even
                // when the location is known.
                if (hasUnpayedOrder) {
                    ProjectUtils.showToast(mActivity, "您有未完成的订单");
                    startActivity(new Intent(mActivity, OrderDetailActivity.class)
                            .putExtra("orderNumber", orderNumber));
                } else if (mCity == null) {
                    ProjectUtils.showToast(mActivity, "正在定位，请稍候");
                } else {
                    startActivity(new Intent(mActivity, AtDoorServiceActivity.class)
                            .putExtra("city", mCity).putExtra("address", mAddress)
                            .putExtra("longitude", mLongitude).putExtra("latitude", mLatitude));
                }
                break;
        }
    }
}
