package com.library.android_common.component.common.lst;

/**
 * 自定义 数组类
 */
public class BoolLst extends Lst<Boolean> {
}
