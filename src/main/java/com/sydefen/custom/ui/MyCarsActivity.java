/*
 * Lists the signed-in user's cars as rows built by hand into a LinearLayout, refilling them from
 * the web API every time the screen starts. The intent's "type" extra picks the mode. In type 1 a
 * tapped row opens an edit/delete dialog; in type 2 a list passed in "cars" is shown and the
 * tapped car is returned as the result. Tapping a row stores the car in clickCar, which the
 * dialogs' buttons then read through the shared onClick switch. A confirmed delete calls the API
 * and, on success, drops the car locally and redraws.
 */
package com.sydefen.custom.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.core.WebApiResponseArrayListener;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.Car;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.ui.view.TheProgressBar;
import com.sydefen.custom.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCarsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Source for the rows. Its indexes are the row tags, so any change to it must be followed by
     * setCars.
     */
    private ArrayList<Car> mMyCars = new ArrayList<>();
    private LinearLayout mMyCarsLayout;
    /**
     * Read once in onCreate; any value other than 1 makes a row tap return the car instead of
     * opening the dialog.
     */
    private int mType;
    /**
     * The car behind the last tapped row, read by the edit, delete and confirm handlers.
     */
    Car clickCar;
    private TheProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cars);
        progress = new TheProgressBar(mActivity, R.id.layout_main);
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("车辆信息管理");
        TextView newCarView = (TextView) findViewById(R.id.tv_new);
        newCarView.setOnClickListener(this);

        findViewById(R.id.tv_set_commonly).setOnClickListener(this);
        mMyCarsLayout = (LinearLayout) findViewById(R.id.layout_cars);

        // Defaults to 1 when the extra is absent.
        mType = getIntent().getIntExtra("type", 1);

        if (mType == 2) {
            newCarView.setVisibility(View.GONE);
            title.setText("选择车辆");
            // In pick mode the passed list is drawn at once; onStart then fetches from the server
            // and replaces it.
            ArrayList<Car> cars = (ArrayList<Car>) getIntent().getSerializableExtra("cars");
            mMyCars.addAll(cars);
            setCars();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the new-car and set-commonly screens, so
        // changes made there are refetched.
        progress.show();
        getDataFromNet();
    }

    /**
     * Rebuilds every row from scratch. Each row's tag is its index, e.g. the third row gets tag 2
     * and maps back to mMyCars.get(2). A car whose flag is set shows the commonly-used label, the
     * checked mark and blue text; others show grey. The last row hides its divider line.
     */
    private void setCars() {
        // An empty list hides the container entirely.
        if (mMyCars.size() == 0) {
            mMyCarsLayout.setVisibility(View.GONE);
        } else {
            mMyCarsLayout.setVisibility(View.VISIBLE);
        }
        mMyCarsLayout.removeAllViews();
        for (int i = 0; i < mMyCars.size(); i++) {
            View layout = View.inflate(mActivity, R.layout.item_my_car, null);
            TextView colorView = (TextView) layout.findViewById(R.id.tv_color);
            TextView brandView = (TextView) layout.findViewById(R.id.tv_brand);
            TextView numberView = (TextView) layout.findViewById(R.id.tv_number);
            ImageView checkView = (ImageView) layout.findViewById(R.id.check);
            TextView commonlyView = (TextView) layout.findViewById(R.id.tv_commonly);
            layout.setTag(i);
            Car car = mMyCars.get(i);
            if (car.isFlag()) {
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
            checkView.setSelected(car.isFlag());
            numberView.setText("(" + car.getCarNumber() + ")");
            brandView.setText(car.getCarModel());
            if (i == mMyCars.size() - 1) {
                layout.findViewById(R.id.line).setVisibility(View.INVISIBLE);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the boxed index set when the row was built.
                    int position = (int) v.getTag();
                    clickCar = mMyCars
                            .get(position);
                    if (mType == 1) {
                        showEditCarDialog();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("car", clickCar);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            mMyCarsLayout.addView(layout);
        }
    }

    AlertDialog dialog;

    /**
     * Both options route to onClick, which dismisses this dialog through the shared field before
     * acting.
     */
    private void showEditCarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = View.inflate(mActivity, R.layout.layout_dialog_car, null);
        builder.setView(view);
        view.findViewById(R.id.tv_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        dialog = builder.show();
    }

    private void showDeleteCarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = View.inflate(mActivity, R.layout.layout_dialog_delete_car, null);
        builder.setView(view);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("确认删除【" + clickCar.getCarModel() + "(" + clickCar.getCarNumber() + ")】的车辆？");
        view.findViewById(R.id.tv_delete_ok).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        dialog = builder.show();
    }

    /**
     * Every outcome dismisses the progress shown in onStart. On success the list is cleared,
     * refilled by casting each item to Car, and redrawn. A failure toasts and logs the client
     * message, and an error is only logged; both leave the old rows in place.
     */
    private void getDataFromNet() {
        WebApiUtils.getInstance().getMyCars(SessionContext.getInstance().getUser().getId(), new WebApiResponseArrayListener() {
            @Override
            public void onSuccess(List<CoreObject> object) {
                progress.dismiss();
                Log.e("getmycars", "success ");
                mMyCars.clear();
                for (CoreObject car : object) {
                    mMyCars.add((Car) car);
                }
                setCars();
            }

            @Override
            public void onFailure(WebApiError error) {
                progress.dismiss();
                ProjectUtils.showToast(mActivity, error.getClientMessage());
                Log.e("getmycars", "failure= " + error.getClientMessage());
            }

            @Override
            public void onError(String error) {
                progress.dismiss();
                Log.e("getmycars", "failure= " + error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_new:
                startActivity(new Intent(mActivity, NewCarActivity.class));
                break;
            case R.id.tv_set_commonly:
                Intent setCommonlyIntent = new Intent(mActivity, SetCommonlyUsedActivity.class);
                // Passes the current list, which may still be the preloaded one if the fetch has
                // not returned yet.
                setCommonlyIntent.putExtra("cars", mMyCars);
                startActivity(setCommonlyIntent);
                break;
            case R.id.tv_edit:
                dialog.dismiss();
                // Same screen as tv_new, but given the tapped car's id and each field as separate
                // extras.
                Intent intent = new Intent(mActivity, NewCarActivity.class);
                intent.putExtra("id", clickCar.getId());
                intent.putExtra("brand", clickCar.getCarBrand());
                intent.putExtra("color", clickCar.getColor());
                intent.putExtra("model", clickCar.getCarModel());
                intent.putExtra("number", clickCar.getCarNumber());
                intent.putExtra("modelId", clickCar.getCarModelId());
                intent.putExtra("brandId", clickCar.getCarBrandId());
                startActivity(intent);
                break;
            case R.id.tv_delete:
                // Closes the options dialog before the confirm dialog replaces it in the dialog
                // field.
                dialog.dismiss();
                showDeleteCarDialog();
                break;
            case R.id.tv_delete_ok:
                int uid = SessionContext.getInstance().getUser().getId();
                // Captures the car before the dialog closes, so a tap made in the meantime does not
                // change which car is removed.
                final int carId = clickCar.getId();
                final Car deletedCar = clickCar;
                dialog.dismiss();
                if (ProjectUtils.isNetworkAvailable()) {
                    // Without a network only a toast shows and the list is left unchanged.
                    WebApiUtils.getInstance().getDeleteMyCar(uid, carId, new WebApiResponseListener() {
                        @Override
                        public void onSuccess(CoreObject object) {
                            ProjectUtils.showToast(mActivity, "删除成功");
                            // Removes the captured car through remove(Object), then setCars retags
                            // the remaining rows so the tags match the shorter list.
                            mMyCars.remove(deletedCar);
                            setCars();
                        }

                        @Override
                        public void onFailure(WebApiError error) {
                            ProjectUtils.showToast(mActivity, error.getClientMessage());
                        }

                        @Override
                        public void onError(String error) {
                            ProjectUtils.showToast(mActivity, error);
                        }
                    });
                } else {
                    ProjectUtils.showNetErrorToast(mActivity);
                }
                break;

            case R.id.tv_cancel:
                dialog.dismiss();
                break;
        }
    }
}
