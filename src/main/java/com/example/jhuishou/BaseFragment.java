/*
 * Keeps the host activity and, when the host implements FragmentCallback, a callback reference,
 * both set in onAttach; checkCardClass is an empty hook for subclasses.
 */
package com.example.jhuishou;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected FragmentCallback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        // callback stays null when the host does not implement the interface, so callers must
        // check it first.
        if (context instanceof FragmentCallback) {
            callback = (FragmentCallback) context;
        }
    }

    //选中卡券分类，卡券页重写
    public void checkCardClass(String id) {
    }

    public interface FragmentCallback {
        void selectCardClass(String id);
    }
}
