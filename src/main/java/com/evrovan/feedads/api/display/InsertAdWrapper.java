/*
 * Shows an interstitial ad in a dialog that fills the screen. Each showSGInsertView call builds a
 * new view, applies the stored close flag and listeners, then loads the first ad's first image:
 * raw bytes for a GIF, a decoded bitmap otherwise. The data is set and the dialog shown only after
 * the image arrives. Load or draw failures go to the interaction listener as a draw error. Setters
 * store their values for the next view and also forward them to the current one if it exists.
 */
package com.evrovan.feedads.api.display;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.evrovan.feedads.R;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAppDownloadListener;
import com.evrovan.feedads.api.opensdk.SGInsertAd;
import com.evrovan.feedads.api.view.InsertAdView;
import com.evrovan.feedads.common.BaseAdView;
import com.evrovan.feedads.error.AdErrorCode;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdInfoList;
import com.evrovan.feedads.data.fetch.RequestHelper;
import com.evrovan.feedads.data.fetch.net.FileResponse;
import com.evrovan.feedads.data.fetch.net.ImageLoadCallbacks;
import com.evrovan.feedads.data.fetch.net.ImageLoadException;
import com.evrovan.feedads.util.SdkLogger;

public class InsertAdWrapper implements SGInsertAd {
    private Context context;
    private BaseAdView adView;
    private AdInfoList adInfoList;
    private AdInteractionListener interactionListener;
    private boolean canClose = true;
    private SGAppDownloadListener downloadListener;

    public InsertAdWrapper(AdInfoList adInfoList, Context context) {
        this.adInfoList = adInfoList;
        this.context = context;
    }

    @Override
    public void destroy() {
        // Finishes only the most recent view, because each show call replaces the field.
        if (adView != null) adView.onAdFinished();
    }

    @Override
    public void setCanClose(boolean b) {
        // Stored for the next view and forwarded to the current one.
        this.canClose = b;
        if (adView != null) {
            adView.cancelable(b);
        }
    }

    @Override
    public void setSGAppDownloadListener(SGAppDownloadListener sgAppDownloadListener) {
        this.downloadListener = sgAppDownloadListener;
        if (adView != null) {
            adView.setSgAppDownloadListener(sgAppDownloadListener);
        }
    }

    @Override
    public void setSGInsertInteractionListener(AdInteractionListener adInteractionListener) {
        this.interactionListener = adInteractionListener;
        if (adView != null) {
            adView.setSgAdBaseInteractionListener(adInteractionListener);
        }
    }

    @Override
    public void showSGInsertView() {
        // A new view is built on every call, unlike the lazy build in the other wrappers;
        // callbacks from an earlier call still in flight read this field and so act on the newest
        // view.
        adView = new InsertAdView(context);
        adView.cancelable(canClose);
        adView.setSgAdBaseInteractionListener(interactionListener);
        adView.setSgAppDownloadListener(downloadListener);
        final AdInfo adInfo = adInfoList.getAdInfos().get(0);
        // Picks the loader by isGif; either way only imglist[0] is used, so an empty image array
        // throws here.
        if (adInfo.isGif()) {
            // The wrapper's toString() is the last argument, so every request from this wrapper
            // carries the same string.
            RequestHelper.fetchData(adInfo.getImglist()[0],
                    new ImageLoadCallbacks.SuccessCallback<FileResponse>() {
                        @Override
                        public void onSuccess(FileResponse data) {
                            // Any exception while setting the image or data, or while showing the
                            // dialog, becomes a draw error instead of escaping the callback.
                            try {
                                ((InsertAdView) adView).setBytes(data.bytes);
                                adView.setAdData(adInfoList);
                                showDialog();
                            } catch (Exception e) {
                                SdkLogger.printThrowable(e);
                                interactionListener.onAdError(new SGAdError(AdErrorCode.ADDRAWERROR.code, AdErrorCode.ADDRAWERROR.msg));
                            }
                        }
                    }, new ImageLoadCallbacks.ErrorListener() {
                        @Override
                        public void onError(ImageLoadException error) {
                            SdkLogger.printThrowable(error);
                            interactionListener.onAdError(new SGAdError(AdErrorCode.ADDRAWERROR.code, AdErrorCode.ADDRAWERROR.msg));
                        }
                    }, toString());
        } else {
            RequestHelper.loadBitmap(adInfo.getImglist()[0],
                    new ImageLoadCallbacks.SuccessCallback<Bitmap>() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            // Same handling as the GIF branch: any failure while drawing or
                            // showing becomes a draw error.
                            try {
                                ((InsertAdView) adView).setBitmap(bitmap);
                                adView.setAdData(adInfoList);
                                showDialog();
                            } catch (Exception e) {
                                SdkLogger.printThrowable(e);
                                interactionListener.onAdError(new SGAdError(AdErrorCode.ADDRAWERROR.code, AdErrorCode.ADDRAWERROR.msg));
                            }
                        }
                    }, new ImageLoadCallbacks.ErrorListener() {
                        @Override
                        public void onError(ImageLoadException error) {
                            SdkLogger.printThrowable(error);
                            interactionListener.onAdError(new SGAdError(AdErrorCode.ADDRAWERROR.code, AdErrorCode.ADDRAWERROR.msg));
                        }
                    }, toString());
        }
    }

    private void showDialog() {
        // A view can have only one parent, so an existing parent is emptied before the view
        // becomes the dialog's content; otherwise setContentView would throw.
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) parent.removeAllViews();
        final Dialog dialog = new Dialog(context, R.style.SogouADDialogStyle);
        dialog.setContentView(adView);
        // Runs for every dismissal, whether by the close button, the back key or a touch outside,
        // so the view is told each time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((InsertAdView) adView).onDismissed();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Sets the window size once the dialog is shown, so it fills the screen in both
                // directions.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });

        ((InsertAdView) adView).setOnClickCloseListener(new InsertAdView.OnCloseClickListener() {
            @Override
            public void onCloseClick() {
                dialog.dismiss();
            }
        });
        // A touch outside the dialog dismisses it, which also runs the dismiss listener above.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }
}
