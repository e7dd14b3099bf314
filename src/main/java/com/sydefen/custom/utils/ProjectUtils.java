/*
 * Small static helpers: short toasts, network and push-token checks, the installed version of a
 * fixed package, and MD5 hashing rendered as lowercase hex by byteToHexString.
 */
package com.sydefen.custom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.umeng.message.UmengRegistrar;
import com.sydefen.custom.core.YJApplication;

import java.security.MessageDigest;

public class ProjectUtils {
    /**
     * Toast方法封装
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showNetErrorToast(Context context) {
        ProjectUtils.showToast(context, "请检查网络连接");
    }

    /**
     * Toast方法封装
     */
    public static void showToast(Context context, int msg) {
        // msg is a string resource ID here, and Toast looks up the text from resources.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param strPhone 电话号码
     * @return True if the number has 11 characters, false otherwise。
     */
    public static boolean isPhoneNumber(String strPhone) {
    	boolean flag = false;
    	// strPhone must be non-null, since length() is called on it directly.
    	if (strPhone.length() == 11){
    		flag = true;
    	}
        return flag;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) YJApplication
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

        // False both when there is no active network and when one exists but is not connected.
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    public static String getUmengToken(Context context) {
        String deviceToken = UmengRegistrar.getRegistrationId(context);
        // Maps a null registration id to an empty string, so callers never receive null.
        if (deviceToken == null) {
            deviceToken = "";
        }
        return deviceToken;
    }
    

    public static int getCurrentVersionCode(Activity activity){
		// Stays -1 when the lookup fails, so callers can tell a failed lookup from a real code.
		int versionCode = -1;
		PackageInfo pkginfo;
		try {
			// Looks up a fixed package name, so the result refers to this app only while the
			// package stays "com.sydefen.custom".
			pkginfo = activity.getPackageManager().getPackageInfo(
					"com.sydefen.custom", PackageManager.GET_CONFIGURATIONS);
			versionCode = pkginfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return versionCode;
	}
	
	public static String getCurrentVersion(Activity activity){
		String version = "v1.0.0";
		PackageInfo pkginfo ;
		try {
			pkginfo = activity.getPackageManager().getPackageInfo(
					"com.sydefen.custom", PackageManager.GET_CONFIGURATIONS);
			version = pkginfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return version;
	}
	
	public static String md5(String content) {  
		String result = content;  
		try {  
			MessageDigest digest = MessageDigest.getInstance("MD5");  
			// With null content nothing is fed to the digest, so null yields the hash of empty
			// input rather than an exception.
			if (content != null) {  
				// getBytes uses the platform default charset, so the same text can hash
				// differently where that charset differs.
				digest.update(content.getBytes());  
			}  
			result = byteToHexString(digest.digest());  
		} catch (Exception e) {  
			// falls back to the unhashed input
		}  
		return result;  
	}
	
	 public static String byteToHexString(byte[] b) {  
		    StringBuffer hexString = new StringBuffer();  
		    for (int i = 0; i < b.length; i++) {  
		     // Masking with 0xFF maps the signed byte to 0–255, so byte -1 prints as ff; single
		     // digits get a leading zero, so 10 becomes 0a, giving two characters per byte and 32
		     // for a 16-byte MD5.
		     String hex = Integer.toHexString(b[i] & 0xFF);  
		     if (hex.length() == 1)
		      hex = '0' + hex;  
		         hexString.append(hex);  
		    }  
		    return hexString.toString();  
		   }  
}
