package com.telretor.meione.dialog;

/**
 * 附近的人筛选条件dialog
 * 
 */
public class NearByFilterDialog {
}
