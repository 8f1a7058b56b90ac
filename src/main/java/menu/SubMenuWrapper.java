package menu;

import android.view.Menu;
import android.view.SubMenu;

/**
 * Estensione di SubMenu
 */
public interface SubMenuWrapper extends Menu, SubMenu {

}
