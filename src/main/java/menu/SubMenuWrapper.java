package menu;

import android.view.SubMenu;

import menu.a_2;

/**
 * Estensione di SubMenu
 */
public interface SubMenuWrapper extends a_2, SubMenu {

}
