/*
 * MenuItem contract in which setActionProvider and setOnActionExpandListener return the wrapper
 * type, so calls can be chained. getCompatActionProvider exposes the android.view.ActionProvider.
 * The action-view and show-as-action methods are redeclared with the signatures from MenuItem.
 */
package menu;

import android.view.MenuItem;
import android.view.View;

import android.view.ActionProvider;

/**
 * Estensione di MenuItem
 */
public interface MenuItemWrapper extends MenuItem {

    MenuItemWrapper setActionProvider(ActionProvider actionProvider);

    MenuItemWrapper setOnActionExpandListener(MenuItem.OnActionExpandListener listener);

    @Override
    MenuItem setActionView(int resourceId);

    @Override
    MenuItem setActionView(View view);

    @Override
    void setShowAsAction(int actionEnum);

    @Override
    MenuItem setShowAsActionFlags(int actionEnum);

    ActionProvider getCompatActionProvider();

    @Override
    View getActionView();

    @Override
    boolean collapseActionView();

    @Override
    boolean expandActionView();

    @Override
    boolean isActionViewExpanded();
}
