/*
 * Inflates the progress layout, attaches it to the activity in a constructor and leaves it hidden;
 * show and dismiss then switch that one stored view between visible and invisible, which keeps its
 * layout space.
 */
package com.sydefen.custom.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sydefen.custom.R;

public class TheProgressBar {

	Activity mActivity;
	View progress;
	
	public TheProgressBar(Activity activity, int parentLayoutID){
		mActivity = activity;
		
        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout's own root parameters are not applied, so each branch below
        // supplies parameters when adding the view.
        progress = inflater.inflate(R.layout.progress, null);
        
        RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        // -1 adds the view to the activity's content area at wrap-content size, without the
        // centring rule; any other value must be the ID of a RelativeLayout already on screen, or
        // the cast or addView fails.
        if(parentLayoutID == -1){
        	mActivity.addContentView(progress, 
            		new ViewGroup.LayoutParams(
            				ViewGroup.LayoutParams.WRAP_CONTENT, 
            				ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
        	RelativeLayout layout = (RelativeLayout)mActivity.findViewById(parentLayoutID);
        	progressParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        	
        	layout.addView(progress, progressParam);
        }
        
        progress.setVisibility(View.INVISIBLE);
	}
	/**
	 * Always adds to the RelativeLayout with this ID and uses the caller's params as given, so no
	 * centring is added.
	 */
	public TheProgressBar(Activity activity, int parentLayoutID, RelativeLayout.LayoutParams params){
		mActivity = activity;
		
        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        progress = inflater.inflate(R.layout.progress, null);
        
        RelativeLayout layout = (RelativeLayout)mActivity.findViewById(parentLayoutID);
        layout.addView(progress, params);
        
        progress.setVisibility(View.INVISIBLE);
	}
	
	public void show(){
		progress.setVisibility(View.VISIBLE);
	}
	
	public void dismiss(){
		progress.setVisibility(View.INVISIBLE);
	}
}
