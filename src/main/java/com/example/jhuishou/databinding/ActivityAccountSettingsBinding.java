/*
 * Holds direct references to the views of the account settings layout so callers can reach them
 * without repeated lookups. A caller either inflates the layout through inflate or wraps an
 * existing view tree through bind, and both routes end in bind. bind looks up each required id in
 * a fixed order and builds the object only if every view is found. Otherwise it throws with the
 * resource name of the first id that is missing. getRoot returns the top-level LinearLayout.
 */
package com.example.jhuishou.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.jhuishou.R;

/**
 * A view binding for the layout file activity_account_settings.xml.
 */
public final class ActivityAccountSettingsBinding implements ViewBinding {
  /**
   * The view handed to bind, which is cast to LinearLayout, so the layout's root element must be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView asId;

  @NonNull
  public final TextView asNick;

  @NonNull
  public final TextView asPhone;

  @NonNull
  public final TextView asYe;

  @NonNull
  public final ImageView cardBack;

  @NonNull
  public final LinearLayout clearUserLl;

  @NonNull
  public final TextView exitLogin;

  @NonNull
  public final LinearLayout toGrxxgxqdLl;

  @NonNull
  public final LinearLayout toGrxxsjqdLl;

  @NonNull
  public final LinearLayout toQxlbLl;

  @NonNull
  public final LinearLayout toXtglqxLl;

  @NonNull
  public final LinearLayout toYhxyLl;

  @NonNull
  public final LinearLayout toYlSetting;

  @NonNull
  public final LinearLayout toYszcLl;

  @NonNull
  public final LinearLayout toYszcjyLl;

  @NonNull
  public final LinearLayout toZfbSetting;

  /**
   * The constructor is private, so instances come only from bind after every lookup has succeeded.
   * That is why all fields can be final and non-null.
   */
  private ActivityAccountSettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView asId,
      @NonNull TextView asNick, @NonNull TextView asPhone, @NonNull TextView asYe,
      @NonNull ImageView cardBack, @NonNull LinearLayout clearUserLl, @NonNull TextView exitLogin,
      @NonNull LinearLayout toGrxxgxqdLl, @NonNull LinearLayout toGrxxsjqdLl,
      @NonNull LinearLayout toQxlbLl, @NonNull LinearLayout toXtglqxLl,
      @NonNull LinearLayout toYhxyLl, @NonNull LinearLayout toYlSetting,
      @NonNull LinearLayout toYszcLl, @NonNull LinearLayout toYszcjyLl,
      @NonNull LinearLayout toZfbSetting) {
    this.rootView = rootView;
    this.asId = asId;
    this.asNick = asNick;
    this.asPhone = asPhone;
    this.asYe = asYe;
    this.cardBack = cardBack;
    this.clearUserLl = clearUserLl;
    this.exitLogin = exitLogin;
    this.toGrxxgxqdLl = toGrxxgxqdLl;
    this.toGrxxsjqdLl = toGrxxsjqdLl;
    this.toQxlbLl = toQxlbLl;
    this.toXtglqxLl = toXtglqxLl;
    this.toYhxyLl = toYhxyLl;
    this.toYlSetting = toYlSetting;
    this.toYszcLl = toYszcLl;
    this.toYszcjyLl = toYszcjyLl;
    this.toZfbSetting = toZfbSetting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container until it is
    // added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so bind always receives the layout's own root rather than the
    // parent. When attachToParent is true, the root is added to the parent by hand.
    View root = inflater.inflate(R.layout.activity_account_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSettingsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single failure exit: any null lookup breaks out with id still
    // holding the id that failed.
    missingId: {
      // findViewById searches rootView and its descendants, so each view may sit at any depth in
      // the layout.
      id = R.id.as_id;
      TextView asId = rootView.findViewById(id);
      if (asId == null) {
        break missingId;
      }

      id = R.id.as_nick;
      TextView asNick = rootView.findViewById(id);
      if (asNick == null) {
        break missingId;
      }

      id = R.id.as_phone;
      TextView asPhone = rootView.findViewById(id);
      if (asPhone == null) {
        break missingId;
      }

      id = R.id.as_ye;
      TextView asYe = rootView.findViewById(id);
      if (asYe == null) {
        break missingId;
      }

      id = R.id.card_back;
      ImageView cardBack = rootView.findViewById(id);
      if (cardBack == null) {
        break missingId;
      }

      id = R.id.clear_user_ll;
      LinearLayout clearUserLl = rootView.findViewById(id);
      if (clearUserLl == null) {
        break missingId;
      }

      id = R.id.exit_login;
      TextView exitLogin = rootView.findViewById(id);
      if (exitLogin == null) {
        break missingId;
      }

      id = R.id.to_grxxgxqd_ll;
      LinearLayout toGrxxgxqdLl = rootView.findViewById(id);
      if (toGrxxgxqdLl == null) {
        break missingId;
      }

      id = R.id.to_grxxsjqd_ll;
      LinearLayout toGrxxsjqdLl = rootView.findViewById(id);
      if (toGrxxsjqdLl == null) {
        break missingId;
      }

      id = R.id.to_qxlb_ll;
      LinearLayout toQxlbLl = rootView.findViewById(id);
      if (toQxlbLl == null) {
        break missingId;
      }

      id = R.id.to_xtglqx_ll;
      LinearLayout toXtglqxLl = rootView.findViewById(id);
      if (toXtglqxLl == null) {
        break missingId;
      }

      id = R.id.to_yhxy_ll;
      LinearLayout toYhxyLl = rootView.findViewById(id);
      if (toYhxyLl == null) {
        break missingId;
      }

      id = R.id.to_yl_setting;
      LinearLayout toYlSetting = rootView.findViewById(id);
      if (toYlSetting == null) {
        break missingId;
      }

      id = R.id.to_yszc_ll;
      LinearLayout toYszcLl = rootView.findViewById(id);
      if (toYszcLl == null) {
        break missingId;
      }

      id = R.id.to_yszcjy_ll;
      LinearLayout toYszcjyLl = rootView.findViewById(id);
      if (toYszcjyLl == null) {
        break missingId;
      }

      id = R.id.to_zfb_setting;
      LinearLayout toZfbSetting = rootView.findViewById(id);
      if (toZfbSetting == null) {
        break missingId;
      }

      // This is reached only when all sixteen lookups returned non-null. The cast fails if
      // rootView is not a LinearLayout.
      return new ActivityAccountSettingsBinding((LinearLayout) rootView, asId, asNick, asPhone,
          asYe, cardBack, clearUserLl, exitLogin, toGrxxgxqdLl, toGrxxsjqdLl, toQxlbLl,
          toXtglqxLl, toYhxyLl, toYlSetting, toYszcLl, toYszcjyLl, toZfbSetting);
    }
    // getResourceName returns the "package:type/entry" form. For example, if as_nick were absent,
    // the message would end with that package's ":id/as_nick".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
