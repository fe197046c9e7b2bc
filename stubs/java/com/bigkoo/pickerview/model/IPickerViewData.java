// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview.model.IPickerViewData): an item that gives the text
// a picker wheel shows for it. Items that do not implement it are shown with toString().
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
