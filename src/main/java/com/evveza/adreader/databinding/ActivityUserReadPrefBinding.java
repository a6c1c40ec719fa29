/*
 * Holds typed references to the five required views of R.layout.activity_user_read_pref, under a
 * ConstraintLayout root. inflate builds the tree and passes its root to bind, which looks up each
 * id in order. bind either returns a binding with every view set or throws, naming the first id it
 * could not find.
 */
package com.evveza.adreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evveza.adreader.R;

public final class ActivityUserReadPrefBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView chooseSexHint;

    @NonNull
    public final AppCompatImageView choseSexBoyImg;

    @NonNull
    public final AppCompatImageView choseSexGirlImg;

    @NonNull
    public final ProgressBar pbLoading;

    @NonNull
    public final TextView tvOk;

    /**
     * Private, so it is reached only from bind, after all five lookups have returned non-null.
     */
    private ActivityUserReadPrefBinding(@NonNull ConstraintLayout rootView, @NonNull TextView chooseSexHint,
            @NonNull AppCompatImageView choseSexBoyImg, @NonNull AppCompatImageView choseSexGirlImg,
            @NonNull ProgressBar pbLoading, @NonNull TextView tvOk) {
        this.rootView = rootView;
        this.chooseSexHint = chooseSexHint;
        this.choseSexBoyImg = choseSexBoyImg;
        this.choseSexGirlImg = choseSexGirlImg;
        this.pbLoading = pbLoading;
        this.tvOk = tvOk;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUserReadPrefBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so that the inflated view, not the parent, goes to bind, while
     * parent still supplies layout params; a null parent with attachToParent true fails at
     * addView.
     */
    @NonNull
    public static ActivityUserReadPrefBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_user_read_pref, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUserReadPrefBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so the throw below can name the one that was
        // missing.
        int id;
        // Any failed lookup breaks to the throw after this block, and later ids are not searched.
        missingId: {
            id = R.id.choose_sex_hint;
            TextView chooseSexHint = (TextView) rootView.findViewById(id);
            if (chooseSexHint == null) {
                break missingId;
            }

            id = R.id.chose_sex_boy_img;
            AppCompatImageView choseSexBoyImg = (AppCompatImageView) rootView.findViewById(id);
            if (choseSexBoyImg == null) {
                break missingId;
            }

            id = R.id.chose_sex_girl_img;
            AppCompatImageView choseSexGirlImg = (AppCompatImageView) rootView.findViewById(id);
            if (choseSexGirlImg == null) {
                break missingId;
            }

            id = R.id.pb_loading;
            ProgressBar pbLoading = (ProgressBar) rootView.findViewById(id);
            if (pbLoading == null) {
                break missingId;
            }

            id = R.id.tv_ok;
            TextView tvOk = (TextView) rootView.findViewById(id);
            if (tvOk == null) {
                break missingId;
            }

            // Unlike the speech binding, the root is cast only here, after all lookups. A layout
            // whose root is not a ConstraintLayout therefore fails with ClassCastException even
            // when every id is found.
            return new ActivityUserReadPrefBinding((ConstraintLayout) rootView, chooseSexHint, choseSexBoyImg,
                    choseSexGirlImg, pbLoading, tvOk);
        }
        // Turns the int id into a readable package:id/name string for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
