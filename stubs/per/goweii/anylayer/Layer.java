// Stand-in for the AnyLayer dialog library, not served by Maven Central.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Layer {

    public interface AnimatorCreator {
        Animator createInAnimator(View target);
        Animator createOutAnimator(View target);
    }

    public interface DataBinder {
        void bindData(Layer layer);
    }

    public interface OnDismissListener {
        void onDismissing(Layer layer);
        void onDismissed(Layer layer);
    }

    private final Activity activity;
    private final FrameLayout container;
    private View content;
    private AnimatorCreator animatorCreator;
    private boolean cancelableOnTouchOutside;
    private boolean cancelableOnClickKeyBack;
    private DataBinder dataBinder;
    private OnDismissListener dismissListener;
    private boolean showing;

    Layer(Activity activity) {
        this.activity = activity;
        container = new FrameLayout(activity);
        container.setOnClickListener(v -> {
            if (cancelableOnTouchOutside)
                dismiss(true);
        });
        container.setFocusableInTouchMode(true);
        container.setOnKeyListener((v, keyCode, event) -> {
            boolean back = keyCode == KeyEvent.KEYCODE_BACK && cancelableOnClickKeyBack;
            if (back && event.getAction() == KeyEvent.ACTION_UP)
                dismiss(true);
            return back;
        });
    }

    public Layer contentView(int layoutId) {
        content = LayoutInflater.from(activity).inflate(layoutId, container, false);
        content.setClickable(true);
        container.addView(content);
        return this;
    }

    public Layer backgroundColorRes(int colorId) {
        container.setBackgroundColor(activity.getResources().getColor(colorId));
        return this;
    }

    public Layer gravity(int gravity) {
        ((FrameLayout.LayoutParams) content.getLayoutParams()).gravity = gravity;
        return this;
    }

    public Layer contentAnimator(AnimatorCreator creator) {
        animatorCreator = creator;
        return this;
    }

    public Layer cancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    public Layer cancelableOnClickKeyBack(boolean cancelable) {
        cancelableOnClickKeyBack = cancelable;
        return this;
    }

    public Layer bindData(DataBinder binder) {
        dataBinder = binder;
        return this;
    }

    public Layer onDismissListener(OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    /**
     * Throws unless bindData and contentAnimator were set beforehand, whereas AnyLayer treats both
     * as optional and falls back to its own default animation.
     */
    public void show() {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        container.requestFocus();
        showing = true;
        dataBinder.bindData(this);
        animatorCreator.createInAnimator(content).start();
    }

    public View getView(int id) {
        return content.findViewById(id);
    }

    /**
     * Calls the dismiss listener with no null check, so one must be set, whereas in AnyLayer it is
     * optional.
     */
    public void dismiss(boolean withAnim) {
        if (!showing)
            return;
        showing = false;
        dismissListener.onDismissing(this);
        Animator out = animatorCreator.createOutAnimator(content).setDuration(withAnim ? 300 : 0);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) container.getParent()).removeView(container);
                dismissListener.onDismissed(Layer.this);
            }
        });
        out.start();
    }
}
