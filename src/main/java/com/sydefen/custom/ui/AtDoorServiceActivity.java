/*
 * Collects a door-to-door service order: the chosen services, a car (brand, model, colour, plate
 * number), a contact phone and an address, and then submits them. On first launch it loads
 * services for the intent's city, then the user's cars, and fills the form from the chosen car. On
 * restore it uses the saved bundle instead. Picker screens report back through onActivityResult,
 * keyed by the REQUEST_CODE constants, and five field flags kept by text watchers decide through
 * setButtonEnable whether submit is usable. Submitting first saves or updates the car, then
 * creates the order with the returned car id.
 */
package com.sydefen.custom.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.sydefen.custom.data.OrderNumber;
import com.sydefen.custom.data.Service;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.ui.view.TheProgressBar;
import com.sydefen.custom.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.List;

public class AtDoorServiceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each picker
	 * result is routed by these values, so they must stay distinct.
	 */
	public static final int REQUEST_CODE_SERVICE = 0;
	public static final int REQUEST_CODE_CAR = 1;
	public static final int REQUEST_CODE_BRAND = 2;
	public static final int REQUEST_CODE_MODEL = 3;
	private TheProgressBar progress;
	private TextView mSubmitView;
	private LinearLayout mServiceLayout;
	private TextView mPriceView;
	private EditText mPhoneNumberView;
	private EditText mColorView;
	private EditText mNumberView;
	private EditText mLocationView;
	private ImageView mPhoneNumberImage;
	private ImageView mColorImage;
	private ImageView mNumberImage;
	private ImageView mBrandImage;
	private ImageView mModelImage;
	private TextView mBrandView;
	private TextView mModelView;
	/**
	 * Coordinates from the intent or the saved bundle, sent unchanged with the order; they are 0
	 * when the intent lacks them.
	 */
	private double longitude,latitude;
	private String mAddress;
	/**
	 * Services shown and ordered, filled from the network (first item only), the bundle or the
	 * service picker, and rendered by setServices.
	 */
	private ArrayList<Service> mServices;
	/**
	 * The user's cars from getCarsFromNet, handed to the car picker; they are not written to the
	 * bundle.
	 */
	private ArrayList<Car> mCars = new ArrayList<>();
	private TextView mSelectCarView;
	/**
	 * Car whose data fills the form; its id and flag go with submit, and a null car submits id 0
	 * with flag false.
	 */
	private Car mCar;
	/**
	 * Each flag is true while its field is not yet valid, and setButtonEnable allows submit only
	 * when all five are false. Phone starts false and the others start true; the watchers and
	 * setCar update them.
	 */
	private boolean mIsPhoneNumberEmpty = false;
	private boolean mIsColorEmpty = true;
	private boolean mIsBrandEmpty = true;
	private boolean mIsModelEmpty = true;
	private boolean mIsNumberEmpty = true;
	/**
	 * Sum of the listed services' prices, rebuilt from zero on each setServices call.
	 */
	private int mTotalPrice;
	/**
	 * Brand and model ids, where 0 means none chosen; a zero brand id blocks opening the model
	 * picker.
	 */
	private int mModelId;
	private int mBrandId;
	private String mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_door_service);
		mServices = new ArrayList<>();

		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("上门服务");

		progress = new TheProgressBar(mActivity,R.id.layout_main);
		mServiceLayout = (LinearLayout) findViewById(R.id.layout_services);
		mPhoneNumberView = (EditText) findViewById(R.id.et_phone_number);
		findViewById(R.id.layout_brand).setOnClickListener(this);
		findViewById(R.id.layout_model).setOnClickListener(this);
		mNumberView = (EditText) findViewById(R.id.et_number);
		mColorView = (EditText) findViewById(R.id.et_color);
		mBrandView = (TextView) findViewById(R.id.tv_brand);
		mModelView = (TextView) findViewById(R.id.tv_model);
		mPhoneNumberImage = (ImageView) findViewById(R.id.img_phone_number);
		mNumberImage = (ImageView) findViewById(R.id.img_number);
		mColorImage = (ImageView) findViewById(R.id.img_color);
		mBrandImage = (ImageView) findViewById(R.id.img_brand);
		mModelImage = (ImageView) findViewById(R.id.img_model);
		mSubmitView = (TextView) findViewById(R.id.btn_submit);
		mPriceView = (TextView) findViewById(R.id.tv_price);
		mLocationView = (EditText) findViewById(R.id.tv_location);
		mSelectCarView = (TextView) findViewById(R.id.btn_select_car);
		mSelectCarView.setVisibility(View.INVISIBLE);
		mSelectCarView.setOnClickListener(this);
		mSubmitView.setOnClickListener(this);
		// The watchers go on before any text is set, so restored texts update the field flags.
		setEditTextListener();
		// On restore, the saved state is used and no network request is made. Otherwise city,
		// address and coordinates come from the intent, with coordinates defaulting to 0, and the
		// progress bar shows until the requests below answer.
		if (savedInstanceState != null) {
			mServices.addAll((ArrayList) savedInstanceState.getSerializable("services"));
			mCity = savedInstanceState.getString("city");
			mAddress = savedInstanceState.getString("address");
			longitude = savedInstanceState.getDouble("longitude");
			latitude = savedInstanceState.getDouble("latitude");
			mBrandId = savedInstanceState.getInt("brandId");
			mModelId = savedInstanceState.getInt("modelId");
			String brand = savedInstanceState.getString("brand");
			String model = savedInstanceState.getString("model");
			String color = savedInstanceState.getString("color");
			String number = savedInstanceState.getString("number");
			mModelView.setText(model);
			mBrandView.setText(brand);
			mColorView.setText(color);
			mNumberView.setText(number);
		} else {
			mCity = getIntent().getStringExtra("city");
			mAddress = getIntent().getStringExtra("address");
			longitude = getIntent().getDoubleExtra("longitude", 0);
			latitude = getIntent().getDoubleExtra("latitude", 0);
			// The progress bar stays until getCarsFromNet answers or the service request fails,
			// because a successful service request chains into the car request.
			progress.show();
			getServicesFromNet();
		}
		if (mAddress != null && !TextUtils.isEmpty(mAddress)) {
			mLocationView.setText(mAddress);
		}
		// The phone always comes from the session user, also on restore, since it is not saved in
		// the bundle; the watcher then sets the phone flag from isPhoneNumber.
		mPhoneNumberView.setText(SessionContext.getInstance().getUser().getPhone());
		// On first launch the list is still empty here, so the service section stays hidden until
		// getServicesFromNet answers and calls setServices again.
		setServices();
	}

	/**
	 * Re-checks the flags each time the screen becomes visible, for example after returning from a
	 * picker.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setButtonEnable();
	}

	//手机号、车牌、品牌、型号、颜色的输入监听事件
	private void setEditTextListener() {
		// Brand and model count as empty only while their text equals the placeholder that setCar
		// writes when there is no car; any other text counts as chosen and gets the highlight
		// colour and icon.
		mBrandView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("请选择车辆品牌".equals(s.toString())) {
					mIsBrandEmpty = true;
					mBrandView.setTextColor(Color.parseColor("#636365"));
					mBrandImage.setBackgroundResource(R.mipmap.car_brand_no);
				} else {
					mIsBrandEmpty = false;
					mBrandView.setTextColor(Color.parseColor("#1ca1ec"));
					mBrandImage.setBackgroundResource(R.mipmap.car_brand_yes);
				}
				setButtonEnable();
			}
		});

		mModelView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ("请选择车辆型号".equals(s.toString())) {
					mIsModelEmpty = true;
					mModelView.setTextColor(Color.parseColor("#636365"));
					mModelImage.setBackgroundResource(R.mipmap.car_model_no);
				} else {
					mIsModelEmpty = false;
					mModelView.setTextColor(Color.parseColor("#1ca1ec"));
					mModelImage.setBackgroundResource(R.mipmap.car_model_yes);
				}
				setButtonEnable();
			}
		});

		// Plate number and colour count as filled as soon as they hold one character; no format is
		// checked.
		mNumberView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					mIsNumberEmpty = false;
					mNumberImage.setBackgroundResource(R.mipmap.car_number_yes);
				} else {
					mIsNumberEmpty = true;
					mNumberImage.setBackgroundResource(R.mipmap.car_number_no);
				}
				setButtonEnable();
			}
		});

		mColorView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					mIsColorEmpty = false;
					mColorImage.setBackgroundResource(R.mipmap.car_color_yes);
				} else {
					mIsColorEmpty = true;
					mColorImage.setBackgroundResource(R.mipmap.car_color_no);
				}
				setButtonEnable();
			}
		});
		// Unlike the other fields, the phone must pass ProjectUtils.isPhoneNumber, and an invalid
		// number keeps submit disabled.
		mPhoneNumberView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (ProjectUtils.isPhoneNumber(s.toString())) {
					mPhoneNumberImage.setBackgroundResource(R.mipmap.icon_phone_me);
					mIsPhoneNumberEmpty = false;
				} else {
					mPhoneNumberImage.setBackgroundResource(R.mipmap.car_phone_no);
					mIsPhoneNumberEmpty = true;
				}
				setButtonEnable();
			}
		});
	}

	/**
	 * Enabled, clickable and background are set together so the button looks and acts the same.
	 * Example: a valid phone, colour and number with the brand still on its placeholder leaves
	 * mIsBrandEmpty true, so the button is disabled and uses the unable shape.
	 */
	private void setButtonEnable() {
		if (mIsPhoneNumberEmpty || mIsColorEmpty || mIsBrandEmpty || mIsModelEmpty || mIsNumberEmpty) {
			mSubmitView.setEnabled(false);
			mSubmitView.setClickable(false);
			mSubmitView.setBackgroundResource(R.drawable.shape_btn_unable);
		} else {
			mSubmitView.setClickable(true);
			mSubmitView.setEnabled(true);
			mSubmitView.setBackgroundResource(R.drawable.shape_btn);
		}
	}

	private void getServicesFromNet() {
		// Loads services for mCity. Only the first returned item is appended, and an empty or null
		// list adds nothing. Success chains into getCarsFromNet, so cars are fetched only after
		// services succeed.
		WebApiUtils.getInstance().getServices(mCity, new WebApiResponseArrayListener() {
			@Override
			public void onSuccess(List<CoreObject> list) {
				if (list != null && list.size() != 0) {
					Service service = (Service) list.get(0);
					mServices.add(service);
				}
				setServices();
				getCarsFromNet();
			}

			@Override
			public void onFailure(WebApiError webApiError) {
				// On failure the chain stops here: cars are not loaded and the form keeps its
				// initial state.
				progress.dismiss();
				ProjectUtils.showToast(mActivity, webApiError.getClientMessage());
				Log.e("getservice", "failed" + webApiError.getClientMessage());
			}

			@Override
			public void onError(String s) {
				progress.dismiss();
				ProjectUtils.showToast(mActivity, s);
				Log.e("getservice", "error" + s);
			}

		});
	}

	private void getCarsFromNet() {
		// Loads the current user's cars and picks the one to show. While walking the list, a
		// flagged car replaces mCar, and the first car is taken while mCar is still null. Example:
		// cars A and B, with only B flagged, give A after the first step and then B. With no
		// flagged car the first one stays, and an empty list leaves mCar unchanged.
		WebApiUtils.getInstance().getMyCars(SessionContext.getInstance().getUser().getId(), new WebApiResponseArrayListener() {
			@Override
			public void onSuccess(List<CoreObject> list) {
				progress.dismiss();
				for (CoreObject object : list) {
					Car car = (Car) object;
					if (car.isFlag()) {
						mCar = car;
					}
					mCars.add(car);
					if (mCar == null && mCars.size() != 0) {
						mCar = mCars.get(0);
					}
				}
				// setCar runs even when no car was found, and then it resets the form to
				// placeholders.
				setCar();
			}

			@Override
			public void onFailure(WebApiError webApiError) {
				progress.dismiss();
				ProjectUtils.showToast(mActivity, webApiError.getClientMessage());
				Log.e("getmycars", "failure= " + webApiError.getClientMessage());
			}

			@Override
			public void onError(String s) {
				progress.dismiss();
				Log.e("getmycars", "failure= " + s);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers leave the state untouched; only RESULT_OK results are applied.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_SERVICE:
					// The picker returns the whole selection, so the list is replaced rather than
					// merged.
					mServices.clear();
					mServices.addAll((ArrayList) data.getSerializableExtra("services"));
					setServices();
					break;
				case REQUEST_CODE_CAR:
					// A picked car refills every field through setCar, overwriting manual edits.
					mCar = (Car) data.getSerializableExtra("car");
					setCar();
					break;
				case REQUEST_CODE_BRAND:
					// A brand id of 0 means the picker gave none. For any other id the model
					// picker opens right away, so that a model for the new brand is chosen next;
					// the previous model id stays until that picker returns.
					mBrandId = data.getIntExtra("id", 0);
					mBrandView.setText(data.getStringExtra("name"));
					if (mBrandId != 0) {
						startActivityForResult(new Intent(mActivity, SelectModelActivity.class).putExtra("id", mBrandId), REQUEST_CODE_MODEL);
					}
					break;
				case REQUEST_CODE_MODEL:
					mModelId = data.getIntExtra("id", 0);
					mModelView.setText(data.getStringExtra("name"));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Rebuilds the service rows from mServices and recomputes the total. Example: services priced
	 * 30 and 50 give two rows, with the divider hidden on the second, and a total of 80 in the
	 * price label.
	 */
	private void setServices() {
		mServiceLayout.removeAllViews();
		mTotalPrice = 0;
		// An empty list hides the section and disables submit. A non-empty list enables it here
		// without looking at the field flags; setButtonEnable applies those on the next watcher
		// change or onStart.
		if (mServices.size() == 0) {
			mServiceLayout.setVisibility(View.GONE);
			mSubmitView.setEnabled(false);
		} else {
			mServiceLayout.setVisibility(View.VISIBLE);
			mSubmitView.setEnabled(true);
		}
		for (int i = 0; i < mServices.size(); i++) {
			View layout;
			TextView name;
			TextView price;
			TextView desc;
			ImageView line;
			ImageView arrow;
			layout = View.inflate(mActivity, R.layout.item_service_at_door, null);
			name = (TextView) layout.findViewById(R.id.tv_name);
			price = (TextView) layout.findViewById(R.id.tv_price);
			desc = (TextView) layout.findViewById(R.id.tv_desc);
			line = (ImageView) layout.findViewById(R.id.line);
			arrow = (ImageView) layout.findViewById(R.id.arrow);
			arrow.setVisibility(View.VISIBLE);
			final Service service = mServices.get(i);
			if (i == mServices.size() - 1) {
				line.setVisibility(View.GONE);
			}
			// Every row opens the same picker with the current list and city, and its result
			// replaces all services.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, SelectServiceActivity.class);
					intent.putExtra("selected", mServices);
					intent.putExtra("city", mCity);
					startActivityForResult(intent, REQUEST_CODE_SERVICE);
				}
			});
			name.setText(service.getName());
			price.setText("￥" + service.getPrice());
			// Only services of type Service.CLEAR show their description row.
			if (service.getType() == Service.CLEAR) {
				desc.setVisibility(View.VISIBLE);
			} else {
				desc.setVisibility(View.GONE);
			}
			mServiceLayout.addView(layout);
			mTotalPrice += service.getPrice();
		}
		mPriceView.setText("合计金额：￥" + mTotalPrice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_select_car:
				Intent intent = new Intent(mActivity, MyCarsActivity.class).putExtra("type", 2).putExtra("cars", mCars);
				startActivityForResult(intent, REQUEST_CODE_CAR);
				break;
			case R.id.btn_submit:
				// Guards clicks made while the list is empty; the field flags are already enforced
				// through the button's enabled state.
				if (mServices.size() == 0) {
					ProjectUtils.showToast(mActivity, "请选择服务项目");
					break;
				}
				// Submit is disabled while the request runs so that it cannot be sent twice. Each
				// failure or error callback and the offline branch below turn it back on and hide
				// the progress bar.
				mSubmitView.setEnabled(false);
				mSubmitView.setClickable(false);
				progress.show();
				// With no car selected, carId 0 and flag false are sent, so the car request
				// carries no existing car id.
				int carId = 0;
				int uid = SessionContext.getInstance().getUser().getId();
				String phone = mPhoneNumberView.getText().toString();
				String color = mColorView.getText().toString();
				String carNumber = mNumberView.getText().toString();
				boolean flag = false;
				if (mCar != null) {
					carId = mCar.getId();
					flag = mCar.isFlag();
				}
				if (ProjectUtils.isNetworkAvailable()) {
					// The car request comes first. Its result's id, not mCar's, is passed to
					// createOrder, so a car created by this request is the one that gets ordered.
					WebApiUtils.getInstance().postAddOrModifyMyCar(carId, uid, mBrandId, mModelId, phone, color, carNumber, flag, new WebApiResponseListener() {
						@Override
						public void onSuccess(CoreObject coreObject) {
							Log.e("add or modify mycar", "success");
							Car car = (Car) coreObject;
							createOrder(car.getId());
						}

						@Override
						public void onFailure(WebApiError webApiError) {
							progress.dismiss();
							mSubmitView.setEnabled(true);
							mSubmitView.setClickable(true);
							ProjectUtils.showToast(mActivity, webApiError.getClientMessage());
							Log.e("add or modify mycar", "failed = " + webApiError.getClientMessage());
						}

						@Override
						public void onError(String s) {
							progress.dismiss();
							mSubmitView.setEnabled(true);
							mSubmitView.setClickable(true);
							ProjectUtils.showToast(mActivity, s);
							Log.e("add or modify mycar", "error = " + s);
						}
					});
					break;
				} else {
					progress.dismiss();
					mSubmitView.setEnabled(true);
					mSubmitView.setClickable(true);
					ProjectUtils.showNetErrorToast(mActivity);
				}
				break;
			case R.id.layout_brand:
				startActivityForResult(new Intent(mActivity, SelectBrandActivity.class), REQUEST_CODE_BRAND);
				break;
			case R.id.layout_model:
				if (mBrandId == 0) {
					ProjectUtils.showToast(mActivity, "请先选择车辆品牌");
					break;
				}
				startActivityForResult(new Intent(mActivity, SelectModelActivity.class).putExtra("id", mBrandId), REQUEST_CODE_MODEL);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the order from the service ids as strings, the coordinates, the address text and the
	 * phone. The address is reread from the location field, so edits made after launch are sent,
	 * and mAddress is overwritten.
	 */
	private void createOrder(int carId) {
		ArrayList<String> services = new ArrayList<>();
		for (Service service : mServices) {
			services.add("" + service.getId());
		}
		Log.e("longitude", "" + longitude);
		Log.e("latitude", "" + latitude);
		mAddress = mLocationView.getText().toString();
		String phoneNumber = mPhoneNumberView.getText().toString();

		if (ProjectUtils.isNetworkAvailable()) {
			WebApiUtils.getInstance().postCreateOrder(SessionContext.getInstance().getUser().getId(), carId, services, longitude, latitude, mAddress, phoneNumber, new WebApiResponseListener() {
				@Override
				public void onSuccess(CoreObject coreObject) {
					Log.e("createOrder", "success");
					OrderNumber orderNumber = (OrderNumber) coreObject;
					String number = orderNumber.number;
					Log.e("orderNumber", number);
					// The refresh broadcast goes out before the detail screen opens and this
					// screen finishes, so the order list can reload with the new order.
					LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(OrdersFragment.ACTION_REFRESH_ORDER_LIST));
					startActivity(new Intent(mActivity, OrderDetailActivity.class).putExtra("orderNumber", number));
					finish();
				}

				@Override
				public void onFailure(WebApiError webApiError) {
					progress.dismiss();
					mSubmitView.setEnabled(true);
					mSubmitView.setClickable(true);
					Log.e("createOrder", "fail" + webApiError.getClientMessage());
					ProjectUtils.showToast(mActivity, webApiError.getClientMessage());
				}

				@Override
				public void onError(String s) {
					progress.dismiss();
					mSubmitView.setEnabled(true);
					mSubmitView.setClickable(true);
					Log.e("createOrder", "error" + s);
					ProjectUtils.showToast(mActivity, s);
				}
			});
		} else {
			progress.dismiss();
			mSubmitView.setEnabled(true);
			mSubmitView.setClickable(true);
			ProjectUtils.showNetErrorToast(mActivity);
		}
	}

	/**
	 * Saves what onCreate restores. The phone is refilled from the session, while the cars and the
	 * selected car are not kept, so the select-car button stays hidden after a restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("services", mServices);
		outState.putString("brand", mBrandView.getText().toString());
		outState.putInt("brandId", mBrandId);
		outState.putString("model", mModelView.getText().toString());
		outState.putInt("modelId", mModelId);
		outState.putString("color", mColorView.getText().toString());
		// The address saved is the field's current text, so user edits survive a restore.
		outState.putString("address", mLocationView.getText().toString());
		outState.putString("city", mCity);
		outState.putString("number", mNumberView.getText().toString());
		outState.putDouble("longitude", longitude);
		outState.putDouble("latitude", latitude);
	}

	/**
	 * Fills the form from mCar, or resets it to placeholders when mCar is null. The setText calls
	 * fire the watchers, which recompute the brand, model, colour and number flags; the colours
	 * and icons are also set directly here.
	 */
	private void setCar() {
		mPhoneNumberView.setText(SessionContext.getInstance().getUser().getPhone());
		// Set after setText, so the phone counts as valid even if the watcher rejected the session
		// phone.
		mIsPhoneNumberEmpty = false;
		if (mCar != null) {
			mBrandId = mCar.getCarBrandId();
			mModelId = mCar.getCarModelId();
			mBrandView.setText(mCar.getCarBrand());
			mModelView.setText(mCar.getCarModel());
			mColorView.setText(mCar.getColor());
			mNumberView.setText(mCar.getCarNumber());
			mBrandView.setTextColor(Color.parseColor("#1ca1ec"));
			mModelView.setTextColor(Color.parseColor("#1ca1ec"));
			mBrandImage.setBackgroundResource(R.mipmap.car_brand_yes);
			mModelImage.setBackgroundResource(R.mipmap.car_model_yes);
			mColorImage.setBackgroundResource(R.mipmap.car_color_yes);
			mNumberImage.setBackgroundResource(R.mipmap.car_number_yes);
			// The select-car button appears only once a car is known, letting the user switch to
			// another of mCars.
			mSelectCarView.setVisibility(View.VISIBLE);
		} else {
			mBrandView.setText("请选择车辆品牌");
			mModelView.setText("请选择车辆型号");
			mColorView.setText("");
			mNumberView.setText("");
			mBrandView.setTextColor(Color.parseColor("#636365"));
			mModelView.setTextColor(Color.parseColor("#636365"));
			mBrandImage.setBackgroundResource(R.mipmap.car_brand_no);
			mModelImage.setBackgroundResource(R.mipmap.car_model_no);
			mColorImage.setBackgroundResource(R.mipmap.car_color_no);
			mNumberImage.setBackgroundResource(R.mipmap.car_number_no);
			mSelectCarView.setVisibility(View.INVISIBLE);
		}
	}
}
