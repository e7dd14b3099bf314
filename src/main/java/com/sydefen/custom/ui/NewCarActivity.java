/*
 * An Android screen for creating a car record or editing an existing one. It gathers brand and
 * model from two picker activities started for a result, plus colour, number, phone and an on/off
 * mark, then sends them in one call to WebApiUtils.postAddOrModifyMyCar. Text watchers on the five
 * inputs keep one flag per field, and setButtonEnable recomputes whether submit is allowed after
 * every change. A nonzero "id" extra switches the screen to edit mode, prefills the fields and
 * sends that id in place of 0. Choosing a brand clears the model and opens the model picker
 * straight away.
 */
package com.sydefen.custom.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydefen.custom.R;
import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.LoginResponse;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.ui.view.TheProgressBar;
import com.sydefen.custom.utils.ProjectUtils;

public class NewCarActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request codes for the two pickers; onActivityResult switches on them to tell which picker
	 * returned.
	 */
	public static final int SELECT_BRAND = 1;
	public static final int SELECT_MODEL = 2;
	
	/**
	 * Unlike the other flags this starts false, because the phone field is filled from the session
	 * before the watchers are attached, so no watcher runs for that first value. Despite the name,
	 * it is true when the text fails ProjectUtils.isPhoneNumber, not only when it is empty.
	 */
	private boolean mIsPhoneNumberEmpty = false;
	/**
	 * These start true so submit stays disabled on a new car. In edit mode the setText calls in
	 * onCreate run after the watchers are attached, so prefilled values clear these flags.
	 */
	private boolean mIsColorEmpty = true;
	private boolean mIsBrandEmpty = true;
	private boolean mIsModelEmpty = true;
	private boolean mIsNumberEmpty = true;
	
	// model Id
	private int mModelId;
	// brand Id
	private int mBrandId;
	// car Id
	private int mCarId = 0;
	
	private String mModelName;
	private String mBrandName;
	
	private TheProgressBar progress;
	private EditText mColorView;
	private EditText mNumberView;
	private EditText mPhoneNumberView;
	private TextView mBrandView;
	private TextView mModelView;
	private ImageView mCheckView;
	private TextView mCommonlyView;
	
	private Button mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_car);
		
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("新建车辆");
		
		findViewById(R.id.layout_brand).setOnClickListener(this);
		findViewById(R.id.layout_model).setOnClickListener(this);
		findViewById(R.id.layout_check).setOnClickListener(this);
		
		mButton = (Button) findViewById(R.id.btn_submit);
		mButton.setOnClickListener(this);
		// Default button disabled.
		mButton.setEnabled(false);
		
		mColorView = (EditText) findViewById(R.id.et_color);
		mNumberView = (EditText) findViewById(R.id.et_number);
		mBrandView = (TextView) findViewById(R.id.tv_brand);
		mModelView = (TextView) findViewById(R.id.tv_model);
		mCheckView = (ImageView) findViewById(R.id.check);
		mCommonlyView = (TextView) findViewById(R.id.tv_commonly);
		
		mPhoneNumberView = (EditText) findViewById(R.id.et_phone_number);
		// Runs before setEditTextListener, so this value fires no watcher and mIsPhoneNumberEmpty
		// keeps its initial false.
		mPhoneNumberView.setText(SessionContext.getInstance().getUser()
				.getPhone());

		// Must come after the views are looked up and before the edit-mode setText calls, or the
		// prefilled fields would not update the flags.
		setEditTextListener();

		progress = new TheProgressBar(mActivity, R.id.layout_main);

		// 0 means a new car. Any other value turns on edit mode and is passed as the first
		// argument of postAddOrModifyMyCar on submit.
		mCarId = getIntent().getIntExtra("id", 0);
		if (mCarId != 0) {
			title.setText("修改车辆信息");
			mModelName = getIntent().getStringExtra("model");
			mBrandName = getIntent().getStringExtra("brand");
			String color = getIntent().getStringExtra("color");
			String number = getIntent().getStringExtra("number");

			// A missing extra leaves 0 here, and the model picker is then opened with id 0.
			mBrandId = getIntent().getIntExtra("brandId", 0);
			mModelId = getIntent().getIntExtra("modelId", 0);

			mColorView.setText(color);
			mBrandView.setText(mBrandName);
			mNumberView.setText(number);
			mModelView.setText(mModelName);

			// Blue marks a chosen value. onActivityResult resets the model text to grey #636465
			// when it goes back to its placeholder.
			mModelView.setTextColor(Color.parseColor("#1ca1ec"));
			mBrandView.setTextColor(Color.parseColor("#1ca1ec"));
		}
	}
	
	private void setEditTextListener() {
		mColorView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text counts as filled, including text made only of spaces.
				if (s.toString().length() > 0) {
					mIsColorEmpty = false;
				} else {
					mIsColorEmpty = true;
				}
				setButtonEnable();
			}
		});

		mBrandView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The brand counts as chosen whenever its text differs from this placeholder
				// literal. The same literal is checked in onClick, so the two must stay identical.
				if ("请选择车牌品牌".equals(s.toString())) {
					mIsBrandEmpty = true;
				} else {
					mIsBrandEmpty = false;
				}
				setButtonEnable();
			}
		});

		mModelView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Compared with the literal that onActivityResult writes when a new brand is
				// picked. Writing it back sets this flag and disables submit until a model is
				// chosen.
				if ("请选择车辆型号".equals(s.toString())) {
					mIsModelEmpty = true;
				} else {
					mIsModelEmpty = false;
				}
				setButtonEnable();
			}
		});

		mNumberView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					mIsNumberEmpty = false;
				} else {
					mIsNumberEmpty = true;
				}
				setButtonEnable();
			}
		});

		mPhoneNumberView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Validity, not emptiness, decides this flag. For example, a partly typed phone
				// number keeps submit disabled.
				if (ProjectUtils.isPhoneNumber(s.toString())) {
					mIsPhoneNumberEmpty = false;
				} else {
					mIsPhoneNumberEmpty = true;
				}
				setButtonEnable();
			}
		});
	}

	/**
	 * Submit is enabled only when all five flags are false. Every watcher calls this after
	 * updating its own flag.
	 */
	private void setButtonEnable() {
		if (mIsColorEmpty || mIsBrandEmpty || mIsModelEmpty || mIsNumberEmpty
				|| mIsPhoneNumberEmpty) {
			mButton.setEnabled(false);
		} else {
			mButton.setEnabled(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_brand:
			startActivityForResult(new Intent(mActivity,
					SelectBrandActivity.class), SELECT_BRAND);
			break;
		case R.id.layout_model:
			// The model picker needs a brand id, so it is blocked while the brand text still shows
			// the placeholder.
			if ("请选择车牌品牌".equals(mBrandView.getText().toString())) {
				ProjectUtils.showToast(mActivity, "请先选择品牌");
			} else {
				Intent intent = new Intent(mActivity,
						SelectModelActivity.class);
				intent.putExtra("id", mBrandId);
				startActivityForResult(intent, SELECT_MODEL);
			}
			break;
		case R.id.btn_submit:

			// Disabled at once so a second tap cannot send a duplicate request. Every outcome
			// below, including the no-network branch, enables it again.
			mButton.setEnabled(false);

			LoginResponse user = SessionContext.getInstance()
					.getUser();
			// Reads the session user again, as onCreate did, so it assumes a user is still stored.
			int uid = user.getId();
			String phone = mPhoneNumberView.getText().toString();
			String color = mColorView.getText().toString();
			String number = mNumberView.getText().toString();

			progress.show();

			// With no network the progress bar shown above is dismissed and the button enabled
			// again.
			if (ProjectUtils.isNetworkAvailable()) {

				WebApiUtils.getInstance().postAddOrModifyMyCar(mCarId, uid,
						mBrandId, mModelId, phone, color, number,
						mCheckView.isSelected(), new WebApiResponseListener() {

							@Override
							public void onSuccess(CoreObject object) {
								progress.dismiss();
								mButton.setEnabled(true);
								ProjectUtils.showToast(mActivity, "新建成功");
								// Closes the screen after success; the same message is shown in
								// create and edit mode.
								finish();
							}

							@Override
							public void onFailure(WebApiError error) {
								progress.dismiss();
								mButton.setEnabled(true);
								Log.e("new car", "fail" + error.getCode()
										+ error.getClientMessage());
								ProjectUtils.showToast(mActivity, "fail"
										+ error.getClientMessage());
							}

							@Override
							public void onError(String error) {
								progress.dismiss();
								mButton.setEnabled(true);
								Log.e("new car", "error" + error);
								ProjectUtils.showToast(mActivity, "error"
										+ error);
							}
						});
			} else {
				progress.dismiss();
				mButton.setEnabled(true);
				ProjectUtils.showNetErrorToast(mActivity);
			}
			break;
		case R.id.layout_check:
			// The selected state is both what submit sends and what picks the label colour just
			// below.
			mCheckView.setSelected(!mCheckView.isSelected());
			if (mCheckView.isSelected()) {
				mCommonlyView.setTextColor(Color.parseColor("#f86b23"));
			} else {
				mCommonlyView.setTextColor(Color.parseColor("#68696a"));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker leaves all fields and ids as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_BRAND:
				mBrandId = data.getIntExtra("id", 0);
				mBrandName = data.getStringExtra("name");
				mBrandView.setText(mBrandName);
				mBrandView.setTextColor(Color.parseColor("#1ca1ec"));
				// Changing the brand invalidates the previous model. Setting the placeholder fires
				// the model watcher, so submit is disabled again until a model is picked.
				mModelView.setText("请选择车辆型号");
				mModelName = "";
				mModelView.setTextColor(Color.parseColor("#636465"));

				// Chains straight into the model picker for the new brand. Its result comes back
				// through the SELECT_MODEL case below.
				if (mBrandId != 0) {
					Intent intent = new Intent(mActivity,
							SelectModelActivity.class);
					intent.putExtra("id", mBrandId);
					startActivityForResult(intent, SELECT_MODEL);
				}
				break;
			case SELECT_MODEL:
				// A missing id extra falls back to 1 here, where the brand case falls back to 0.
				mModelId = data.getIntExtra("id", 1);
				mModelName = data.getStringExtra("name");
				mModelView.setText(mModelName);
				mModelView.setTextColor(Color.parseColor("#1ca1ec"));
				break;
			default:
				break;
			}
		}
	}
}
