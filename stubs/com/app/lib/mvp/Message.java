// Stand-in for the app's MVP base library, which no registry serves.
package com.app.lib.mvp;

public class Message {

    public int what;
    public final MvpView target;

    private Message(MvpView target) {
        this.target = target;
    }

    public static Message obtain(MvpView view) {
        return new Message(view);
    }

    public void handleMessageToTarget() {
        target.handleMessage(this);
    }
}
