/*
 * Builds a frame that inflates a cover image and a tag label, sizes the cover from XML attributes,
 * and lets callers load the image and toggle the tag. The constructor must read attributes before
 * binding views, because bindViews copies coverWidth and coverHeight into the image's layout
 * params. Only the two-argument constructor exists, so creating the view in code needs an
 * AttributeSet argument, which may be null.
 */
package com.evveza.adreader.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.evveza.adreader.util.net.ImageLoader
import com.evveza.adreader.R

class BookCoverWithTagView: FrameLayout {

    /**
     * Stays 0 when attrs is null, which gives the cover image zero width and height.
     */
    private var coverWidth = 0
    private var coverHeight = 0
    private var coverImage: AppCompatImageView? = null
    private var tagView: TextView? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_book_cover_with_tag, this, true)
        readAttributes(attrs)
        bindViews(view)
    }

    @SuppressLint("CustomViewStyleable")
    private fun readAttributes(attrs: AttributeSet?) {

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.BookCoverView)
            // The defaults 65 and 87 are raw pixels, not dp, and apply when the attribute is
            // absent.
            coverWidth = a.getDimensionPixelSize(R.styleable.BookCoverView_bookCoverWidth, 65)
            coverHeight = a.getDimensionPixelSize(R.styleable.BookCoverView_bookCoverHeight, 87)
            // The TypedArray is recycled only after both reads, and it must not be read after this
            // call.
            a.recycle()
        }
    }

    private fun bindViews(root: View) {
        coverImage = root.findViewById(R.id.iv_book_cover)
        tagView = root.findViewById(R.id.iv_tag)

        coverImage?.apply {
            val lp = layoutParams
            lp.width = coverWidth
            lp.height = coverHeight
            layoutParams = lp
        }
    }

    fun loadCover(imageUrl: String?) {
        // A null URL leaves whatever image is already shown.
        if (imageUrl != null) {
            coverImage?.let { ImageLoader.loadTransformedImage(context, imageUrl, it, false, 4) }
        }
    }

    fun updateTagVisibility(tag: String?, adStatus: Int) {
        // A null tag leaves the label's visibility unchanged. An empty tag hides the label unless
        // adStatus is 2, so "" with adStatus 2 still shows it, and any non-empty tag shows it.
        if (tag != null) {
            if (TextUtils.isEmpty(tag) && adStatus != 2) {
                tagView?.visibility = View.GONE
            } else {
                tagView?.visibility = View.VISIBLE
            }
        }
    }

    fun hideClickView() {
        findViewById<View>(R.id.v_click).visibility = GONE
    }
}
