package com.gardebex.app.model.base;

/**
 * 店铺类别的子类别, ShopCate 的 "cateItem" 列表中的一项(没有调用方读取它的字段)。
 */
public class SortSon {
}
