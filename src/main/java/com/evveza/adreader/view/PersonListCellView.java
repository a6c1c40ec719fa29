/*
 * A list row inflated from a layout with a title, a description and a dot view. Callers fill the
 * text with setContent, toggle the dot and route row clicks through bindItem.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evveza.adreader.R;
import com.evveza.adreader.person.model.PersonData;

public class PersonListCellView extends ConstraintLayout {

    public interface PersonListClickListener{
        void onClick();
    }
    private TextView titleView;
    private TextView desView;
    private View spotView;
    public PersonListCellView(Context context) {
        this(context, null);
    }

    public PersonListCellView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.person_cell_layout, this);
        titleView = findViewById(R.id.list_custom_cell_title);
        desView = findViewById(R.id.list_custom_cell_des);
        spotView = findViewById(R.id.list_custom_cell_spot);
    }

    public void setContent(String title, String des) {
        titleView.setText(title);
        desView.setText(des);
    }

    public void bindItem(PersonData.AdsConfig.TextChainConfig.TextChainItem item, PersonListClickListener listener) {
        // Replaces any earlier click listener on the whole row; listener must be non-null by the
        // time the row is clicked.
        setOnClickListener(v -> listener.onClick());
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setRedDotVisibility(int visibility) {
        spotView.setVisibility(visibility);
    }

}
