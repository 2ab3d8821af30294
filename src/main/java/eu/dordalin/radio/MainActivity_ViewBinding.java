/*
 * Wires MainActivity's playTrigger view: the constructor finds the required view, casts it into
 * target.trigger and attaches a debounced click listener that calls onClicked. unbind clears the
 * field, the listener and the target.
 */
package eu.dordalin.radio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  private View view2131230902;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.playTrigger, "field 'trigger' and method 'onClicked'");
    target.trigger = Utils.castView(view, R.id.playTrigger, "field 'trigger'", ImageButton.class);
    view2131230902 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.trigger = null;

    view2131230902.setOnClickListener(null);
    view2131230902 = null;

    this.target = null;
  }
}
