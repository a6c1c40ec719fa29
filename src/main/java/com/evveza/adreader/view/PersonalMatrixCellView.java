/*
 * A grid cell showing a Glide-loaded icon and a title. reset clears both so a recycled cell shows
 * nothing from its last item, and bindItem loads the new image, sets the title and forwards clicks
 * to the listener.
 */
package com.evveza.adreader.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.person.model.PersonData;

public class PersonalMatrixCellView extends ConstraintLayout {

    private ImageView iconView;
    private TextView titleView;

    /**
     * This constructor inflates the layout the same way as the attribute-set constructor.
     */
    public PersonalMatrixCellView(@NonNull Context context) {
        this(context, null);
    }

    public interface MatrixClickListener {
        void onClick();
    }

    public PersonalMatrixCellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.personal_matrix_cell_layout, this);
        iconView = findViewById(R.id.person_matrix_cell_icon);
        titleView = findViewById(R.id.person_matrix_cell_title);
    }

    /**
     * This clears the icon background, the icon image and the title text before the cell is reused.
     */
    public void reset() {
        // Cancels any pending Glide load into the icon so an earlier request cannot fill it after
        // rebinding.
        Glide.with(getContext().getApplicationContext()).clear(iconView);
        iconView.setImageDrawable(null);
        iconView.setBackgroundResource(0);
        titleView.setText("");
    }

    public void bindItem(Activity act, PersonData.AdsConfig.MatrixConfig.MatrixItem config, MatrixClickListener listener) {
        // A null or empty imageUrl skips loading, so the icon keeps its previous content unless
        // reset ran first.
        if (!TextUtils.isEmpty(config.imageUrl)) {
            Glide.with(act).load(config.imageUrl).into(iconView);
        }
        titleView.setText(config.displayName);

        // Replaces any earlier click listener on the whole cell.
        setOnClickListener(v -> listener.onClick());
    }
}
