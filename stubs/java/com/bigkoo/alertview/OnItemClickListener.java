// Stand-in for AlertView 1.0.x (com.bigkoo.alertview.OnItemClickListener): told which button was pressed.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    /** o is the AlertView; position counts the destructive buttons, then the others, from 0; cancel is -1. */
    void onItemClick(Object o, int position);
}
