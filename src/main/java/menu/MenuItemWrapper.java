package menu;

import android.view.MenuItem;
import android.view.View;

import h.a_2;
import h.f_2;

/**
 * Estensione di MenuItem
 */
public interface MenuItemWrapper extends MenuItem {

    /**
     * Setters declared here return MenuItemWrapper so calls can chain; the overridden MenuItem
     * setters below keep returning plain MenuItem.
     */
    MenuItemWrapper setActionProvider(a_2 actionProvider);

    MenuItemWrapper setOnActionExpandListener(f_2.d_2 listener);

    @Override
    MenuItem setActionView(int resourceId);

    @Override
    MenuItem setActionView(View view);

    @Override
    void setShowAsAction(int actionEnum);

    @Override
    MenuItem setShowAsActionFlags(int actionEnum);

    a_2 getCompatActionProvider();

    @Override
    View getActionView();

    @Override
    boolean collapseActionView();

    @Override
    boolean expandActionView();

    @Override
    boolean isActionViewExpanded();
}
