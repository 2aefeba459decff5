/*
 * Builds a title bar by inflating a layout into a given container, replacing the container's
 * children. It colours the bar from the current user's account type and exposes optional left,
 * center and right views. Click listeners can be swapped at any time, and the text and visibility
 * setters ignore views that are missing or of the wrong type.
 */
package com.pelrirex.basemodule.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.basemodule.R;

public class BaseTitleBar {

    public View left;
    public View right;
    public View center;
    public ViewGroup toolView;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private View.OnClickListener centerListener;

    public BaseTitleBar(Context context, ViewGroup parent, int titleId) {
        this.toolView = parent;
        // The layout is inflated without a parent. Existing children of the container are removed,
        // and the bar is added filling the container.
        ViewGroup titleBar = (ViewGroup) LayoutInflater.from(context).inflate(titleId, null);
        parent.removeAllViews();
        parent.addView(titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initTitleBar(titleBar);
    }


    private void initTitleBar(View parent) {
        // The layout must contain rltitleBar. With no user, the bar falls back to main_app_color.
        if (UserManager.getInstance().getUser() != null) {
            int mode = UserManager.getInstance().getUser().acct_type;
            //账号类型 2 和 4 使用另一种标题栏颜色
            if (mode == 2 || mode == 4) {
                parent.findViewById(R.id.rltitleBar).setBackgroundColor(parent.getResources().getColor(R.color.main_app_color_1));
            } else {
                parent.findViewById(R.id.rltitleBar).setBackgroundColor(parent.getResources().getColor(R.color.main_app_color));
            }
        } else {
            parent.findViewById(R.id.rltitleBar).setBackgroundColor(parent.getResources().getColor(R.color.main_app_color));
        }


        // Each of these three may be null if the layout lacks that id, which is why every later
        // use checks for null.
        left = parent.findViewById(R.id.titleBarLeft);
        center = parent.findViewById(R.id.titleBarCenter);
        right = parent.findViewById(R.id.titleBarRight);

        if (left != null) {
            // Each wrapper is registered once and reads the listener field at click time, so a
            // later setter call takes effect without re-registering, and a null listener makes the
            // click do nothing.
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftListener != null) {
                        leftListener.onClick(v);
                    }
                }
            });
        }
        if (center != null) {
            center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (centerListener != null) {
                        centerListener.onClick(v);
                    }
                }
            });
        }
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightListener != null) {
                        rightListener.onClick(v);
                    }
                }
            });
        }
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        this.leftListener = listener;
    }

    public void setOnCenterClickListener(View.OnClickListener listener) {
        this.centerListener = listener;
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        this.rightListener = listener;
    }


    public void setTitleText(String title) {
        // Null or blank titles are ignored. For example, "  " trims to "" and leaves the current
        // text.
        if (title != null && !title.trim().equals("")) {
            if (center != null && center instanceof TextView) {
                ((TextView) center).setText(title);
            }
        }
    }

    public void setTitleText(int title) {
        if (center != null && center instanceof TextView) {
            ((TextView) center).setText(title);
        }
    }

    public void setRightText(int title) {
        if (right != null && right instanceof TextView) {
            ((TextView) right).setText(title);
        }
    }

    public void setRightText(String title) {
        if (title != null && !title.trim().equals("")) {
            if (right != null && right instanceof TextView) {
                ((TextView) right).setText(title);
            }
        }
    }

    public void setLeftVisible(boolean isVisible) {
        if (left != null) {
            // Hidden views use INVISIBLE, so they keep their space in the layout.
            left.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setRightVisible(boolean isVisible) {
        if (right != null) {
            right.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
