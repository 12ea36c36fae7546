/*
 * Tints a toolbar and everything inside it with one color. tintToolbar builds a single SRC_IN
 * filter and passes each direct child to tintView, then sets the title and subtitle colors.
 * tintView gives image drawables the filter at full alpha and gives text views the color as text
 * color. It recurses into every ViewGroup and also filters the compound drawables of action menu
 * items. The toolbar subclass reapplies its own tintColor after every layout pass, so children
 * laid out later get the same color.
 */
package kr.teltevex.compass;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class CustomToolbar extends Toolbar {
    /**
     * Read on every layout pass. It stays 0 until a caller assigns it, and 0 is a fully
     * transparent color.
     */
    int tintColor;

    public CustomToolbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super so that the views placed in this pass, including menu views, are the
        // ones that get recolored.
        tintToolbar(this, tintColor);
    }

    public static void tintToolbar(Toolbar toolbar, int tintColor) {
        // SRC_IN keeps each drawable's alpha shape and replaces its colors with tintColor. One
        // filter object is shared by all the drawables below.
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            tintView(toolbar.getChildAt(i), porterDuffColorFilter, tintColor);
        }
        toolbar.setTitleTextColor(tintColor);
        toolbar.setSubtitleTextColor(tintColor);
    }

    public static void tintView(View view, PorterDuffColorFilter porterDuffColorFilter, int tintColor) {
        // An ImageButton is also an ImageView, so it passes both checks and gets the same alpha
        // and filter twice. Alpha is reset to 255 so a dimmed icon shows the tint at full
        // strength.
        if (view instanceof ImageButton) {
            ((ImageButton) view).getDrawable().setAlpha(255);
            ((ImageButton) view).getDrawable().setColorFilter(porterDuffColorFilter);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).getDrawable().setAlpha(255);
            ((ImageView) view).getDrawable().setColorFilter(porterDuffColorFilter);
        }
        // AutoCompleteTextView and EditText are both TextView subclasses, so the TextView check
        // below also applies to them with the same color.
        if (view instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) view).setTextColor(tintColor);
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(tintColor);
        }
        if (view instanceof EditText) {
            ((EditText) view).setTextColor(tintColor);
        }
        // Depth-first recursion through nested groups. ActionMenuView is itself a ViewGroup, so
        // its children are visited here before the compound-drawable pass below.
        if (view instanceof ViewGroup) {
            int i = 0;
            while (true) {
                if (i >= ((ViewGroup) view).getChildCount()) {
                    break;
                }
                tintView(((ViewGroup) view).getChildAt(i), porterDuffColorFilter, tintColor);
                i++;
            }
        }
        if (view instanceof ActionMenuView) {
            int i = 0;
            while (true) {
                if (i >= ((ActionMenuView) view).getChildCount()) {
                    break;
                }
                View child = ((ActionMenuView) view).getChildAt(i);
                if (child instanceof ActionMenuItemView) {
                    ActionMenuItemView actionMenuItemView = (ActionMenuItemView) child;
                    // The array holds four slots (start or left, top, end or right, bottom), with
                    // null where no drawable is set. It is fetched again on each iteration.
                    int length = actionMenuItemView.getCompoundDrawables().length;
                    for (int j = 0; j < length; j++) {
                        if (actionMenuItemView.getCompoundDrawables()[j] != null) {
                            actionMenuItemView.getCompoundDrawables()[j].setColorFilter(porterDuffColorFilter);
                        }
                    }
                }
                i++;
            }
        }
    }

    public CustomToolbar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
