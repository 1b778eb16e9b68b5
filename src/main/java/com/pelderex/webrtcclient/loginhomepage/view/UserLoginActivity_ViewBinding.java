/*
 * Connects UserLoginActivity's annotated fields and click handler to the views found under source.
 * The constructor looks up each id through Utils, which fails if a required view is missing, casts
 * it to the field's type and, for six views, installs a DebouncingOnClickListener that forwards to
 * target.onClick. References to those six views are kept so that unbind can detach their listeners
 * after nulling the eight target fields.
 */
package com.pelderex.webrtcclient.loginhomepage.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelderex.webrtcclient.R;
import com.pelderex.webrtcclient.common.ui.ClearEditText;

public class UserLoginActivity_ViewBinding<T extends UserLoginActivity> implements Unbinder {
  /**
   * Set to null at the end of unbind, so a second unbind finds null and throws.
   */
  protected T target;
  /**
   * These view fields are held only so unbind can remove the click listeners from the same views.
   */
  private View viewBackImg;

  private View viewShowImage;

  private View viewPwdFindEdit;

  private View viewLoginButton;

  private View viewHistoryImage;

  private View viewProtocolText;

  /**
   * Must run on the UI thread; the description strings name the field and method so that a missing
   * or wrongly typed view gives a readable error.
   */
  @UiThread
  public UserLoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_img, "field 'back_img' and method 'onClick'");
    target.back_img = Utils.castView(view, R.id.back_img, "field 'back_img'", ImageView.class);
    viewBackImg = view;
    // The debouncing listener collapses rapid repeated clicks; each listener forwards the clicked
    // view, so onClick can tell the six views apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three fields get no listener, so no separate view reference is kept for them.
    target.address_login_text = Utils.findRequiredViewAsType(source, R.id.address_login_text, "field 'address_login_text'", TextView.class);
    target.usernameEdit = Utils.findRequiredViewAsType(source, R.id.username_edit, "field 'usernameEdit'", ClearEditText.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'passwordEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.show_image, "field 'showImage' and method 'onClick'");
    target.showImage = Utils.castView(view, R.id.show_image, "field 'showImage'", ImageView.class);
    viewShowImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pwd_find_edit, "field 'forgetText' and method 'onClick'");
    target.forgetText = Utils.castView(view, R.id.pwd_find_edit, "field 'forgetText'", TextView.class);
    viewPwdFindEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onClick'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
    viewLoginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.history_image, "field 'history_image' and method 'onClick'");
    target.history_image = Utils.castView(view, R.id.history_image, "field 'history_image'", ImageView.class);
    viewHistoryImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // protocol_text has only a click binding and no field, so nothing is assigned to target here.
    view = Utils.findRequiredView(source, R.id.protocol_text, "method 'onClick'");
    viewProtocolText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clears the fields first and the listeners second; target is nulled last so the check above
    // rejects a repeated call.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back_img = null;
    target.address_login_text = null;
    target.usernameEdit = null;
    target.passwordEdit = null;
    target.showImage = null;
    target.forgetText = null;
    target.loginButton = null;
    target.history_image = null;

    viewBackImg.setOnClickListener(null);
    viewBackImg = null;
    viewShowImage.setOnClickListener(null);
    viewShowImage = null;
    viewPwdFindEdit.setOnClickListener(null);
    viewPwdFindEdit = null;
    viewLoginButton.setOnClickListener(null);
    viewLoginButton = null;
    viewHistoryImage.setOnClickListener(null);
    viewHistoryImage = null;
    viewProtocolText.setOnClickListener(null);
    viewProtocolText = null;

    this.target = null;
  }
}
