// Stand-in for the app's MVP base library, which no registry serves.
package com.app.lib.mvp;

public interface MvpView {
    void showLoading();

    void hideLoading();

    void showToast(String message);

    void handleMessage(Message message);
}
