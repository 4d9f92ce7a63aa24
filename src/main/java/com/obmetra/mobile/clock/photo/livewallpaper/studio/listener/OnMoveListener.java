/*
 * A callback that receives a view and two integer differences, x and y.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio.listener;

import android.view.View;

public interface OnMoveListener {

    public void onMove(View v, int diffX, int diffY);
}
