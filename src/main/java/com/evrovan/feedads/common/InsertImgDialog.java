/*
 * Dialog that shows an ad image or GIF with a logo and a close button, forwarding image and close
 * taps to an OnInsertImgListener. The close button is hidden when the dialog is not cancelable.
 * Views are looked up only in onCreate, so setImage and setGifBytes need the dialog to be created
 * or shown first; before that, gifImage is null.
 */
package com.evrovan.feedads.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrovan.feedads.R;
import com.evrovan.feedads.common.gifimageview.GifImageView;
import com.evrovan.feedads.util.LogoManager;

public class InsertImgDialog extends Dialog {

    private GifImageView gifImage;
    private ImageView closeButton;
    private ImageView logoView;
    private OnInsertImgListener listener;
    /**
     * Kept here because setCancelable can run before onCreate, when closeButton does not exist
     * yet.
     */
    private boolean cancelable = true;

    public InsertImgDialog(@NonNull Context context) {
        // This constructor applies the SDK's own dialog style; the other two take the caller's
        // theme or cancel settings.
        super(context, R.style.SogouADDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_insert_img);

        gifImage = findViewById(R.id.iv_sgad_img);
        logoView = findViewById(R.id.iv_logo);
        Bitmap logo = LogoManager.getInstance().loadBitmap(getContext());
        // The logo bitmap is loaded from LogoManager each time onCreate runs.
        logoView.setImageBitmap(logo);

        gifImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onImageClick();
            }
        });

        closeButton = findViewById(R.id.iv_sgad_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCloseClick();
            }
        });
        // Applies a setCancelable call made before the views existed.
        if (!cancelable) {
            closeButton.setVisibility(View.GONE);
        }
        // A Dialog keeps a single dismiss listener, so this one replaces any set earlier and is
        // replaced by any later setOnDismissListener call.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                gifImage.e();
            }
        });

    }

    @Override
    public void setCancelable(boolean flag) {
        // super.setCancelable also controls back-key cancel; the close button is only ever hidden,
        // never shown again when the flag returns to true.
        super.setCancelable(flag);
        cancelable = flag;
        if (!cancelable && closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setListener(OnInsertImgListener listener) {
        // With no listener set, image and close taps do nothing.
        this.listener = listener;
    }

    public interface OnInsertImgListener {
        void onImageClick();

        void onCloseClick();
    }

    public InsertImgDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setImage(Bitmap bitmap) {
        gifImage.setImageBitmap(bitmap);
    }

    public void setGifBytes(byte[] bytes) {
        gifImage.setBytes(bytes);
        gifImage.a();
    }

    protected InsertImgDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
