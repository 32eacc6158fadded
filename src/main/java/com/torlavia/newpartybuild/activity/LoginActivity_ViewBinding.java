/*
 * Binds LoginActivity's views into its fields by id and routes clicks on code1, code2, choose and
 * tv_login to its click method through debouncing listeners. The one-argument constructor searches
 * the window's decor view. unbind reverses all of this once, clearing the fields and listeners,
 * and throws if it is called again.
 */
package com.torlavia.newpartybuild.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torlavia.newpartybuild.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind treats null as the already-cleared
   * marker.
   */
  private LoginActivity target;

  /**
   * Kept so unbind can detach the listeners; tv_login has no field in the activity, so viewLogin
   * is its only reference here.
   */
  private View viewCode1;
  private View viewCode2;
  private View viewChoose;
  private View viewLogin;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the whole decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or of the wrong type, naming the quoted field in the message.
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'tvUsername'", EditText.class);
    target.tvPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'tvPassword'", EditText.class);
    target.tvTenantCode = Utils.findRequiredViewAsType(source, R.id.tenant_code, "field 'tvTenantCode'", TextView.class);
    target.codeLl = Utils.findRequiredViewAsType(source, R.id.codeLl, "field 'codeLl'", LinearLayout.class);
    // Views that are both fields and click targets are looked up once, then cast and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.code1, "field 'code1' and method 'click'");
    target.code1 = Utils.castView(view, R.id.code1, "field 'code1'", TextView.class);
    viewCode1 = view;
    // The debouncing listener drops rapid repeat clicks before they reach click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.code2, "field 'code2' and method 'click'");
    target.code2 = Utils.castView(view, R.id.code2, "field 'code2'", TextView.class);
    viewCode2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose, "field 'choose' and method 'click'");
    target.choose = Utils.castView(view, R.id.choose, "field 'choose'", ImageView.class);
    viewChoose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'click'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails here instead of nulling already-cleared references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvUsername = null;
    target.tvPassword = null;
    target.tvTenantCode = null;
    target.codeLl = null;
    target.code1 = null;
    target.code2 = null;
    target.choose = null;

    // The listeners capture target, so removing them stops the views from keeping the activity
    // reachable.
    viewCode1.setOnClickListener(null);
    viewCode1 = null;
    viewCode2.setOnClickListener(null);
    viewCode2 = null;
    viewChoose.setOnClickListener(null);
    viewChoose = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
  }
}
