package com.alratia.occutil.io;

import javax.swing.ImageIcon;

/**
 * 菜单信息：ExcelMenuReader按行读出的一项
 */
public class MenuData {
    private int index;
    private String menuName;
    private ImageIcon disabledIcon;
    private ImageIcon normalIcon;
    private ImageIcon mouseOnIcon;
    private ImageIcon clickedIcon;
    private String className;
    private int type;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public ImageIcon getDisabledIcon() {
        return disabledIcon;
    }

    public void setDisabledIcon(ImageIcon disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    public ImageIcon getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(ImageIcon normalIcon) {
        this.normalIcon = normalIcon;
    }

    public ImageIcon getMouseOnIcon() {
        return mouseOnIcon;
    }

    public void setMouseOnIcon(ImageIcon mouseOnIcon) {
        this.mouseOnIcon = mouseOnIcon;
    }

    public ImageIcon getClickedIcon() {
        return clickedIcon;
    }

    public void setClickedIcon(ImageIcon clickedIcon) {
        this.clickedIcon = clickedIcon;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
