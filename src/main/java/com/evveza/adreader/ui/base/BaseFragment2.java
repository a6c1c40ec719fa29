/*
 * Abstract fragment whose view is the layout named by the subclass's getLayoutId, inflated anew on
 * each onCreateView call.
 */
package com.evveza.adreader.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment2 extends Fragment {
    
    protected abstract int getLayoutId();
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the root comes back unattached, and the fragment manager then adds it
        // to the container.
        return inflater.inflate(getLayoutId(), null);
    }
}
