/*
 * Wires Guide2Activity's btn_start to its start method and removes that wiring in unbind. The
 * one-argument constructor searches the activity's decor view. unbind may run only once.
 */
package com.torlavia.newpartybuild.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torlavia.newpartybuild.R;

public class Guide2Activity_ViewBinding implements Unbinder {
  private Guide2Activity target;

  private View viewStart;

  @UiThread
  public Guide2Activity_ViewBinding(Guide2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Guide2Activity_ViewBinding(final Guide2Activity target, View source) {
    this.target = target;

    View view;
    // Throws when btn_start is absent from source. The text names the method that needed it.
    view = Utils.findRequiredView(source, R.id.btn_start, "method 'start'");
    viewStart = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.start(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewStart.setOnClickListener(null);
    viewStart = null;
  }
}
