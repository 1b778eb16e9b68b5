/*
 * Contract for showing and hiding progress and for showing an error dialog.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

public interface LoadingView {
    void showProgress();
    void hideProgress();
    void showErrorDialog();
}
