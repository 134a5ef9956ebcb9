/*
 * Base holder for the RecyclerView rows, with a setData(position) hook that does nothing here and
 * that row holders override to fill their views.
 */
package com.priverel.scancode.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setData(int position){

    }
}
