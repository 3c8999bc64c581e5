// Stand-in for the app's MVP base library, which no registry serves.
package com.app.lib.base;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.app.lib.mvp.BasePresenter;

public abstract class BaseActivity<P extends BasePresenter> extends Activity {

    protected P mPresenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId(savedInstanceState));
        ButterKnife.bind(this);
        mPresenter = (P) buildPresenter();
        initData(savedInstanceState);
    }

    public abstract int getLayoutId(Bundle savedInstanceState);

    public abstract BasePresenter buildPresenter();

    public abstract void initData(Bundle savedInstanceState);
}
