package com.telretor.meione.dialog;

/**
 * 列表选择对话框. RegActivity only declares a field of this type (the area code is picked in
 * CountryActivity), so it has no members.
 */
public class SimpleListDialog {
}
