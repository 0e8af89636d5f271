/*
 * Binds UpdatePersonalInfoOne's four view fields from the layout and wires three of them to click
 * methods through DebouncingOnClickListener, which suppresses rapid repeated clicks.
 * findRequiredView throws when an ID is missing, and the description string names the field and
 * method in that error. unbind clears the fields.
 */
package com.bit.thansin.fragments.addon;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bit.thansin.R;

public class UpdatePersonalInfoOne$$ViewBinder<T extends UpdatePersonalInfoOne> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only to name the field and method when the view cannot be
    // found.
    view = finder.findRequiredView(source, R.id.btn_save_profile, "field 'btn_save_profile' and method 'SaveProfile'");
    target.btn_save_profile = finder.castView(view, R.id.btn_save_profile, "field 'btn_save_profile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.SaveProfile();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_skip, "field 'btn_skip' and method 'SkipStep'");
    target.btn_skip = finder.castView(view, R.id.btn_skip, "field 'btn_skip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.SkipStep();
      }
    });
    view = finder.findRequiredView(source, R.id.birthday_date_tv, "field 'birthday_date_tv' and method 'ChooseDate'");
    target.birthday_date_tv = finder.castView(view, R.id.birthday_date_tv, "field 'birthday_date_tv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.ChooseDate();
      }
    });
    // The name field is bound without a click handler.
    view = finder.findRequiredView(source, R.id.user_name, "field 'user_name'");
    target.user_name = finder.castView(view, R.id.user_name, "field 'user_name'");
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.btn_save_profile = null;
    target.btn_skip = null;
    target.birthday_date_tv = null;
    target.user_name = null;
  }
}
