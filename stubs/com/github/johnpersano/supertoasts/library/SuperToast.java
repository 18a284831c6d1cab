// Stand-in for the SuperToast library: an android.widget.Toast whose view is a TextView (id
// android.R.id.message) with white text on the given colour. Duration in ms: up to 2000 shows
// LENGTH_SHORT, longer shows LENGTH_LONG.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class SuperToast {
    private final Context context;
    private String text = "";
    private int frame;
    private int color = Color.DKGRAY;
    private int duration = 2000;

    public SuperToast(Context context) { this.context = context; }

    public SuperToast setText(String text) { this.text = text; return this; }

    public SuperToast setFrame(int frame) { this.frame = frame; return this; }

    public SuperToast setColor(int color) { this.color = color; return this; }

    public SuperToast setDuration(int duration) { this.duration = duration; return this; }

    public void show() {
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setId(android.R.id.message);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(frame == 0 ? 0 : 8 * density);
        view.setBackground(background);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setText(text); // fills the TextView above (id android.R.id.message) and records the text
        toast.setDuration(duration <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }
}
