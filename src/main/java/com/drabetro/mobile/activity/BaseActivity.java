/*
 * Base activity that sets up a two-sided sliding menu: a main menu fragment in one frame and a
 * right-side fragment in a secondary frame, with shadow, offset and fade set on the menu from the
 * parent class.
 */
package com.drabetro.mobile.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.drabetro.mobile.R;
import com.drabetro.mobile.slidemenu.SlidingMenu;
import com.drabetro.mobile.slidemenu.app.SlidingFragmentActivity;
import com.drabetro.mobile.view.MenuFragment;
import com.drabetro.mobile.view.drag.RightMenuFragment;

public class BaseActivity extends SlidingFragmentActivity {
    private int titleResId = R.string.app_name;
    protected Fragment menuFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Build.VERSION.SDK is the API level as a string; the theme is set only above API 14, so
        // API 14 and older keep the default theme.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setTheme(R.style.Apptheme);
        }
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        setTitle(titleResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setMenuLayout(R.layout.menu_frame);

        // On a fresh start the menu fragment is created and added; after recreation the fragment
        // manager has already restored it, so it is looked up instead to avoid adding a second
        // copy.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            menuFragment = new MenuFragment();
            t.replace(R.id.menu_frame, menuFragment);
            t.commit();
        } else {
            menuFragment = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }
        // customize the SlidingMenu
        SlidingMenu menu = getSlidingMenu();
        menu.setMode(2);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setBehindOffset(120);
        menu.setFadeDegree(0.35f);
        menu.setTouchModeAbove(1);
        menu.setSecondaryMenu(R.layout.new_menu_frame);
        // Unlike the main menu, the right-side fragment is replaced on every creation, restored or
        // not.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment menuRightDragFragment = new RightMenuFragment();
        transaction.replace(R.id.new_menu_frame, menuRightDragFragment);
        transaction.commit();
    }
}
