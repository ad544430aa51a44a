package db;

import net.pelvoza.manageshortcuts.ManageShortcutListModel;

/**
 * One managed shortcut (stored as JSON lists by DeviceUtil.saveItemList / loadItemList): the
 * record ManageShortcutListModel, under the name the shortcut screens use.
 */
public class ShortcutItem extends ManageShortcutListModel {

    public ShortcutItem() {
    }

    public ShortcutItem(String name, String packageName, String icon, String action, String category, String uri, String className, String extras, String flags, String password, boolean hideIcon, boolean launchAtStartup, boolean restartOnRelaunch) {
        super(name, packageName, icon, action, category, uri, className, extras, flags, password, hideIcon, launchAtStartup, restartOnRelaunch);
    }
}
