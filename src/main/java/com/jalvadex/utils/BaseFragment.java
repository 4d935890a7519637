/*
 * Base fragment that shows its own title in the host's action bar while attached and restores the
 * previous title when destroyed. It also offers progress, keyboard and slide-animation helpers,
 * and the host must be a BaseActivity. Subclasses that want an exit animation set v and override
 * animate() to return true. BaseActivity then calls doAnimation, which slides v down and pops the
 * back stack when the slide ends.
 */
package com.jalvadex.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.cytavex.R;

public class BaseFragment extends Fragment{
    protected ProgressDialog prog;
    protected InputMethodManager imm;
    /**
     * String resource id for the action-bar title; -1 keeps the host's current title.
     */
    protected int title=-1;
    /**
     * View that the slide animations move; subclasses must set it before moveDown or moveUp runs.
     */
    protected View v;
    protected String pt;
    
    public BaseFragment(){
    	this.setHasOptionsMenu(true);
    }
    
    @Override
    public void onAttach(Activity act){
    	super.onAttach(act);
    	
    	// Saved before any change so onDestroy can put the host's title back.
    	pt=((BaseActivity)getActivity()).getSupportActionBar().getTitle().toString();
    	
    	if(title!=-1){
	    	((BaseActivity)getActivity()).getSupportActionBar().setTitle(title);
    	}
    }
    
    protected void showProgress(){
    	if(prog==null||!prog.isShowing())prog=ProgressDialog.show(getActivity(), null, getString(R.string.wait));
    }
    
    protected void hideProgress(){
    	if(prog!=null)prog.dismiss();
    }
    
    protected void hideKeyboard(View v){
  	   // The keyboard service is fetched on first use and cached in imm.
  	   if (imm == null) {
	    imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	   }
  	   imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inf){
    	super.onCreateOptionsMenu(m, inf);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	
    	((BaseActivity)getActivity()).getSupportActionBar().setTitle(pt);
    }
    
    /**
     * The default false makes BaseActivity pop this fragment at once; return true to run
     * doAnimation first.
     */
    public boolean animate(){
    	return false;
    }
    
	protected void moveDown(final Runnable onAnimDone){
		// Moves v down by its own height over 400 ms; a 600-pixel-tall view ends 600 pixels below
		// where it started.
		TranslateAnimation ta=new TranslateAnimation(0f, 0f, 0f, v.getHeight());
		ta.setDuration(400);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				
				if(onAnimDone!=null)onAnimDone.run();
			}
		});
		
		v.startAnimation(ta);
	}
	
	protected void moveUp(final Runnable onAnimDone){
		// Enters from its measured height below its place and slides up to it, the reverse of
		// moveDown.
		TranslateAnimation ta=new TranslateAnimation(0f, 0f, v.getMeasuredHeight(), 0);
		ta.setDuration(400);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(onAnimDone!=null)onAnimDone.run();
			}
		});
		v.startAnimation(ta);
	}
	
	public void doAnimation(final Runnable onAnimDone){
		moveDown(onAnimDone);
	}
}
