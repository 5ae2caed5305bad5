/*
 * Holds direct references to the views of the login layout, with a RelativeLayout as its top
 * element. Both inflate overloads inflate the layout and pass its root to bind. bind checks the
 * twelve required ids one after another and constructs the object only when all of them resolve.
 * The first id that does not resolve becomes the subject of the thrown NullPointerException.
 */
package com.example.jhuishou.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.jhuishou.R;

/**
 * A view binding for the layout file activity_login.xml.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The root passed to bind, which is cast to RelativeLayout, so the layout must keep a
   * RelativeLayout at its top.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView authLoginBtn;

  @NonNull
  public final TextView btnSend;

  @NonNull
  public final TextView changeLoginTypeBtn;

  @NonNull
  public final TextView confirmAgreement;

  @NonNull
  public final LinearLayout defaultLoginLl;

  /**
   * editPhone and editYzm are EditText, while the clickable login entries are typed as TextView or
   * LinearLayout. Changing a view's tag in the layout means changing its type here too.
   */
  @NonNull
  public final EditText editPhone;

  @NonNull
  public final EditText editYzm;

  @NonNull
  public final TextView loginBtn;

  @NonNull
  public final LinearLayout loginContent;

  @NonNull
  public final LinearLayout loginWxBtn;

  @NonNull
  public final ImageView ltIcon;

  @NonNull
  public final TextView welTxt;

  /**
   * Only bind calls this constructor, and only after every lookup succeeded, which is why no field
   * needs a null check.
   */
  private ActivityLoginBinding(@NonNull RelativeLayout rootView, @NonNull TextView authLoginBtn,
      @NonNull TextView btnSend, @NonNull TextView changeLoginTypeBtn,
      @NonNull TextView confirmAgreement, @NonNull LinearLayout defaultLoginLl,
      @NonNull EditText editPhone, @NonNull EditText editYzm, @NonNull TextView loginBtn,
      @NonNull LinearLayout loginContent, @NonNull LinearLayout loginWxBtn,
      @NonNull ImageView ltIcon, @NonNull TextView welTxt) {
    this.rootView = rootView;
    this.authLoginBtn = authLoginBtn;
    this.btnSend = btnSend;
    this.changeLoginTypeBtn = changeLoginTypeBtn;
    this.confirmAgreement = confirmAgreement;
    this.defaultLoginLl = defaultLoginLl;
    this.editPhone = editPhone;
    this.editYzm = editYzm;
    this.loginBtn = loginBtn;
    this.loginContent = loginContent;
    this.loginWxBtn = loginWxBtn;
    this.ltIcon = ltIcon;
    this.welTxt = welTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view afterwards means the returned root is always the inflated
    // layout itself, never the parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block. The code after it runs only on failure, and id
    // names the view that was not found.
    missingId: {
      // The lookups run in a fixed order, and only the first missing id is reported even if
      // several are absent.
      id = R.id.auth_login_btn;
      TextView authLoginBtn = rootView.findViewById(id);
      if (authLoginBtn == null) {
        break missingId;
      }

      id = R.id.btn_send;
      TextView btnSend = rootView.findViewById(id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.change_login_type_btn;
      TextView changeLoginTypeBtn = rootView.findViewById(id);
      if (changeLoginTypeBtn == null) {
        break missingId;
      }

      id = R.id.confirm_agreement;
      TextView confirmAgreement = rootView.findViewById(id);
      if (confirmAgreement == null) {
        break missingId;
      }

      id = R.id.default_login_ll;
      LinearLayout defaultLoginLl = rootView.findViewById(id);
      if (defaultLoginLl == null) {
        break missingId;
      }

      id = R.id.edit_phone;
      EditText editPhone = rootView.findViewById(id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.edit_yzm;
      EditText editYzm = rootView.findViewById(id);
      if (editYzm == null) {
        break missingId;
      }

      id = R.id.login_btn;
      TextView loginBtn = rootView.findViewById(id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.login_content;
      LinearLayout loginContent = rootView.findViewById(id);
      if (loginContent == null) {
        break missingId;
      }

      id = R.id.login_wx_btn;
      LinearLayout loginWxBtn = rootView.findViewById(id);
      if (loginWxBtn == null) {
        break missingId;
      }

      id = R.id.lt_icon;
      ImageView ltIcon = rootView.findViewById(id);
      if (ltIcon == null) {
        break missingId;
      }

      id = R.id.wel_txt;
      TextView welTxt = rootView.findViewById(id);
      if (welTxt == null) {
        break missingId;
      }

      // This is reached only when all twelve views were found. The cast throws if the layout's
      // root is not a RelativeLayout.
      return new ActivityLoginBinding((RelativeLayout) rootView, authLoginBtn, btnSend,
          changeLoginTypeBtn, confirmAgreement, defaultLoginLl, editPhone, editYzm, loginBtn,
          loginContent, loginWxBtn, ltIcon, welTxt);
    }
    // getResourceName turns the numeric id back into its "package:id/name" form for the error
    // message, for example one ending in ":id/edit_yzm" if that field were absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
