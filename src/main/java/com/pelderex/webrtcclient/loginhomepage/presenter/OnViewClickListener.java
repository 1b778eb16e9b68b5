/*
 * Callback contract for forwarding a tapped view to a presenter.
 */
package com.pelderex.webrtcclient.loginhomepage.presenter;

import android.view.View;

public interface OnViewClickListener {
    void onViewClick(View view);
}
