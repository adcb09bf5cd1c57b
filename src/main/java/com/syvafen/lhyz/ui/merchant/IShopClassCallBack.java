/*
 * Callback reporting which first-level and second-level category entry was clicked.
 */
package com.syvafen.lhyz.ui.merchant;

public interface IShopClassCallBack
{
    /**
     *  第一个参数为一级分类位置
     *  第二个参数为二级分位置
     */
    public void onItemClick(int firstIndex, int secondIndex);
}
