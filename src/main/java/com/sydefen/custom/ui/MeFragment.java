/*
 * Shows the signed-in user's profile tab: phone, name, gender avatar and app version, all read
 * from the SessionContext user when the view is built. Taps on the rows, and on views inside this
 * fragment's own dialogs, all go through the single onClick switch. Each branch logs an analytics
 * event, then opens another screen, opens a dialog or runs an update check. Name and gender edits
 * update the on-screen text, send the change to the web API and save it into the session, so all
 * three agree without a reload. The dialog field holds whichever dialog was shown last, and the
 * dismiss cases close that one.
 */
package com.sydefen.custom.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.sydefen.custom.R;
import com.sydefen.custom.core.SessionContext;
import com.sydefen.custom.core.WebApiResponseListener;
import com.sydefen.custom.core.WebApiUtils;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.LoginResponse;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.utils.ProjectUtils;

public class MeFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Set in onAttach, which runs before onCreateView, so it is ready when the version text is
	 * filled and when any listener fires.
	 */
	MainActivity mActivity;
	/**
	 * Session user taken in onCreateView; its id is what the name and gender requests send.
	 */
	private LoginResponse user;

	private TextView mPhoneView;
	private TextView mNameView;
	private TextView mGenderView;
	private ImageView mHeaderView;
	private TextView mVersionView;
	/**
	 * Shared by the name, gender and phone dialogs. Each show call overwrites it, so btn_cancel
	 * and the gender rows dismiss the most recently shown dialog.
	 */
	AlertDialog dialog;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		view.findViewById(R.id.btn_return).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.title)).setText("我的");
		view.findViewById(R.id.btn_logout).setOnClickListener(this);
		view.findViewById(R.id.layout_name).setOnClickListener(this);
		view.findViewById(R.id.layout_agreement).setOnClickListener(this);
		view.findViewById(R.id.layout_gender).setOnClickListener(this);
		view.findViewById(R.id.layout_cars).setOnClickListener(this);
		view.findViewById(R.id.layout_change_password).setOnClickListener(this);
		view.findViewById(R.id.layout_check_version).setOnClickListener(this);
		view.findViewById(R.id.layout_400).setOnClickListener(this);

		mVersionView = (TextView) view.findViewById(R.id.version);
		mHeaderView = (ImageView) view.findViewById(R.id.gender_view);
		mPhoneView = (TextView) view.findViewById(R.id.phone);
		mNameView = (TextView) view.findViewById(R.id.name);
		mGenderView = (TextView) view.findViewById(R.id.gender_text);

		// Fetched each time the view is created, so rebuilding the tab shows values saved through
		// the session by the edit dialogs.
		user = SessionContext.getInstance().getUser();

		// The string overload only picks the avatar; the gender text is filled from the same value
		// just below.
		setGenderView(user.getGender());

		mPhoneView.setText(user.getPhone());
		mNameView.setText(user.getName());
		mGenderView.setText(user.getGender());

		// Relies on mActivity already being set by onAttach.
		mVersionView.setText(ProjectUtils.getCurrentVersion(mActivity));

		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (MainActivity)activity;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onClick(View v)
	{
		// Handles clicks from the fragment's own rows and also from the dialog views, which
		// register this fragment as their listener too.
		switch (v.getId())
		{
			case R.id.layout_cars:
				MobclickAgent.onEvent(mActivity,"my cars");
				startActivity(new Intent(mActivity, MyCarsActivity.class)
						.putExtra("type",1));
				break;
			case R.id.layout_name:
				showEditNameDialog();
				MobclickAgent.onEvent(mActivity,"edit name");
				break;
			case R.id.layout_gender:
				MobclickAgent.onEvent(mActivity,"edit gender");
				showSelectGenderDialog();
				break;
			case R.id.layout_change_password:
				MobclickAgent.onEvent(mActivity,"change password");
				startActivity(new Intent(mActivity, ChangePasswordActivity.class));
				break;
			case R.id.layout_agreement:
				MobclickAgent.onEvent(mActivity,"agreement");
				startActivity(new Intent(mActivity, AgreementActivity.class));
				break;
			case R.id.layout_check_version:
				MobclickAgent.onEvent(mActivity,"check version");
				// Turns on the update popup and registers a listener before forcing a check. A
				// status of 1 shows a toast that the app is up to date, and every other status
				// does nothing here.
				UmengUpdateAgent.setUpdateAutoPopup(true);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						switch (updateStatus) {
							case 1: // has no update
								ProjectUtils.showToast(mActivity,"当前是最新版本");
								break;
							default:
								break;
						}
					}

				});
				UmengUpdateAgent.forceUpdate(mActivity);
					break;
			case R.id.layout_400:
				MobclickAgent.onEvent(mActivity,"400");
				show400Dialog();
				break;
			case R.id.btn_logout:
				MobclickAgent.onEvent(mActivity,"logout");
				// Clears the session before opening the login screen, and finishes the host
				// activity so back does not return to this tab.
				SessionContext.getInstance().signOut();
				startActivity(new Intent(mActivity, LoginActivity.class));
				mActivity.finish();
				break;

			case R.id.text_400:
				Uri uri = Uri.parse("tel:4000000000");
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
				break;

			case R.id.btn_cancel:
				dialog.dismiss();
				break;

			// setGenderSelector still reaches the dialog's views after dismiss because the fields
			// keep them. The header then updates and the request is sent. The session copy is
			// saved whether or not the request succeeds or the network is up.
			case R.id.layout_male:
				setGenderSelector(0);
				dialog.dismiss();
				setGenderView(0);
				postChangeGender(0);
				SessionContext.getInstance().saveUserGender("男");
				break;

			case R.id.layout_female:
				setGenderSelector(1);
				dialog.dismiss();
				setGenderView(1);
				postChangeGender(1);
				SessionContext.getInstance().saveUserGender("女");
				break;
		}
	}

	/**
	 * Highlights one option in the gender dialog: 1 marks female, and any other value marks male.
	 * Uses the fields set by showSelectGenderDialog, so it must only run after that dialog has
	 * been built.
	 */
	private void setGenderSelector(int type)
	{
		if (type == 1)
		{
			maleImage.setBackgroundResource(R.mipmap.avatar_boy_default);
			maleName.setTextColor(getResources().getColor(R.color.select_no));
			maleCheck.setSelected(false);
			femaleImage.setBackgroundResource(R.mipmap.avatar_girl_checked);
			femaleName.setTextColor(getResources().getColor(R.color.select_yes));
			femaleCheck.setSelected(true);
		}
		else
		{
			maleImage.setBackgroundResource(R.mipmap.avatar_boy_checked);
			maleName.setTextColor(getResources().getColor(R.color.select_yes));
			maleCheck.setSelected(true);
			femaleImage.setBackgroundResource(R.mipmap.avatar_girl_default);
			femaleName.setTextColor(getResources().getColor(R.color.select_no));
			femaleCheck.setSelected(false);
		}
	}

	/**
	 * Int form, used after a choice in the dialog: 1 shows the female avatar and text, and
	 * anything else shows male.
	 */
	private void setGenderView(int type)
	{
		if (type == 1)
		{
			mHeaderView.setBackgroundResource(R.mipmap.avatar_girl);
			mGenderView.setText("女");
		}
		else
		{
			mHeaderView.setBackgroundResource(R.mipmap.avatar_boy);
			mGenderView.setText("男");
		}
	}

	/**
	 * String form, used on load. Only the exact text "女" gives the female avatar; any other stored
	 * value shows the male one.
	 */
	private void setGenderView(String type)
	{
		if (type.equals("女"))
		{
			mHeaderView.setBackgroundResource(R.mipmap.avatar_girl);
		}
		else
		{
			mHeaderView.setBackgroundResource(R.mipmap.avatar_boy);
		}
	}

	/**
	 * Maps 0 to "男" and every other value to "女", then sends it for the cached user's id only when
	 * the network is up. Success is just logged, a server failure toasts its client message, and
	 * an error string is logged.
	 */
	private void postChangeGender(int type)
	{
		String gender;
		if (type == 0)
		{
			gender = "男";
		}
		else
		{
			gender = "女";
		}
		if (ProjectUtils.isNetworkAvailable())
		{
			WebApiUtils.getInstance().getModifyGender(user.getId(), gender, new WebApiResponseListener()
			{
				@Override
				public void onSuccess(CoreObject object)
				{
					Log.e("changeGender", " success");
				}

				@Override
				public void onFailure(WebApiError error)
				{
					ProjectUtils.showToast(mActivity, error.getClientMessage());
				}

				@Override
				public void onError(String error)
				{
					Log.e("changeGender", " error = " + error);
				}
			});
		}
		else
		{
			ProjectUtils.showNetErrorToast(mActivity);
		}
	}

	/**
	 * Unlike postChangeGender this does no network check; the caller in showEditNameDialog does it
	 * first.
	 */
	private void postChangeName(String name)
	{
		WebApiUtils.getInstance().getModifyName(user.getId(), name, new WebApiResponseListener()
		{
			@Override
			public void onSuccess(CoreObject object)
			{
				Log.e("changename", " success");
			}

			@Override
			public void onFailure(WebApiError error)
			{
				ProjectUtils.showToast(mActivity, error.getClientMessage());
			}

			@Override
			public void onError(String error)
			{
				Log.e("changename", " error = " + error);
			}
		});
	}

	/**
	 * Views of the gender dialog, reassigned on every showSelectGenderDialog call and read by
	 * setGenderSelector.
	 */
	ImageView maleCheck;
	ImageView maleImage;
	TextView maleName;
	ImageView femaleCheck;
	ImageView femaleImage;
	TextView femaleName;

	private void showSelectGenderDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View view = View.inflate(mActivity, R.layout.layout_select_gender, null);
		RelativeLayout maleLayout = (RelativeLayout) view.findViewById(R.id.layout_male);
		RelativeLayout femaleLayout = (RelativeLayout) view.findViewById(R.id.layout_female);
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		maleCheck = (ImageView) view.findViewById(R.id.check_male);
		maleImage = (ImageView) view.findViewById(R.id.image_male);
		maleName = (TextView) view.findViewById(R.id.name_male);

		femaleCheck = (ImageView) view.findViewById(R.id.check_female);
		femaleImage = (ImageView) view.findViewById(R.id.image_female);
		femaleName = (TextView) view.findViewById(R.id.name_female);

		// Preselects the option matching the session user's gender; only "女" preselects female.
		if (SessionContext.getInstance().getUser().getGender().equals("女"))
		{
			setGenderSelector(1);
		}
		else
		{
			setGenderSelector(0);
		}
		builder.setView(view);
		dialog = builder.show();
	}

	/**
	 * Empty input is ignored. Otherwise the label updates and the session name is saved even when
	 * the network is down; in that case only a toast is shown and no request is sent.
	 */
	private void showEditNameDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View view = View.inflate(mActivity, R.layout.edittext, null);
		final EditText nameView = (EditText) view.findViewById(R.id.edit_text);
		builder.setView(view);
		builder.setTitle("编辑昵称");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String name = nameView.getText().toString();
				if (!TextUtils.isEmpty(name))
				{
					mNameView.setText(name);
					if (ProjectUtils.isNetworkAvailable())
					{
						MeFragment.this.postChangeName(name);
					}
					else
					{
						ProjectUtils.showNetErrorToast(mActivity);
					}
					SessionContext.getInstance().saveUserName(name);
				}
			}
		});

		dialog = builder.show();
	}

	/**
	 * Both views in this layout route to onClick: text_400 opens the dialer, and btn_cancel
	 * dismisses through the shared dialog field.
	 */
	private void show400Dialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View view = View.inflate(mActivity, R.layout.layout_dialog_400, null);
		builder.setView(view);
		view.findViewById(R.id.text_400).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		dialog = builder.show();
	}
}
