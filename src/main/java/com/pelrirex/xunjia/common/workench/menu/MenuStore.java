/*
 * Holds one lazily created shared instance that builds, stores and saves the workbench menu as
 * lists of MenuItem. Default items come from matching name and icon resource arrays, chosen by
 * user type. A user's list is read from or written to a serialized file in the app's private files
 * directory. refreshMenuItems fills menuItems from the saved list if there is one, otherwise from
 * the defaults, then pads it to a multiple of three. Call loadMenu and buildDefaultMenu before
 * refreshMenuItems, because fillMenuItems reads both fields. The class also keeps activities so
 * they can all be finished in one call.
 */
package com.pelrirex.xunjia.common.workench.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.check.ValueChecker;
import com.pelrirex.xunjia.common.workench.model.MenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MenuStore {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static MenuStore instance;
    public ArrayList<MenuItem> defaultMenuItems;//默认的菜单数据
    public ArrayList<MenuItem> menuItems;//实际的菜单数据
    public ArrayList<MenuItem> savedMenuItems;//保存在本地的菜单数据，用于初始化menuItems
    public long lastUpdateTime;
    /**
     * Filled by addActivity and emptied by finishActivities.
     */
    public List<Activity> activities = new ArrayList<>();

    private MenuStore() {

    }

    public static MenuStore getInstance() {
        if (instance == null)
            instance = new MenuStore();
        return instance;
    }

    /**
     * 从用户私有目录读取保存的菜单
     */
    public void loadMenu(Context context, String fileName) {
        // Drops the previous saved list, so a failed or skipped read below cannot leave old items
        // behind.
        if (!ValueChecker.isEmpty((Object) savedMenuItems)) {
            savedMenuItems.clear();
            savedMenuItems = null;
        }
        File userMenu = new File(context.getFilesDir(), fileName);
        // A missing file is only created empty, so savedMenuItems stays unset and fillMenuItems
        // falls back to the defaults.
        if (!userMenu.exists()) {
            try {
                userMenu.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ObjectInputStream inOis = null;
            try {
                // An empty file, such as one left by the branch above, makes the ObjectInputStream
                // constructor throw an EOFException, which the IOException catch absorbs.
                inOis = new ObjectInputStream(new FileInputStream(userMenu));
                // Unchecked cast: the file must hold a serialized ArrayList of MenuItem, as
                // written by saveMenu.
                savedMenuItems = (ArrayList<MenuItem>) inOis.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inOis != null)
                    try {
                        inOis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * 将用户自定义的菜单保存起来
     */
    public void saveMenu(Context context, ArrayList<MenuItem> menuItems, String userName) {
        // An empty list returns before anything changes, so neither the field nor the file is
        // touched.
        if (ValueChecker.isEmpty((Object) menuItems))
            return;
        if (ValueChecker.isEmpty((Object) this.menuItems)) {
            this.menuItems = new ArrayList<>();
        } else {
            this.menuItems.clear();
        }
        this.menuItems.addAll(menuItems);//将要保存的菜单赋值给成员变量
        this.padToThreeColumns();//将数据添加空白占位项目，使长度是3的倍数
        File userMenu = new File(context.getFilesDir(), userName);
        if (!userMenu.exists()) {
            try {
                userMenu.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ObjectOutputStream outOis = null;
        try {
            // FileOutputStream truncates the file, so each save replaces the whole previous menu.
            outOis = new ObjectOutputStream(new FileOutputStream(userMenu));
            // Writes the parameter list, not this.menuItems, so the file holds the items without
            // the placeholders added above.
            outOis.writeObject(menuItems);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != outOis)
                try {
                    outOis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 获取默认的菜单名称
     */
    public List<String> getDefaultMenuNames(Context context, int userType) {
        List<String> menuNames = new ArrayList<>();
        TypedArray menuNameArray;
        // Codes 100 and 101 each pick their own array, and any other value falls through to the
        // guide array.
        if (userType == 100) {
            menuNameArray = context.getResources().obtainTypedArray(R.array.workench_default_menu_name);
        } else if (userType == 101) {
            menuNameArray = context.getResources().obtainTypedArray(R.array.workench_default_supplier_menu_name);
        } else {
            menuNameArray = context.getResources().obtainTypedArray(R.array.workench_default_guide_menu_name);
        }
        for (int iCnt = 0; iCnt < menuNameArray.length(); iCnt++)
            menuNames.add(context.getString(menuNameArray.getResourceId(iCnt, 0)));
        // Recycling returns the TypedArray to the framework, so it must not be read after this.
        menuNameArray.recycle();
        return menuNames;
    }

    /**
     * 获取默认的菜单图标
     */
    public int[] getDefaultMenuIcons(Context context, int userType) {

        TypedArray menuIconArray;
        if (userType == 100) {
            menuIconArray = context.getResources().obtainTypedArray(R.array.workench_default_menu_icons);
        } else if (userType == 101) {
            menuIconArray = context.getResources().obtainTypedArray(R.array.workench_default_supplier_menu_icons);
        } else {
            menuIconArray = context.getResources().obtainTypedArray(R.array.workench_default_guide_menu_icons);
        }
        // Icon ids keep the same order as the name array, so index i in both describes one item.
        int[] menuIdReses = new int[menuIconArray.length()];
        for (int iCnt = 0; iCnt < menuIconArray.length(); iCnt++)
            menuIdReses[iCnt] = menuIconArray.getResourceId(iCnt, 0);
        menuIconArray.recycle();
        return menuIdReses;
    }

    /**
     * 构建默认的菜单
     */
    public void buildDefaultMenu(Context context, int userType) {
        if (ValueChecker.isEmpty((Object) defaultMenuItems)) {
            defaultMenuItems = new ArrayList<>();
        } else {
            defaultMenuItems.clear();
        }
        List<String> menuNames = getDefaultMenuNames(context, userType);
        int[] menuIconReses = getDefaultMenuIcons(context, userType);
        // The loop runs over the names, so the icon array must be at least as long as the name
        // array or the lookup throws.
        for (int iCnt = 0; iCnt < menuNames.size(); iCnt++) {
            MenuItem item = new MenuItem();
            item.name = menuNames.get(iCnt);
            item.resId = menuIconReses[iCnt];
            this.defaultMenuItems.add(item);
        }
    }

    /**
     * 初始化需要展示的菜单
     */
    public void refreshMenuItems() {
        // Both branches end with a fresh list filled from the saved or default items, which is
        // then padded.
        if (ValueChecker.isEmpty((Object) menuItems)) {
            menuItems = new ArrayList<>();
            fillMenuItems();
        } else {
            menuItems.clear();
            fillMenuItems();
        }
        padToThreeColumns();
    }

    private void fillMenuItems() {
        // Saved items are used when present and non-empty; otherwise the defaults are copied,
        // which needs buildDefaultMenu to have run first.
        if (!ValueChecker.isEmpty((Object) savedMenuItems) && savedMenuItems.size() != 0) {
            this.menuItems.addAll(savedMenuItems);
        } else {
            menuItems.addAll(defaultMenuItems);
        }
    }

    /**
     * 构建空白占位项目
     */
    public MenuItem createPlaceholderItem() {
        // Each call returns a new object, so padding adds separate items rather than one shared
        // instance.
        MenuItem item = new MenuItem();
        item.name = "";
        item.type_id = -1;
        item.resId = 0;
        item.icon_url = "-";
        item.url = "-";
        return item;
    }

    /**
     * 将数据添加空白占位项目，使长度是3的倍数
     */
    public void padToThreeColumns() {
        // Example: 7 items leave remainder 1, so two placeholders bring the count to 9; 8 items
        // leave 2 and get one; 9 items get none.
        if (this.menuItems.size() % 3 == 1) {
            this.menuItems.add(createPlaceholderItem());
            this.menuItems.add(createPlaceholderItem());
        } else if (this.menuItems.size() % 3 == 2) {
            this.menuItems.add(createPlaceholderItem());
        }
    }

    /**
     * 添加Activity
     */
    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    /**
     * 暴力手段结束Activity
     */
    public void finishActivities() {
        for (Activity activity : activities) {
            // Entries the checker reports as empty are skipped.
            if (!ValueChecker.isEmpty(activity))
                activity.finish();
        }
        // Clearing afterwards drops the references, so finished activities are not kept or
        // finished again.
        activities.clear();
    }
}
