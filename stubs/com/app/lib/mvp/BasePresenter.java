// Stand-in for the app's MVP base library, which no registry serves.
package com.app.lib.mvp;

public class BasePresenter {
}
